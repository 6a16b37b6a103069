/*
 * Feeds role events through the game page's JavaScript bridge and checks what reaches the server
 * and the analytics log. ROLE is a format template filled with the event type, level and gender.
 * The gender goes in unquoted, so a test can pass either a number or a quoted string.
 */
package com.calleto.tt.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.net.request.HttpDispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import testsupport.SdkTestBase;

public class RoleReportTest extends SdkTestBase {
    static final String ROLE = "{\"rtype\":\"%s\",\"cp_server_id\":\"1\",\"cp_server_name\":\"S1\",\"role_id\":\"r1\","
            + "\"role_name\":\"Hero\",\"level\":\"%s\",\"gold\":\"0\",\"vip_lv\":\"3\",\"gender\":%s,\"power\":\"100\"}";

    @Test
    public void pageReportsCreateLoginAndLevelUp() throws Exception {
        MainActivity.RCJSLocal page = startAndRegister().new RCJSLocal();
        String uid = server.accounts.values().iterator().next().uid;
        page.doReportLog(String.format(ROLE, "create", "1", "1"));
        page.doReportLog(String.format(ROLE, "login", "1", "1"));
        page.doReportLog(String.format(ROLE, "lvup", "2", "1"));
        waitUntil(() -> server.getRoleReports().size() == 3);
        // All three calls are sent before waiting, so the reports may arrive in any order; they
        // are keyed by event type here.
        Map<String, Map<String, Object>> byType = new HashMap<>();
        for (Map<String, Object> report : server.getRoleReports()) {
            byType.put((String) report.get("event_type"), report);
            // Every report must carry the logged-in uid and the role fields from the same
            // template.
            assertEquals(uid, report.get("uid"));
            assertEquals("r1", report.get("role_id"));
            assertEquals("1", report.get("server_id"));
            assertEquals("3", report.get("vip_level"));
        }
        assertEquals("1", byType.get("create").get("role_level"));
        assertEquals("1", byType.get("login").get("role_level"));
        assertEquals("2", byType.get("lvup").get("role_level"));
        // the analytics stand-in got the role creation (RCPlugin.updateRoleInfo) and the level
        assertTrue(appLog("event create_gamerole {gamerole_id=r1}"));
        assertTrue(appLog("event update_level {level=2}"));
    }

    @Test
    public void badGenderStillReportsAndUnknownTypeReportsNothing() throws Exception {
        MainActivity.RCJSLocal page = startAndRegister().new RCJSLocal();
        // The request queue's task count shows whether any request was queued at all.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpDispatcher.getInstance().getRequestQueue().executor;
        long sent = requests.getTaskCount();
        page.doReportLog(String.format(ROLE, "die", "5", "1"));
        page.doReportLog("not json");
        // The unknown type "die" and text that is not JSON both leave the count unchanged, so
        // neither queued a request.
        assertEquals(sent, requests.getTaskCount());

        // A string gender does not stop the report; the other fields still arrive.
        page.doReportLog(String.format(ROLE, "create", "5", "\"x\""));
        waitUntil(() -> server.getRoleReports().size() == 1);
        Map<String, Object> report = server.getRoleReports().get(0);
        assertEquals("create", report.get("event_type"));
        assertEquals("Hero", report.get("role_name"));
        assertEquals("5", report.get("role_level"));
    }

    static boolean appLog(String message) {
        // Returns true on an exact match with the message of any entry tagged AppLog.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}

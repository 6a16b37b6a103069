/*
 * Checks that SDK start and account events are forwarded to both analytics plugins and that
 * account and purchase events are written to the app log, all read back from Robolectric's
 * ShadowLog. tracked collects, in log order, the rest of each "MellaRelSDK" message after a given
 * prefix, and appLog looks for one exact "AppLog" message. The single test starts and registers,
 * tracks a purchase, then clears the SDK singletons and starts again. The second part relies on
 * the install record from the first start.
 */
package com.mellarel.sdk.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.sdk.login.impl.LoginManager;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.external.dialog.view.FloatView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import testsupport.SdkTestBase;

public class AnalyticsEventsTest extends SdkTestBase {

    @Test
    public void startAndAccountEventsReachBothAnalyticsPlugins() throws Exception {
        startAndRegister();
        // The lists are compared in order, so the SDK must log these events in exactly this
        // sequence; install is present only because this is the first start.
        List<String> expected = Arrays.asList("sdkInit", "install", "sdkInitSuccess", "registerSuccess", "loginSuccess");
        assertEquals(expected, tracked("trackEvent:"));          // AnalyticsPluginImpl
        assertEquals(expected, tracked("RCPlugin trackEvent:")); // the registered analytic plugin
        assertTrue(appLog("event register {method=wechat, is_success=true}"));

        Map<String, Object> paid = new HashMap<>();
        paid.put("orderId", "O1");
        paid.put("productName", "60");
        paid.put("productID", "p60");
        paid.put("payChannel", "alipay");
        paid.put("price", "0.5");
        MellaRelSDK.getInstance().trackEvent("paySuccess", paid);
        // The expected text pins the mapping of the paySuccess map: productName becomes
        // content_name, productID becomes content_id and payChannel becomes payment_channel, and
        // the price "0.5" is reported as currency_amount=1.
        assertTrue(appLog("event purchase {content_type=null, content_name=60, content_id=p60, content_num=1, "
                + "payment_channel=alipay, currency=RMB, is_success=true, currency_amount=1}"));

        // a second start reports no install
        ShadowLog.clear();
        // Nulling the static instances lets startGame build new singletons as on a relaunch; the
        // test then expects no install event and still only one install on the server.
        RCSDK.instance = null;
        MellaRelSDK.instance = null;
        LoginManager.instance = null;
        FloatView.instance = null;
        startGame();
        assertEquals(Arrays.asList("sdkInit", "sdkInitSuccess"), tracked("RCPlugin trackEvent:"));
        assertEquals(1, server.installs.size());
    }

    /**
     * startsWith matches only at the start of a message, so "RCPlugin trackEvent:" lines are never
     * counted under the shorter "trackEvent:" prefix.
     */
    static List<String> tracked(String prefix) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MellaRelSDK")) {
            if (item.msg.startsWith(prefix)) {
                events.add(item.msg.substring(prefix.length()));
            }
        }
        return events;
    }

    /**
     * An exact match, so the order of keys inside the logged map is part of what is checked.
     */
    static boolean appLog(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}

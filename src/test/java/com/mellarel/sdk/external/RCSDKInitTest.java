/*
 * Tests how start-up configuration is resolved: the assets config naming RCSDK and registering one
 * RCPlugin, meta-data lookup from the manifest, and ids from the init reply being stored once and
 * then preferred over later ones. Further tests cover an empty h5_url, a device without the Wi-Fi
 * service, and a server that answers every request with 503. Tests change shared static state
 * (ServerConfig.baseUrl, singleton instance fields, the SDKConfig subGameId) and reset or restore
 * what they rely on themselves.
 */
package com.mellarel.sdk.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.net.request.ServerConfig;
import app.sdk.plugin.PluginManager;
import app.sdk.plugin.SDKConfig;
import app.util.DeviceInfo;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.thirdplugin.RCPlugin;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdk.http.core.request.util.SdkUtils;
import testsupport.SdkTestBase;

public class RCSDKInitTest extends SdkTestBase {

    @Test
    public void assetsConfigRegistersRcPluginAndResolvesRcsdk() {
        SDKConfig config = PluginManager.getInstance().sdkConfig;
        assertEquals("com.mellarel.sdk.external.RCSDK", config.sdkClassName);
        assertEquals("DW", ServerConfig.accountPrefix);
        assertEquals("2001", config.subGameId);
        assertEquals(1, PluginManager.getInstance().pluginRegistry.getAnalyticPlugins().size());
        assertTrue(PluginManager.getInstance().pluginRegistry.getAnalyticPlugins().get(0) instanceof RCPlugin);
        assertEquals(1001, DeviceInfo.getMetaInt(app, "RC_GAME_ID"));
        // Clearing the package's metaData stands for a manifest with no meta-data, and getMetaInt
        // must then return 0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals(0, DeviceInfo.getMetaInt(app, "RC_GAME_ID")); // a manifest without meta-data
    }

    @Test
    public void serverIdsAreSavedThenStoredIdsWin() throws Exception {
        SDKConfig config = PluginManager.getInstance().sdkConfig;
        // PluginManager's config lives beyond a single test, so its subGameId is saved here and
        // put back in the finally block.
        String subGameId = config.subGameId;
        try {
            server.initData.put("migt", migt(7, 8));
            startGame();
            // On the first start nothing is stored yet, so sub_gid 8 from the reply becomes
            // subGameId and gid 7 is saved under kkkkt_gid.
            assertEquals("8", config.subGameId);
            assertEquals("7", SdkUtils.getPrefString(app, "kkkkt_gid"));

            // Only the singletons are reset and the preferences are kept, so the second start
            // finds the ids stored by the first.
            RCSDK.instance = null;
            MellaRelSDK.instance = null;
            server.initData.put("migt", migt(70, 80));
            startGame();
            // The reply now carries 70 and 80, but 7 and 8 remain: once stored, the ids win over
            // the server's.
            assertEquals("8", config.subGameId);
            assertEquals("7", SdkUtils.getPrefString(app, "kkkkt_gid"));
        } finally {
            config.subGameId = subGameId;
        }
    }

    /**
     * Builds the migt object of an init reply; only gid and sub_gid are checked, and the other
     * keys hold fixed values.
     */
    private Map<String, Object> migt(int gid, int subGid) {
        Map<String, Object> migt = new HashMap<>();
        migt.put("gid", gid);
        migt.put("sub_gid", subGid);
        migt.put("adv_cid", 3);
        migt.put("pkg_id", 4);
        migt.put("os", "android");
        return migt;
    }

    @Test
    public void emptyH5UrlShowsTheContactToast() throws Exception {
        server.initData.put("h5_url", "");
        startGame();
        // An empty h5_url in the init reply gives this toast instead of a game page.
        assertEquals("请联系工作人员配置参数", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installIsSentOnADeviceWithoutTheWifiService() throws Exception {
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
        MainActivity game = startGame();
        assertNull(game.getSystemService(Context.WIFI_SERVICE));
        assertEquals(1, server.installs.size());
    }

    @Test
    public void initRetriesThreeTimesThenTellsTheGame() throws Exception {
        AtomicInteger initCalls = new AtomicInteger();
        // Port 0 takes a free port. The handler counts only /sdk/init calls and answers every path
        // with 503 and no body, since -1 means no response length.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/sdk/init")) {
                initCalls.incrementAndGet();
            }
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        try {
            ServerConfig.baseUrl = "http://127.0.0.1:" + down.getAddress().getPort();
            Robolectric.buildActivity(MainActivity.class).setup();
            // The first idle and the wait give the retry delays time to run; the sleep and second
            // idle after the third call let any extra retry show up, so an exact count of 3 proves
            // the retries stop.
            idleFor(3000);
            waitUntil(() -> initCalls.get() >= 3);
            Thread.sleep(300);
            idleFor(3000);
            assertEquals(3, initCalls.get());
            assertNull(RCSDK.getInstance().getRcInitData());
            // An "onInitFail" message under the game's "aaaa" tag shows the failure was passed on
            // to the game.
            assertTrue(ShadowLog.getLogsForTag("aaaa").stream().anyMatch(l -> l.msg.startsWith("onInitFail")));
            assertFalse(MellaRelSDK.getInstance().initializing); // init may be called again
        } finally {
            down.stop(0);
        }
    }
}

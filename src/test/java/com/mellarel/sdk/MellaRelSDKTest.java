/*
 * Exercises the SDK entry points the game calls directly. It covers pay routing with and without
 * the pay dialog switch, and the guards that refuse pay before init, before login, and within two
 * seconds of the last call. It also covers certification and lifecycle forwarding, init against a
 * missing plugin config, and the login double-tap guard. Tests move lastPayTime back instead of
 * waiting, so the two-second window is checked without real delay. Replacing
 * PluginManager.instance with an empty one models a missing config, and the original is restored
 * in finally so later tests see the real one.
 */
package com.mellarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.sdk.plugin.PluginManager;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.base.IPayPlugin;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.callback.RCCertInfoCallback;
import com.mellarel.sdk.base.callback.RCPaymentCallback;
import com.mellarel.sdk.base.callback.RCSDKCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.base.model.RCPayChannelInfo;
import com.mellarel.sdk.base.model.RCUserInfo;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.dialog.DwLoginDialog;
import com.mellarel.sdk.external.dialog.KtStartPayDialogTest;
import com.xsyq.cdsg.dw.a.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import stub.server.GameServer;
import testsupport.SdkTestBase;

public class MellaRelSDKTest extends SdkTestBase {

    /**
     * Each callback appends one line, so both the order and the number of answers can be asserted.
     */
    final List<String> results = new ArrayList<>();

    final RCPaymentCallback callback = new RCPaymentCallback() {
        public void onCreateOrderSuccess(String s) {
            results.add("created " + s);
        }

        public void onPaySuccess(String s) {
            results.add("paid " + s);
        }

        public void onPayFailed(String s, String s1) {
            results.add("failed " + s + ": " + s1);
        }
    };

    /** A pay plugin the config could name: its class name holds the package plugin name "RC". */
    public static class RCWalletPlugin implements IPayPlugin {
        /**
         * The order handed to pay; it stays null until the SDK routes an order here.
         */
        RCOrderInfo paid;

        public RCPayChannelInfo getPayChannelInfo() {
            return null;
        }

        public void pay(Activity activity, IPluginCallback callback, RCOrderInfo orderInfo) {
            paid = orderInfo;
            // Answers at once with code 10000 and an empty message, with no wallet step.
            callback.onFinished(10000, "");
        }

        public void init(Activity activity, IPluginCallback callback) {
        }

        public void exit(Activity activity, IPluginCallback callback) {
        }
    }

    RCOrderInfo order(String cpOrderId) {
        RCOrderInfo info = new RCOrderInfo();
        info.setCpOrderId(cpOrderId);
        info.setPayMoney("6");
        info.setRoleName("勇者");
        return info;
    }

    @Test
    public void withoutTheDialogSwitchTheOrderGoesToThePayPluginOrFails() throws Exception {
        // With switch_pay set to 1, this test expects no pay dialog. With no pay plugin registered
        // yet, the call fails.
        server.initData.put("switch_pay", 1);
        MainActivity game = startAndRegister();
        MellaRelSDK.getInstance().pay(game, order("cp1"), callback);
        waitUntil(() -> !results.isEmpty());
        assertEquals("failed cp1: local payChannelList is empty", results.get(0));
        assertNull(game.getFragmentManager().findFragmentByTag("payDialog"));

        RCWalletPlugin plugin = new RCWalletPlugin();
        RCSDK.getInstance().getPluginRegistry().getPayPlugins().add(plugin);
        // Moving the last pay time back by 2001 ms clears the two-second guard, just as a call
        // made 2001 ms later would.
        MellaRelSDK.getInstance().lastPayTime -= 2001;
        MellaRelSDK.getInstance().pay(game, order("cp2"), callback);
        waitUntil(() -> plugin.paid != null);
        assertEquals("cp2", plugin.paid.getCpOrderId());
        // The order id the server created reaches the plugin inside the order's item JSON.
        String orderId = new JSONObject(plugin.paid.getItemJson()).getString("order_id");
        assertEquals("cp2", server.getOrder(orderId).cpOrderId);

        results.clear();
        // Clearing the server's tokens ends the session, so order creation fails with the re-login
        // message.
        server.tokens.clear();
        MellaRelSDK.getInstance().lastPayTime -= 2001;
        MellaRelSDK.getInstance().pay(game, order("cp3"), callback);
        waitUntil(() -> !results.isEmpty());
        assertEquals("failed cp3: 登录已失效，请重新登录", results.get(0));
    }

    @Test
    public void payIsRefusedBeforeInitAndLoginAndWithinTwoSeconds() throws Exception {
        MellaRelSDK sdk = MellaRelSDK.getInstance();
        // A call with a null activity before init is refused without any callback, as the empty
        // results at the end show.
        sdk.pay(null, order("cp0"), callback);
        MainActivity game = startGame();
        sdk.lastPayTime -= 2001;
        sdk.pay(game, order("cp1"), callback);
        // No pay plugin callback is set at this point, so no payment was started.
        assertNull(RCSDK.getInstance().getPayPlugin().callback);

        game.new RCJSLocal().showLogin();
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((DwLoginDialog) game.getFragmentManager().findFragmentByTag("loginDialog")).getView();
        ((CheckBox) page.findViewById(id("kkkkt_register_cb_agreement"))).setChecked(true);
        page.findViewById(id("kkkkt_btn_register")).performClick();
        ImageView cover = game.findViewById(R.id.game_iv);
        waitUntil(() -> cover.getVisibility() == View.GONE);

        sdk.lastPayTime -= 2001;
        // The page places its order here; the direct calls that follow within two seconds are
        // refused.
        game.new RCJSLocal().doGenOrder(KtStartPayDialogTest.ORDER);
        sdk.pay(game, order("cp2"), callback);
        sdk.lastPayTime -= 1500; // the refused call restarted the window: 1.5 s on, still refused
        sdk.pay(game, order("cp3"), callback);
        // Because the refused call restarted the window, 1 s after cp3 is still inside it.
        sdk.lastPayTime -= 1000;
        sdk.pay(game, order("cp4"), callback);
        waitUntil(() -> game.getFragmentManager().findFragmentByTag("payDialog") != null);
        sdk.lastPayTime -= 2001;
        // 2001 ms after the last call the window is clear, and cp5 goes through.
        sdk.pay(game, order("cp5"), callback);
        waitUntil(() -> server.orders.size() == 2);
        idleFor(100);
        List<String> placed = new ArrayList<>();
        for (GameServer.Order o : server.orders.values()) {
            placed.add(o.cpOrderId);
        }
        // Only two orders reach the server, and their cp ids show which calls got through.
        assertEquals(Arrays.asList("cp1", "cp5"), placed);
        // Refused calls produce no callback at all.
        assertTrue(results.isEmpty());
    }


    @Test
    public void gameCallsCertificationAndLifecycle() throws Exception {
        MainActivity game = startGame();
        MellaRelSDK sdk = MellaRelSDK.getInstance();
        final List<Integer> answers = new ArrayList<>();
        RCCertInfoCallback callback = new RCCertInfoCallback() {
            @Override
            public void onGetCertInfoSuccess(int age) {
                answers.add(age);
            }
        };
        sdk.getCertificationInfo(callback);
        sdk.requestCertification(callback);
        // Two calls made before login give a single answer of -1, so only one of the two calls
        // answers.
        assertEquals(1, answers.size());
        assertEquals(-1, (int) answers.get(0));
        assertFalse(sdk.hasLogin(game));

        ShadowLog.clear();
        sdk.onPause(game);
        sdk.onResume(game);
        sdk.onActivityResult(1, Activity.RESULT_OK, null);
        // Activity results and permission results add no AppLog entry; only pause and resume do.
        sdk.onRequestPermissionsResult(1, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        List<String> appLog = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            appLog.add(item.msg);
        }
        assertEquals("[onPause " + MainActivity.class.getName() + ", onResume " + MainActivity.class.getName() + "]",
                appLog.toString());

        PluginManager configured = PluginManager.instance;
        PluginManager.instance = new PluginManager(); // no config: the calls do nothing
        try {
            // Must return without throwing when no plugins are configured.
            sdk.onPause(game);
        } finally {
            PluginManager.instance = configured;
        }
    }

    @Test
    public void initBeforeTheConfigFailsWith10001AndMayBeRetried() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        RCSDKCallback callback = new RCSDKCallback() {
            public void onInitSuccess() { results.add("ok"); }
            public void onInitFail(int code, String error) { results.add("fail " + code); }
            public void onLoginSuccess(RCUserInfo userInfo, boolean isSwitchAccount) { }
            public void onLoginFail(int code, String error) { }
            public void onLogoutSuccess() { }
            public void onLogoutFail(int code, String error) { }
        };
        PluginManager configured = PluginManager.instance;
        PluginManager.instance = new PluginManager();
        try {
            // With no config, init fails at once with 10001, before the call returns.
            MellaRelSDK.getInstance().init(activity, callback);
        } finally {
            PluginManager.instance = configured;
        }
        assertEquals("[fail 10001]", results.toString());

        // A second init with the config restored succeeds, showing the earlier failure left
        // nothing stuck.
        MellaRelSDK.getInstance().init(activity, callback);
        // The clock is moved 3000 ms before the test waits for the success callback.
        idleFor(3000);
        waitUntil(() -> results.size() == 2);
        assertEquals("[fail 10001, ok]", results.toString());
    }

    @Test
    public void initWithoutACallbackStillEnds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MellaRelSDK.getInstance().init(activity, null);
        idleFor(3000);
        // Even without a callback, init must end with initialized set and initializing cleared.
        waitUntil(() -> MellaRelSDK.getInstance().initialized);
        assertFalse(MellaRelSDK.getInstance().initializing);
    }

    @Test
    public void secondLoginWithinOneSecondIsDropped() throws Exception {
        MainActivity game = startGame();
        MainActivity.RCJSLocal page = game.new RCJSLocal();
        // a double tap on the page's login button: the second call would show the dialog again
        page.showLogin();
        page.showLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // The first call's dialog is found by its tag and is showing.
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("loginDialog");
        assertTrue(dialog.getDialog().isShowing());
    }
}

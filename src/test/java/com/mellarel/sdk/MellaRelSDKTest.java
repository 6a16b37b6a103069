package com.mellarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;

import app.sdk.plugin.PluginManager;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.base.callback.RCCertInfoCallback;
import com.mellarel.sdk.base.callback.RCSDKCallback;
import com.mellarel.sdk.base.model.RCUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import testsupport.SdkTestBase;

public class MellaRelSDKTest extends SdkTestBase {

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
        assertEquals(1, answers.size());
        assertEquals(-1, (int) answers.get(0));
        assertFalse(sdk.hasLogin(game));

        ShadowLog.clear();
        sdk.onPause(game);
        sdk.onResume(game);
        sdk.onActivityResult(1, Activity.RESULT_OK, null);
        sdk.onRequestPermissionsResult(1, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        List<String> appLog = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            appLog.add(item.msg);
        }
        assertEquals("[onPause " + MainActivity.class.getName() + ", onResume " + MainActivity.class.getName() + "]",
                appLog.toString());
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
            MellaRelSDK.getInstance().init(activity, callback);
        } finally {
            PluginManager.instance = configured;
        }
        assertEquals("[fail 10001]", results.toString());

        MellaRelSDK.getInstance().init(activity, callback);
        idleFor(3000);
        waitUntil(() -> results.size() == 2);
        assertEquals("[fail 10001, ok]", results.toString());
    }

    @Test
    public void secondLoginWithinOneSecondIsDropped() throws Exception {
        MainActivity game = startGame();
        MainActivity.RCJSLocal page = game.new RCJSLocal();
        // a double tap on the page's login button: the second call would show the dialog again
        page.showLogin();
        page.showLogin();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("loginDialog");
        assertTrue(dialog.getDialog().isShowing());
    }
}

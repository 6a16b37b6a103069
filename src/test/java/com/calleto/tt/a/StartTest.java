/*
 * Covers the launcher's three exits and the first page load. Accepting the agreement with
 * permissions already granted moves to the game activity, and refusing closes the app. An
 * interrupted permission request shows the settings dialog, whose negative button also closes the
 * app. The last test relies on startAndRegister to create exactly one account on the server.
 */
package com.calleto.tt.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.mellarel.sdk.external.dialog.view.PermitActivity;
import com.mellarel.sdk.external.dialog.view.UserPersonAgreementDialog;
import com.mellarel.sdk.utils.PermissionsUtils;
import com.tencent.smtt.sdk.WebView;
import com.xsyq.cdsg.dw.a.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.SdkTestBase;

public class StartTest extends SdkTestBase {

    @Test
    public void agreementThenGameLoadsTheServersH5Url() throws Exception {
        // With permissions granted before setup, agreeing goes straight to the game. Without them,
        // the system permission request starts instead, as the third test shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PermitActivity permit = Robolectric.buildActivity(PermitActivity.class).setup().get();
        UserPersonAgreementDialog dialog = (UserPersonAgreementDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.agreeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(permit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher also finishes, so it does not remain beneath the game.
        assertTrue(permit.isFinishing());

        MainActivity game = startGame();
        WebView webView = game.findViewById(R.id.kkkkt_wv_game);
        // The URL must equal the server's page address exactly, not merely be present.
        waitUntil(() -> (server.baseUrl + "/game.html").equals(webView.getUrl()));
        ImageView cover = game.findViewById(R.id.game_iv);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Launching records exactly one install on the server.
        assertTrue(server.installs.size() == 1);
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        PermitActivity permit = Robolectric.buildActivity(PermitActivity.class).setup().get();
        ((UserPersonAgreementDialog) ShadowDialog.getLatestDialog()).refuseButton.performClick();
        assertTrue(permit.isFinishing());
        assertEquals(null, shadowOf(permit).getNextStartedActivity());
    }

    @Test
    public void anInterruptedPermissionRequestOffersTheSettingsInsteadOfTheGame() {
        PermitActivity permit = Robolectric.buildActivity(PermitActivity.class).setup().get();
        ((UserPersonAgreementDialog) ShadowDialog.getLatestDialog()).agreeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(permit).getNextStartedActivity().getAction());
        permit.onRequestPermissionsResult(100, new String[0], new int[0]); // as the system sends it
        AlertDialog settings = PermissionsUtils.getInstance().mPermissionDialog;
        assertEquals(settings, ShadowDialog.getLatestDialog());
        // The negative button closes the launcher instead of starting the game.
        settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(permit.isFinishing());
        assertEquals(null, shadowOf(permit).getNextStartedActivity());
    }

    @Test
    public void registerFromThePageLogsIn() throws Exception {
        startAndRegister();
        assertEquals(1, server.accounts.size());
    }
}

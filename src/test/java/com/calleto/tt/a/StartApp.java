/*
 * Runs the launch path once and prints what appears instead of asserting. The printed lines give
 * the server address, the agreement title and text, the button tapped, the page URL, whether the
 * cover is visible with its image URL, and the latest toast.
 */
package com.calleto.tt.a;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.dialog.view.PermitActivity;
import com.mellarel.sdk.external.dialog.view.UserPersonAgreementDialog;
import com.tencent.smtt.sdk.WebView;
import com.xsyq.cdsg.dw.a.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.SdkTestBase;

/**
 * Starts the app as a user would (README: mvn -B test -Dtest=StartApp): the launcher with the
 * stand-in server, the agreement, then the game page, printing what the app shows.
 */
public class StartApp extends SdkTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in game server: " + server.baseUrl);
        // Granting these before the launcher starts keeps the agreement from leading into a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(PermitActivity.class).setup();
        UserPersonAgreementDialog agreement = (UserPersonAgreementDialog) ShadowDialog.getLatestDialog();
        System.out.println("Launcher shows: " + app.getString(R.string.ddddw_user_agreement_title)
                + ": " + app.getString(R.string.ddddw_user_agreement_text));
        System.out.println("Tapping: " + agreement.agreeButton.getText());
        agreement.agreeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity game = startGame();
        WebView webView = game.findViewById(R.id.kkkkt_wv_game);
        // Waits only until the page has some URL, without checking which one.
        waitUntil(() -> webView.getUrl() != null);
        System.out.println("Game page loaded: " + webView.getUrl());
        ImageView cover = game.findViewById(R.id.game_iv);
        System.out.println("Cover image shown: " + (cover.getVisibility() == View.VISIBLE)
                + " (" + RCSDK.getInstance().getRcInitData().getLoad_pic_url() + ")");
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}

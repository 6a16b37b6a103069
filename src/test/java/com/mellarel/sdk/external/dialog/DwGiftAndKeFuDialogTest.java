/*
 * Tests the gift and customer-service dialogs opened from the float view's menu after
 * registration. open clicks the float button and a menu item, idles the main looper so the dialog
 * fragment is added, and fetches it by tag. The tests check clipboard text, toasts, and saving a
 * QR image through a media-scanner broadcast. They also check the online-service entry, which
 * depends on the init reply's online_kf value and on whether the server serves its page.
 */
package com.mellarel.sdk.external.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.external.dialog.view.FloatView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testsupport.SdkTestBase;

public class DwGiftAndKeFuDialogTest extends SdkTestBase {

    /** Opens an entry of the float view's menu and gives the dialog it shows. */
    private <T> T open(MainActivity game, View item, String tag) {
        FloatView.instance.floatButton.performClick();
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked and T comes from the caller's variable, so a wrong tag or type
        // shows up as null or as a ClassCastException at that assignment.
        return (T) game.getFragmentManager().findFragmentByTag(tag);
    }

    private String clipboard() {
        // Fails with an exception if nothing has been copied yet, since getPrimaryClip then has no
        // clip to read.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void giftShowsTheAccountCopiesItsNameAndSavesTheQrImage() throws Exception {
        MainActivity game = registerToFloatView();
        DwGiftDialog gift = open(game, FloatView.instance.giftItem, "giftDialog");
        assertEquals("游戏公众号", gift.nameText.getText().toString());
        assertEquals("game_official", gift.nameEgText.getText().toString());
        waitUntil(() -> gift.giftImage.getDrawable() instanceof BitmapDrawable);
        // Checking the width shows a real bitmap was decoded, not just that some drawable was set.
        assertEquals(64, ((BitmapDrawable) gift.giftImage.getDrawable()).getBitmap().getWidth());

        gift.copyNameButton.performClick();
        assertEquals("游戏公众号", clipboard());
        assertEquals("复制公众号成功", ShadowToast.getTextOfLatestToast());

        gift.saveButton.performClick();
        assertEquals("保存二维码成功", ShadowToast.getTextOfLatestToast());
        // The newest broadcast is taken as the scan request; its data path names the saved file,
        // which must not be empty.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);

        gift.backImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, game.getFragmentManager().findFragmentByTag("giftDialog"));
    }

    @Test
    public void serviceCopiesContactsAndOpensTheOnlinePage() throws Exception {
        MainActivity game = registerToFloatView();
        DwKeFuDialog kf = open(game, FloatView.instance.kfItem, "kfDialog");
        assertEquals(View.VISIBLE, kf.onlineKfLayout.getVisibility());
        kf.qqCopyButton.performClick();
        assertEquals("800012345", clipboard());
        kf.wechatCopyButton.performClick();
        assertEquals("游戏公众号", clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // kfUrl is filled by a request made after the dialog opens, so the test waits for it
        // before clicking the online button.
        waitUntil(() -> kf.kfUrl != null);
        kf.onlineKfButton.performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(DwOnlineKFActivity.class.getName(), next.getComponent().getClassName());
        DwOnlineKFActivity online = Robolectric.buildActivity(DwOnlineKFActivity.class, next).setup().get();
        // The online page is built from the captured intent, so the URL it loads comes from what
        // the dialog put into that intent.
        assertEquals(server.baseUrl + "/kf.html", online.webView.getUrl());
        online.backImage.performClick();
        assertTrue(online.isFinishing());
    }

    @Test
    public void serviceWithoutOnlinePageHidesOrExplainsTheEntry() throws Exception {
        // With online_kf set to 2 the online entry is hidden, and with the server's page switched
        // off a click only gives a toast and starts no activity.
        server.initData.put("online_kf", 2);
        server.kfPage = false;
        MainActivity game = registerToFloatView();
        DwKeFuDialog kf = open(game, FloatView.instance.kfItem, "kfDialog");
        assertEquals(View.GONE, kf.onlineKfLayout.getVisibility());
        waitUntil(() -> kf.kfUrl != null);
        kf.onlineKfButton.performClick();
        assertEquals("在线客服目前正在维护升级中，暂时无法打开", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }
}

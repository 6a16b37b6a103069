/*
 * Checks that DwClipTokenDialog reads a token from the clipboard and that the token is sent with
 * the init request. The SDK first starts against a closed port so init fails. Then the base URL is
 * pointed at the test server, the clipboard is filled and the dialog is shown. Its paste button
 * starts the init that loads the game page.
 */
package com.mellarel.sdk.external.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import app.net.request.ServerConfig;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.MellaRelSDK;
import com.tencent.smtt.sdk.WebView;
import com.xsyq.cdsg.dw.a.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import testsupport.SdkTestBase;

public class DwClipTokenDialogTest extends SdkTestBase {

    @Test
    public void clipboardTokenGoesWithTheInitRequest() throws Exception {
        // the server cannot be reached at start: init gives up after its three tries
        ServerSocket closed = new ServerSocket(0);
        // Opening and closing a ServerSocket on port 0 gives a local port with nothing listening,
        // so connections to it are refused.
        closed.close();
        ServerConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The log of retry number 2 marks the last try, so init has stopped before the URL is
        // changed below.
        waitUntil(() -> logged(",curRetryNum:2"));
        assertFalse(MellaRelSDK.getInstance().initialized);

        ServerConfig.baseUrl = server.baseUrl;
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("token", "CLIP-7788"));
        DwClipTokenDialog dialog = new DwClipTokenDialog();
        dialog.show(game.getFragmentManager(), "clipToken");
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the dialog is shown the field is still empty; the clipboard text appears
        // only after time has passed, which the idle below provides.
        assertEquals("", dialog.tokenEdit.getText().toString());
        idleFor(1500);
        assertEquals("CLIP-7788", dialog.tokenEdit.getText().toString());

        dialog.pasteButton.performClick();
        WebView webView = game.findViewById(R.id.kkkkt_wv_game);
        waitUntil(() -> (server.baseUrl + "/game.html").equals(webView.getUrl()));
        // Exactly one init request reached the test server, because the failed tries went to the
        // closed port.
        assertEquals(1, server.getInitRequests().size());
        assertEquals("CLIP-7788", server.getInitRequests().get(0).get("clip_token"));
    }

    /**
     * A substring match over every "MellaRelSDK" message, unlike the exact and prefix matches in
     * the other tests.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MellaRelSDK")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}

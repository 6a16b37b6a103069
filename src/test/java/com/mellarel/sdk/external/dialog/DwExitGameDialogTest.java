/*
 * Tests the exit dialog shown by the back key: its account text and image, the copy button, the
 * dismiss button, and the exit button. The exit button finishes the activity, kills the process,
 * starts the home screen and calls System.exit. pressBack sends the key, idles the main looper so
 * the fragment transaction commits, and looks the dialog up by its "exitGame" tag.
 */
package com.mellarel.sdk.external.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;

import com.calleto.tt.a.MainActivity;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import testsupport.SdkTestBase;

public class DwExitGameDialogTest extends SdkTestBase {

    @Test
    @SuppressWarnings("removal")
    public void backKeyShowsExitDialogThatCopiesClosesAndExits() throws Exception {
        MainActivity game = startGame();
        DwExitGameDialog dialog = pressBack(game);
        assertEquals("游戏公众号", dialog.exitText.getText().toString());
        // The image is loaded asynchronously, so the test waits until a bitmap drawable has been
        // set.
        waitUntil(() -> dialog.exitImage.getDrawable() instanceof BitmapDrawable);

        dialog.copyExitButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("游戏公众号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制公众号成功", ShadowToast.getTextOfLatestToast());

        dialog.thinkButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // thinkButton only removes the dialog: the game keeps running and can show it again.
        assertNull(game.getFragmentManager().findFragmentByTag("exitGame"));
        assertFalse(game.isFinishing());

        DwExitGameDialog again = pressBack(game);
        // the exit button ends with System.exit: stop it there instead of ending the test JVM
        try {
            // The manager allows every permission so the rest of the run is unaffected, and turns
            // only an exit into a SecurityException carrying the status.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkPermission(Permission perm, Object context) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
        } catch (UnsupportedOperationException noSecurityManager) {
            // Where installing a SecurityManager is unsupported, the exit cannot be intercepted,
            // so the test ends after the checks already made.
            return;
        }
        try {
            again.exitGameButton.performClick();
        } catch (SecurityException expected) {
            // The exit status must be 0. If the click returns without exiting, nothing is caught
            // and the checks below still run.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removing the manager keeps later tests in the same JVM from having their exits
            // blocked.
            System.setSecurityManager(null);
        }
        // Finishing, killing the process and starting home are all visible after the exception, so
        // they run before System.exit.
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent home = shadowOf(game).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    DwExitGameDialog pressBack(MainActivity game) {
        // onKeyDown must return true: the activity consumes the back key instead of closing.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        return (DwExitGameDialog) game.getFragmentManager().findFragmentByTag("exitGame");
    }
}

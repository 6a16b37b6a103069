/*
 * Binds an ID card through DwBindCardDialog and checks that the login data keeps only masked
 * values once the server replies.
 */
package sdk.http.core.request.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.sdk.login.impl.LoginManager;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.external.dialog.DwBindCardDialog;

import org.junit.Test;

import sdk.model.LoginData;
import testsupport.SdkTestBase;

public class SdkUtilsMaskTest extends SdkTestBase {

    @Test
    public void boundIdCardEndingInXIsKeptMasked() throws Exception {
        MainActivity game = startAndRegister();
        LoginManager.getInstance().showBindCardDialog(game);
        shadowOf(Looper.getMainLooper()).idle();
        DwBindCardDialog dialog = LoginManager.getInstance().bindCardDialog;
        dialog.nameEdit.setText("张小三");
        dialog.numberEdit.setText("11010519491231002X");
        dialog.bindButton.performClick();
        LoginData login = LoginManager.getInstance().loginData;
        // cardId stays empty until the bind reply arrives.
        waitUntil(() -> !login.cardId.isEmpty());
        // The 18-character number keeps its first four and last four characters, the trailing X
        // included; the three-character name keeps only its last.
        assertEquals("1101**********002X", login.cardId);
        assertEquals("**三", login.cardName);
    }
}

/*
 * Drives the login flows end to end under Robolectric. The game page asks for a login, the SDK
 * dialogs are filled in and clicked, and each test then waits on the local game server, toasts,
 * the page's JavaScript and the cover image. restart clears the SDK singletons, so a second
 * activity behaves like a new app launch that keeps saved preferences; autoLogin builds on it to
 * check the remembered-account countdown. Fragments are looked up only after the main looper is
 * idled, because dialog transactions are posted rather than run at once.
 */
package app.sdk.login.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.dialog.DwBindCardDialog;
import com.mellarel.sdk.external.dialog.DwBindPhoneDialog;
import com.mellarel.sdk.external.dialog.DwLoginDialog;
import com.mellarel.sdk.external.dialog.KtAutoLoginDialog;
import com.mellarel.sdk.external.dialog.view.DwAccountLoginView;
import com.mellarel.sdk.external.dialog.view.DwPhoneNumLoginView;
import com.mellarel.sdk.external.dialog.view.FloatView;
import com.tencent.smtt.sdk.WebView;
import com.xsyq.cdsg.dw.a.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sdk.model.LoginData;
import stub.server.GameServer;
import testsupport.SdkTestBase;

public class LoginManagerTest extends SdkTestBase {

    /**
     * Reads the last script evaluated on the platform WebView inside the game's wrapper view. Null
     * means the SDK has not yet told the page anything, such as a login result.
     */
    String lastJs(MainActivity game) {
        WebView webView = game.findViewById(R.id.kkkkt_wv_game);
        return shadowOf((android.webkit.WebView) webView.getView()).getLastEvaluatedJavascript();
    }

    /**
     * The cover image is hidden once login ends, whether it succeeded or failed, so GONE serves as
     * the login-finished signal.
     */
    boolean coverGone(MainActivity game) {
        return ((ImageView) game.findViewById(R.id.game_iv)).getVisibility() == View.GONE;
    }

    void waitToast(String text) throws Exception {
        // Polls until the newest toast has exactly this text; earlier toasts are ignored.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The app started again: fresh SDK singletons, saved preferences kept. */
    MainActivity restart() throws Exception {
        // All four singletons must be cleared. One left over would carry the previous login or
        // floating view into the next launch, and that launch would not start fresh.
        RCSDK.instance = null;
        MellaRelSDK.instance = null;
        LoginManager.instance = null;
        FloatView.instance = null;
        return startGame();
    }

    <T> T dialog(MainActivity game, String tag) {
        // Runs pending main-thread work first, so dialog fragments that were shown or dismissed
        // are committed before the lookup. The cast is unchecked, so a wrong T fails only at the
        // caller.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) game.getFragmentManager().findFragmentByTag(tag);
    }

    /** Second start after a saved login: the countdown, then the account's own login. */
    MainActivity autoLogin(String account) throws Exception {
        MainActivity game = restart();
        game.new RCJSLocal().showLogin();
        KtAutoLoginDialog auto = dialog(game, "MainActivity");
        assertEquals(account, auto.accountText.getText().toString());
        waitUntil(() -> auto.remainingMillis < 3000); // counting down, no login asked yet
        assertTrue(!coverGone(game) && lastJs(game) == null);
        // Once the countdown ends, the dialog closes and the page's script must name the saved
        // account, which shows the login used the remembered credentials.
        waitUntil(() -> coverGone(game));
        assertNull(dialog(game, "MainActivity"));
        assertTrue(lastJs(game).contains(account));
        return game;
    }

    @Test
    public void savedAccountLogsInAfterTheCountdownThenAsksToBind() throws Exception {
        startAndRegister();
        // startAndRegister leaves exactly one account on the server, so the first value is the
        // registered one.
        GameServer.Account account = server.accounts.values().iterator().next();
        MainActivity game = autoLogin(account.uname);
        assertEquals(account.uid, LoginManager.getInstance().loginData.uid);
        DwBindPhoneDialog bind = dialog(game, "bindPhoneDialog");
        assertEquals("账户ID:" + account.uid, bind.accountText.getText().toString());
        // Backing out of phone binding does not end the chain; the real-name dialog comes next.
        bind.backImage.performClick();
        assertNull(dialog(game, "bindPhoneDialog"));
        assertNotNull(dialog(game, "bindCardDialog"));
    }

    @Test
    public void savedPhoneLoginLogsInAgainByPhone() throws Exception {
        MainActivity first = startGame();
        first.new RCJSLocal().showLogin();
        DwLoginDialog d = dialog(first, "loginDialog");
        d.phoneLoginButton.performClick();
        DwPhoneNumLoginView phone = (DwPhoneNumLoginView) d.loginControlLayout.getChildAt(0);
        // The code is read back from the server after it is issued, so the test never has to guess
        // it.
        phone.mPhoneNum.setText("13800002222");
        phone.mGetCode.performClick();
        waitUntil(() -> server.latestCode("13800002222") != null);
        phone.mCode.setText(server.latestCode("13800002222"));
        phone.mAgreement.setChecked(true);
        phone.mPhoneLogin.performClick();
        waitUntil(() -> coverGone(first));

        MainActivity game = autoLogin("13800002222");
        // Phone logins get the user name "p" followed by the number, for example p13800002222.
        assertEquals("p13800002222", LoginManager.getInstance().loginData.uname);
        assertNotNull(dialog(game, "bindCardDialog")); // phone bound already, real name not
        // A non-null parent means the floating view was attached after the login finished.
        assertNotNull(FloatView.instance.getParent());
    }

    @Test
    public void tokenCheckThatCannotReachTheServerStillAnswersTheGame() throws Exception {
        MainActivity game = startGame();
        game.new RCJSLocal().showLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the server before the token check makes the request fail at the network level.
        server.stop();
        LoginData data = new LoginData();
        data.uid = "10001";
        data.token = "t1";
        // Verifying a token directly, without any dialog, must still reach the game's login
        // callback.
        LoginManager.getInstance().verifyToken(data, RCSDK.getInstance().getLoginCallback());
        waitUntil(() -> coverGone(game)); // the game's onLoginFail
        // No script reaches the page, so the failed check shows up only through the hidden cover
        // and never as a login.
        assertNull(lastJs(game));
    }

    @Test
    public void unboundAccountBindsPhoneThenRealName() throws Exception {
        GameServer.Account account = server.newAccount("player01", "secret1");
        MainActivity game = startGame();
        game.new RCJSLocal().showLogin();
        DwLoginDialog d = dialog(game, "loginDialog");
        d.quickLoginButton.performClick();
        DwAccountLoginView login = (DwAccountLoginView) d.loginControlLayout.getChildAt(0);
        login.mAccount.setText("player01");
        login.mPassword.setText("secret1");
        login.mAgreement.setChecked(true);
        login.accountLogin.performClick();
        waitUntil(() -> dialog(game, "bindPhoneDialog") != null);

        DwBindPhoneDialog bind = dialog(game, "bindPhoneDialog");
        // A seven-digit number is rejected locally before any request is made, so the toast can be
        // checked at once without waiting.
        bind.phoneEdit.setText("1380000");
        bind.codeButton.performClick();
        assertEquals("请您输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        bind.phoneEdit.setText("13800003333");
        bind.codeButton.performClick();
        waitToast("验证码发送成功");
        bind.bindButton.performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        String code = server.latestCode("13800003333");
        // Picks a code that is certain to differ from the real one: 100001 if the real code is
        // 100000, otherwise 100000.
        bind.codeEdit.setText(code.equals("100000") ? "100001" : "100000");
        bind.bindButton.performClick();
        waitToast("验证码错误");
        bind.codeEdit.setText(code);
        bind.bindButton.performClick();
        waitToast("绑定成功");
        // The server's account record is checked, not just the dialog, to prove the bind actually
        // reached the server.
        assertEquals("13800003333", account.phone);
        // The phone number kept in the login data is masked: the first three digits, five stars,
        // then the last three.
        assertEquals("138*****333", LoginManager.getInstance().loginData.phoneHide);
        assertNull(dialog(game, "bindPhoneDialog"));

        DwBindCardDialog card = dialog(game, "bindCardDialog");
        // An empty name and then an empty number are caught locally, in that order, so their
        // toasts are asserted at once. The short number needs the server's reply, so the test
        // waits for that one.
        card.bindButton.performClick();
        assertEquals("身份证姓名不能为空", ShadowToast.getTextOfLatestToast());
        card.nameEdit.setText("张三");
        card.bindButton.performClick();
        assertEquals("身份证号码不能为空", ShadowToast.getTextOfLatestToast());
        card.numberEdit.setText("1101011990");
        card.bindButton.performClick();
        waitToast("身份证信息有误");
        card.numberEdit.setText("11010119900307123X");
        card.bindButton.performClick();
        waitToast("身份证绑定成功");
        assertEquals("11010119900307123X", account.cardId);
        // The stored real name comes back from the login data masked, not as it was typed.
        assertEquals("*三", LoginManager.getInstance().loginData.cardName);
        assertNull(dialog(game, "bindCardDialog"));
        assertNotNull(FloatView.instance.getParent());
    }
}

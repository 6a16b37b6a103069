/*
 * Exercises DwLoginDialog and the dialogs around it through the game page's JS interface. It
 * covers which tab opens first given saved logins, the input checks on each tab, and account,
 * phone and register logins against the test GameServer. It also covers the saved-account
 * drop-down, the help page and the agreement links. Helpers read the current tab from
 * loginControlLayout, the latest toast, and the last JavaScript the game WebView ran, which is how
 * a login result reaches the page. Tests that write saved login lists mount external storage
 * before starting the game.
 */
package com.mellarel.sdk.external.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.external.dialog.view.DwAccountLoginView;
import com.mellarel.sdk.external.dialog.view.DwAccountRegisterView;
import com.mellarel.sdk.external.dialog.view.DwHelpView;
import com.mellarel.sdk.external.dialog.view.DwPhoneNumLoginView;
import com.mellarel.sdk.external.dialog.view.FloatView;
import com.tencent.smtt.sdk.WebView;
import com.xsyq.cdsg.dw.a.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.sdk.login.impl.LoginManager;
import sdk.http.core.request.util.SdkUtils;
import stub.server.GameServer;
import testsupport.SdkTestBase;

public class LoginDialogTest extends SdkTestBase {

    /**
     * showLogin commits the dialog as a fragment; idling runs that commit so the tag lookup finds
     * it.
     */
    DwLoginDialog openLogin(MainActivity game) {
        game.new RCJSLocal().showLogin();
        shadowOf(Looper.getMainLooper()).idle();
        return (DwLoginDialog) game.getFragmentManager().findFragmentByTag("loginDialog");
    }

    /** A dialog as LoginManager opens it, for a second look at the tab choice. */
    DwLoginDialog reopen(MainActivity game, DwLoginDialog old) {
        old.dismiss();
        // Clearing the field makes showLoginDialog build a new dialog and store it there, which
        // this method then returns.
        LoginManager.getInstance().loginDialog = null;
        LoginManager.getInstance().showLoginDialog(game);
        shadowOf(Looper.getMainLooper()).idle();
        return LoginManager.getInstance().loginDialog;
    }

    static View tab(DwLoginDialog d) {
        // Each tab replaces the previous page, so the control layout must hold exactly one child.
        assertEquals(1, d.loginControlLayout.getChildCount());
        return d.loginControlLayout.getChildAt(0);
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String lastJs(MainActivity game) {
        WebView webView = game.findViewById(R.id.kkkkt_wv_game);
        // The game's WebView wraps a platform WebView whose shadow records evaluated JavaScript;
        // null means none has run yet.
        return shadowOf((android.webkit.WebView) webView.getView()).getLastEvaluatedJavascript();
    }

    void waitLoggedIn(MainActivity game) throws Exception {
        // The cover over the game hides once the login callback has run, whether or not the login
        // succeeded.
        ImageView cover = game.findViewById(R.id.game_iv);
        waitUntil(() -> cover.getVisibility() == View.GONE);
    }

    void waitToast(String text) throws Exception {
        waitUntil(() -> text.equals(toast()));
    }

    /**
     * Calls the first ClickableSpan covering the character at the given offset; an offset with no
     * span throws on index 0.
     */
    static void clickSpan(TextView v, int at) {
        ((Spanned) v.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(v);
    }

    @Test
    public void firstLoginOpensRegisterWithAGeneratedAccountAndTheTabsSwitch() throws Exception {
        MainActivity game = startGame();
        DwLoginDialog d = openLogin(game);
        DwAccountRegisterView reg = (DwAccountRegisterView) tab(d);
        assertEquals("帐号注册", text(d.titleText));
        // A first login shows register with a generated account of DW plus six word characters and
        // a password of u plus six.
        assertTrue(text(reg.mAccount).matches("DW\\w{6}"));
        assertTrue(text(reg.mPassword).matches("u\\w{6}"));
        // The button of the tab on show is disabled, and it is enabled again once another tab is
        // chosen.
        assertFalse(d.registerButton.isEnabled());

        d.quickLoginButton.performClick();
        assertTrue(tab(d) instanceof DwAccountLoginView);
        assertEquals("帐号登录", text(d.titleText));
        assertTrue(d.registerButton.isEnabled());
        d.phoneLoginButton.performClick();
        assertTrue(tab(d) instanceof DwPhoneNumLoginView);
        assertEquals("手机登录", text(d.titleText));
        d.registerButton.performClick();
        assertTrue(tab(d) instanceof DwAccountRegisterView);
    }

    @Test
    public void savedLoginsPickTheStartingTab() throws Exception {
        // The saved login lists written here need external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity game = startGame();
        DwLoginDialog d = openLogin(game);
        String sub = com.mellarel.sdk.external.RCSDK.getInstance().getSubGameId();
        // The false flag writes the phone-login list, so the next dialog opens on the phone tab
        // with the number filled in.
        SdkUtils.writeLoginList("13800001111", "pw1234", sub, new ArrayList(), false);
        d = reopen(game, d);
        assertTrue(tab(d) instanceof DwPhoneNumLoginView);
        assertEquals("13800001111", text(((DwPhoneNumLoginView) tab(d)).mPhoneNum));

        // Once an account record exists as well, the account tab wins and both of its fields are
        // filled.
        SdkUtils.saveLoginRecord(game, "player01", "secret1", sub);
        d = reopen(game, d);
        DwAccountLoginView login = (DwAccountLoginView) tab(d);
        assertEquals("player01", text(login.mAccount));
        assertEquals("secret1", text(login.mPassword));

        // A saved login type of 2 puts the phone tab first again, even with the account record
        // present.
        SdkUtils.saveString(game, "kkkkt_login_type", "2");
        assertTrue(tab(reopen(game, d)) instanceof DwPhoneNumLoginView);
    }

    @Test
    public void registerChecksRefuseBadInput() throws Exception {
        // Init data with can_reg 2 makes registration refused once all local checks pass.
        server.initData.put("can_reg", 2);
        MainActivity game = startGame();
        DwAccountRegisterView reg = (DwAccountRegisterView) tab(openLogin(game));
        // Checks run in order: account length (6 to 12), then password length (at least 6), then
        // agreement, so each case fails only the check it targets.
        String[][] cases = {
                {"abcde", "secret1", "用户名不能少于6位或者大于12位"},
                {"abcdefghijklm", "secret1", "用户名不能少于6位或者大于12位"},
                {"abcdef", "12345", "密码不能少于6位"},
                {"abcdef", "123456", "请勾选用户协议"}};
        for (String[] c : cases) {
            reg.mAccount.setText(c[0]);
            reg.mPassword.setText(c[1]);
            reg.mRegister.performClick();
            assertEquals(c[2], toast());
        }
        reg.mAgreement.setChecked(true);
        reg.mRegister.performClick();
        assertEquals("不可注册，请联系客服", toast());
        // Half a second of looper time shows that no account was made on the server.
        idleFor(500);
        assertTrue(server.accounts.isEmpty());
    }

    @Test
    public void registerLogsInThenShowsTheAccountAndEndsInTheFloatView() throws Exception {
        MainActivity game = startAndRegister();
        GameServer.Account account = server.accounts.values().iterator().next();
        // jsLogin receives the login result as an escaped JSON string holding uid, uname and
        // token.
        String js = lastJs(game);
        assertTrue(js, js.startsWith("javascript:ktSdk.jsLogin(") && js.contains("\\\"uid\\\":\\\"" + account.uid)
                && js.contains("\\\"uname\\\":\\\"" + account.uname) && js.contains("token"));
        // The new account's name and password are also kept in preferences.
        assertEquals(account.uname, SdkUtils.getPrefString(game, "kkkkt_account"));
        assertEquals(account.pwd, SdkUtils.getPrefString(game, "kkkkt_password"));

        KtQuickLoginDialog quick = (KtQuickLoginDialog) game.getFragmentManager().findFragmentByTag("quickLoginDialog");
        assertEquals(account.uname, text(quick.accountText));
        assertEquals(account.pwd, text(quick.passwordText));
        // Entering the game opens the save-screens dialog showing the same account.
        quick.enterGameButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KtSaveScreensDialog save = (KtSaveScreensDialog) game.getFragmentManager().findFragmentByTag("saveScreensDialog");
        assertEquals(account.uname, text(save.accountText));
        boolean shot = false;
        // A media-scan broadcast for a file that exists shows that a screenshot was saved.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            shot |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                    && new File(i.getData().getPath()).exists();
        }
        assertTrue(shot);
        assertNull(FloatView.instance);
        // After 1.5 s of looper time the countdown shows 3 or 4 seconds left.
        idleFor(1500);
        assertTrue(text(save.countdownText).matches("[34]S后登录"));
        controller.pause().saveInstanceState(new Bundle()).stop(); // the game goes to the background
        // Six seconds in the background outlast the countdown, yet the dialog stays while the
        // activity is stopped.
        idleFor(6000);
        assertNotNull(game.getFragmentManager().findFragmentByTag("saveScreensDialog"));
        controller.start().resume();
        // After resuming, the countdown finishes, the dialog goes and the float view is attached.
        idleFor(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.getFragmentManager().findFragmentByTag("saveScreensDialog"));
        assertNotNull(FloatView.instance.getParent());
        assertNotNull(game.getFragmentManager().findFragmentByTag("bindCardDialog")); // id_card 2
        boolean reported = false;
        // The register event is reported as a log line under the AppLog tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            reported |= item.msg.startsWith("event register");
        }
        assertTrue(reported);
    }

    @Test
    public void accountTabLogsInAndShowsTheServersRefusal() throws Exception {
        // The account exists on the server before the game starts, so only the password decides
        // the result.
        server.newAccount("player01", "secret1");
        MainActivity game = startGame();
        DwLoginDialog d = openLogin(game);
        d.quickLoginButton.performClick();
        DwAccountLoginView login = (DwAccountLoginView) tab(d);
        login.mAccount.setText("player01");
        login.mPassword.setText("wrong1");
        login.accountLogin.performClick();
        // The agreement check comes before any request.
        assertEquals("请勾选用户协议", toast());
        login.mAgreement.setChecked(true);
        login.accountLogin.performClick();
        waitToast("账号或密码错误");
        waitLoggedIn(game); // the failure reaches the page's callback too
        // A refused login gives the page no jsLogin call.
        assertNull(lastJs(game));

        login.mPassword.setText("secret1");
        login.accountLogin.performClick();
        waitUntil(() -> lastJs(game) != null);
        assertTrue(lastJs(game).contains("player01"));
        assertEquals("player01", LoginManager.getInstance().loginData.uname);
    }

    @Test
    public void switchFromAutoLoginThenTheDropDownListsPicksAndDeletes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity game = startGame();
        String sub = com.mellarel.sdk.external.RCSDK.getInstance().getSubGameId();
        SdkUtils.saveLoginRecord(game, "player01", "secret1", sub);
        // The short sleep gives the two records different save times, so player02 is the newest.
        Thread.sleep(5);
        SdkUtils.saveLoginRecord(game, "player02", "secret2", sub);
        game.new RCJSLocal().showLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // The auto-login dialog is found under the tag MainActivity, as the SDK adds it.
        KtAutoLoginDialog auto = (KtAutoLoginDialog) game.getFragmentManager().findFragmentByTag("MainActivity");
        assertEquals("player02", text(auto.accountText));
        // Switching dismisses the auto-login dialog and opens the login dialog on the account tab,
        // filled with the newest account.
        auto.switchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.getFragmentManager().findFragmentByTag("MainActivity"));
        DwLoginDialog d = (DwLoginDialog) game.getFragmentManager().findFragmentByTag("loginDialog");
        DwAccountLoginView login = (DwAccountLoginView) tab(d);
        assertEquals("player02", text(login.mAccount));
        login.switchAccount.performClick();
        // The drop-down lists saved accounts newest first, so row 1 is player01.
        assertTrue(login.pop.isShowing());
        assertEquals(2, login.mAdapter.getCount());
        View row = login.mAdapter.getView(1, null, login.mListView);
        TextView name = ((DwAccountLoginView.LoginHistoryAdapter.ViewHolder) row.getTag()).accountText;
        assertEquals("player01", text(name));
        // Picking a name fills both fields and closes the drop-down.
        name.performClick();
        assertFalse(login.pop.isShowing());
        assertEquals("player01", text(login.mAccount));
        assertEquals("secret1", text(login.mPassword));

        login.switchAccount.performClick();
        // Row 0 is player02; its delete button removes it from both the adapter and storage,
        // leaving only player01.
        View first = login.mAdapter.getView(0, null, login.mListView);
        ((DwAccountLoginView.LoginHistoryAdapter.ViewHolder) first.getTag()).deleteButton.performClick();
        assertEquals(1, login.mAdapter.getCount());
        assertEquals("player01", ((com.mellarel.sdk.external.model.LoginInfo) SdkUtils.loadLoginList(game, sub).get(0)).getU());
        assertEquals(1, SdkUtils.loadLoginList(game, sub).size());
    }

    @Test
    public void phoneTabSendsACodeAndLogsInWithIt() throws Exception {
        MainActivity game = startGame();
        DwLoginDialog d = openLogin(game);
        d.phoneLoginButton.performClick();
        DwPhoneNumLoginView phone = (DwPhoneNumLoginView) tab(d);
        // A seven-digit number fails the phone check before any request.
        phone.mPhoneNum.setText("1380000");
        phone.mGetCode.performClick();
        assertEquals("请您输入正确的手机号码", toast());
        phone.mPhoneNum.setText("13800001111");
        phone.mGetCode.performClick();
        waitToast("验证码发送成功");
        // The code button stays disabled after a code is sent.
        assertFalse(phone.mGetCode.isEnabled());
        phone.mAgreement.setChecked(true);
        // Picks a code that is sure to differ from the one the server sent.
        phone.mCode.setText("000000".equals(server.latestCode("13800001111")) ? "111111" : "000000");
        phone.mPhoneLogin.performClick();
        waitToast("验证码错误");
        phone.mCode.setText(server.latestCode("13800001111"));
        phone.mPhoneLogin.performClick();
        waitLoggedIn(game);
        // A phone login uses an account named p followed by the number.
        assertTrue(lastJs(game).contains("p13800001111"));
        // Login type 2 is what later puts the phone tab first.
        assertEquals("2", SdkUtils.getPrefString(game, "kkkkt_login_type"));
        assertEquals("13800001111", SdkUtils.getPrefString(game, "kkkkt_phone"));
        assertEquals(server.findAccount("p13800001111").pwd, SdkUtils.getPrefString(game, "kkkkt_phone_pwd"));
    }

    @Test
    public void helpPageShowsAndCopiesTheQqIdThenGoesBack() throws Exception {
        MainActivity game = startGame();
        DwLoginDialog d = openLogin(game);
        // The help page hides the base layout and goes into controlLayout; back reverses both and
        // leaves the current tab as it was.
        d.contactText.performClick();
        assertEquals(View.GONE, d.baseLayout.getVisibility());
        DwHelpView help = (DwHelpView) d.controlLayout.getChildAt(0);
        assertEquals("800012345", text(help.qqContent));
        help.qqCopyBtn.performClick();
        assertEquals("复制成功", toast());
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800012345", clip.getPrimaryClip().getItemAt(0).getText().toString());
        help.back.performClick();
        assertEquals(View.VISIBLE, d.baseLayout.getVisibility());
        assertEquals(0, d.controlLayout.getChildCount());
        assertTrue(tab(d) instanceof DwAccountRegisterView);
    }

    @Test
    public void agreementLinksInEachTabOpenTheirPages() throws Exception {
        MainActivity game = startGame();
        DwLoginDialog d = openLogin(game);
        // n picks the view ids for each tab and is advanced after the second lookup.
        int n = 0;
        for (View tabButton : new View[] {d.registerButton, d.quickLoginButton, d.phoneLoginButton}) {
            // selectTab is called directly, so the same steps run for each tab button.
            d.selectTab((android.widget.Button) tabButton);
            View page = tab(d);
            TextView links = page.findViewById(id(new String[] {"kkkkt_register_tv_agreement",
                    "kkkkt_account_tv_agreement", "kkkkt_phone_tv_agreement"}[n]));
            CheckBox box = page.findViewById(id(new String[] {"kkkkt_register_cb_agreement",
                    "kkkkt_account_cb_agreement", "kkkkt_phone_cb_agreement"}[n++]));
            // The span at offset 1 checks the agreement box.
            clickSpan(links, 1);
            assertTrue(box.isChecked());
            // Offsets 8 and 15 fall in the two link spans of the label text: the first loads
            // /sdk/agreement from the server and the second /privacy.html.
            for (int at : new int[] {8, 15}) {
                clickSpan(links, at);
                shadowOf(Looper.getMainLooper()).idle();
                KtAgreementDialog page2 = (KtAgreementDialog) game.getFragmentManager().findFragmentByTag("agreementDialog");
                String url = shadowOf(page2.agreementWebView).getLastLoadedUrl();
                assertEquals(server.baseUrl + (at == 8 ? "/sdk/agreement" : "/privacy.html"), url);
                // Back dismisses the agreement dialog, so each link is checked on its own.
                page2.backImage.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(game.getFragmentManager().findFragmentByTag("agreementDialog"));
            }
        }
    }
}

/*
 * Tests the user center opened from the float view: the pages it swaps into contentControlLayout
 * (bind card, change password, bind phone), logout, and the limits on phone-login accounts. The
 * helpers open the center, return the current page as the first child of contentControlLayout, and
 * take SMS codes from the server's codes map. They also look up the server's account for the
 * logged-in uid, so tests can check what the server stored. Many steps wait for network replies,
 * so tests poll visible state (page type, visibility, toast text) instead of asserting right after
 * a click.
 */
package com.mellarel.sdk.external.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.external.dialog.view.DwBindCardView;
import com.mellarel.sdk.external.dialog.view.DwBindPhoneView;
import com.mellarel.sdk.external.dialog.view.DwModifyView;
import com.mellarel.sdk.external.dialog.view.DwPhoneNumLoginView;
import com.mellarel.sdk.external.dialog.view.FloatView;
import com.tencent.smtt.sdk.WebView;
import com.xsyq.cdsg.dw.a.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.sdk.login.impl.LoginManager;
import sdk.http.core.request.util.SdkUtils;
import stub.server.GameServer;
import testsupport.SdkTestBase;

public class DwUserCenterDialogTest extends SdkTestBase {

    /**
     * The float button opens the menu, and the user item adds the dialog in a fragment transaction
     * that commits only when the main looper idles.
     */
    private DwUserCenterDialog openUserCenter(MainActivity game) {
        FloatView floatView = FloatView.instance;
        floatView.floatButton.performClick();
        floatView.userItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DwUserCenterDialog) game.getFragmentManager().findFragmentByTag("userCenterDialog");
    }

    private View page(DwUserCenterDialog center) {
        // At most one page is shown at a time; getChildAt(0) returns null while the menu is shown
        // and no page has been added.
        return center.contentControlLayout.getChildAt(0);
    }

    /** Asks a code for the phone, types the one the server sent, and presses the action button. */
    private void withCode(String phone, Button getCode, EditText code, Button action) throws Exception {
        // Removing any earlier code first means the wait sees only the code sent for this click,
        // so a stale code from an earlier step is never typed.
        server.codes.remove(phone);
        getCode.performClick();
        waitUntil(() -> server.codes.containsKey(phone));
        code.setText(server.codes.get(phone));
        action.performClick();
    }

    private GameServer.Account account() {
        // The lookup is by uid, so it keeps finding the same account after its phone changes.
        return server.byUid(LoginManager.getInstance().loginData.uid);
    }

    @Test
    public void userCenterShowsTheUidAndGoesBackToTheMenu() throws Exception {
        MainActivity game = registerToFloatView();
        DwUserCenterDialog center = openUserCenter(game);
        assertEquals("账户ID:" + LoginManager.getInstance().loginData.uid, center.accountText.getText().toString());
        // Opening a page hides the menu (contentLayout) and adds the page; a click on rootLayout
        // removes the page and shows the menu again.
        center.bindCardLayout.performClick();
        assertEquals(View.GONE, center.contentLayout.getVisibility());
        assertTrue(page(center) instanceof DwBindCardView);
        center.rootLayout.performClick();
        assertEquals(View.VISIBLE, center.contentLayout.getVisibility());
        assertEquals(0, center.contentControlLayout.getChildCount());
        center.backImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.getFragmentManager().findFragmentByTag("userCenterDialog"));
    }

    @Test
    public void changePasswordBindsAPhoneFirstThenResetsWithACode() throws Exception {
        MainActivity game = registerToFloatView();
        DwUserCenterDialog center = openUserCenter(game);
        center.changePwdLayout.performClick();
        DwModifyView modify = (DwModifyView) page(center);
        // An account without a bound phone sees the bind prompt instead of the reset form.
        assertEquals(View.GONE, modify.modifyLinear.getVisibility());
        assertEquals(View.VISIBLE, modify.modifyBindLinear.getVisibility());

        modify.bindPhoneButton.performClick();
        DwBindPhoneView bind = (DwBindPhoneView) page(center);
        bind.phone.setText("13800000001");
        withCode("13800000001", bind.getCode, bind.code, bind.bind);
        // After binding, the modify page comes back with the reset form; the phone is masked as
        // the first three digits, five stars and the last three.
        waitUntil(() -> page(center) instanceof DwModifyView);
        DwModifyView reset = (DwModifyView) page(center);
        assertEquals(View.VISIBLE, reset.modifyLinear.getVisibility());
        assertEquals("138*****001", reset.phoneEdit.getText().toString());

        // An empty code is refused before any reply is awaited, so the toast is checked at once.
        reset.modifyButton.performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        reset.password.setText("secret1");
        reset.passwordAgain.setText("secret2");
        // Mismatched passwords are refused after a valid code is typed; that code stays in the
        // field, so the next click with matching passwords succeeds.
        withCode("13800000001", reset.getCodeButton, reset.codeEdit, reset.modifyButton);
        assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        reset.passwordAgain.setText("secret1");
        reset.modifyButton.performClick();
        waitUntil(() -> game.getFragmentManager().findFragmentByTag("userCenterDialog") == null);
        // Success closes the center and stores the new password both on the server and in the
        // kkkkt_password preference.
        assertEquals("secret1", account().pwd);
        assertEquals("secret1", SdkUtils.getPrefString(game, "kkkkt_password"));
    }

    @Test
    public void bindPhoneThenVerifyTheOldOneAndBindANewOne() throws Exception {
        MainActivity game = registerToFloatView();
        DwUserCenterDialog center = openUserCenter(game);
        center.bindPhoneLayout.performClick();
        DwBindPhoneView bind = (DwBindPhoneView) page(center);
        // A seven-digit number is refused with a toast as soon as a code is asked for.
        bind.phone.setText("1380000");
        bind.getCode.performClick();
        assertEquals("请您输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        bind.phone.setText("13800000001");
        withCode("13800000001", bind.getCode, bind.code, bind.bind);
        waitUntil(() -> center.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals("13800000001", account().phone);

        center.bindPhoneLayout.performClick();
        DwBindPhoneView change = (DwBindPhoneView) page(center);
        // With a phone bound, the page opens on the step that verifies the old phone
        // (bindLinearView1) and shows its masked number.
        assertEquals(View.VISIBLE, change.bindLinearView1.getVisibility());
        assertEquals("138*****001", change.bindPhoneNumTv.getText().toString());
        change.yetBindPhoneCode.setText("000000");
        change.changeBindBtn.performClick();
        // The server checks a wrong code, so the test waits for the toast to appear.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The right code for the old phone leads to the second step, where a code sent to the new
        // phone completes the change.
        withCode("13800000001", change.yetBindCode, change.yetBindPhoneCode, change.changeBindBtn);
        waitUntil(() -> change.bindLinearView2.getVisibility() == View.VISIBLE);
        change.changeBindNumEt.setText("13800000002");
        withCode("13800000002", change.changeBindBtnCode, change.changeBindCodeEt, change.changeBindBtn2);
        // loginData.phone is updated locally, and the server account must match it.
        waitUntil(() -> "13800000002".equals(LoginManager.getInstance().loginData.phone));
        assertEquals("13800000002", account().phone);

        // logged in again (the saved account's auto login), the page shows the login reply's mask
        openUserCenter(game).logoutLayout.performClick();
        MellaRelSDK.getInstance().lastLoginTime -= 1000; // the app reads the wall clock: the last login is 1 s ago
        game.new RCJSLocal().showLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // With a saved account, showLogin adds KtAutoLoginDialog under the "MainActivity" tag; the
        // float view returning shows the auto login has finished.
        assertTrue(game.getFragmentManager().findFragmentByTag("MainActivity") instanceof KtAutoLoginDialog);
        waitUntil(() -> FloatView.instance != null && FloatView.instance.getParent() != null);
        DwUserCenterDialog again = openUserCenter(game);
        again.bindPhoneLayout.performClick();
        assertEquals("138*****002", ((DwBindPhoneView) page(again)).bindPhoneNumTv.getText().toString());
    }

    @Test
    public void bindCardChecksTheFieldsThenShowsTheCardMaskedAndLocked() throws Exception {
        MainActivity game = registerToFloatView();
        // a new account has no real name: the bind-card dialog is up beside the float view
        assertTrue(LoginManager.getInstance().bindCardDialog.isAdded());
        DwUserCenterDialog center = openUserCenter(game);
        center.bindCardLayout.performClick();
        DwBindCardView card = (DwBindCardView) page(center);
        // An empty name is caught before the number, and each missing field gives its own toast.
        card.bindButton.performClick();
        assertEquals("身份证姓名不能为空", ShadowToast.getTextOfLatestToast());
        card.nameEdit.setText("张三");
        card.bindButton.performClick();
        assertEquals("身份证号码不能为空", ShadowToast.getTextOfLatestToast());
        card.numberEdit.setText("1234");
        card.bindButton.performClick();
        // A four-digit number passes the empty check but is refused by the server, hence the wait.
        waitUntil(() -> "身份证信息有误".equals(ShadowToast.getTextOfLatestToast()));
        card.numberEdit.setText("110101199001011234");
        card.bindButton.performClick();
        waitUntil(() -> "身份证绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // Idling lets the removal of the bind-card dialog commit before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("110101199001011234", account().cardId);
        assertFalse(LoginManager.getInstance().bindCardDialog.isAdded());
        assertEquals(View.VISIBLE, center.contentLayout.getVisibility());

        center.bindCardLayout.performClick();
        DwBindCardView bound = (DwBindCardView) page(center);
        // Once a card is bound, the name shows a star plus its last character and the number keeps
        // four digits at each end with ten stars between. All three controls are disabled, so the
        // card cannot be bound again.
        assertEquals("*三", bound.nameEdit.getText().toString());
        assertEquals("1101**********1234", bound.numberEdit.getText().toString());
        assertFalse(bound.nameEdit.isEnabled() || bound.numberEdit.isEnabled() || bound.bindButton.isEnabled());
    }

    @Test
    public void phoneLoginUsersCannotChangePasswordOrPhone() throws Exception {
        MainActivity game = startGame();
        game.new RCJSLocal().showLogin();
        shadowOf(Looper.getMainLooper()).idle();
        DwLoginDialog login = (DwLoginDialog) game.getFragmentManager().findFragmentByTag("loginDialog");
        login.phoneLoginButton.performClick();
        DwPhoneNumLoginView phoneLogin = (DwPhoneNumLoginView) login.loginControlLayout.getChildAt(0);
        phoneLogin.mAgreement.setChecked(true);
        phoneLogin.mPhoneNum.setText("13900000009");
        withCode("13900000009", phoneLogin.mGetCode, phoneLogin.mCode, phoneLogin.mPhoneLogin);
        waitUntil(() -> FloatView.instance != null && FloatView.instance.getParent() != null);

        DwUserCenterDialog center = openUserCenter(game);
        center.changePwdLayout.performClick();
        assertEquals("手机注册用户暂不支持修改密码！", ShadowToast.getTextOfLatestToast());
        center.bindPhoneLayout.performClick();
        assertEquals("手机注册用户暂不支持修改绑定！", ShadowToast.getTextOfLatestToast());
        // Both entries are refused with a toast and no page is added.
        assertEquals(0, center.contentControlLayout.getChildCount());
    }

    @Test
    public void logoutFromTheCenterBringsBackTheCoverAndReloadsThePage() throws Exception {
        MainActivity game = registerToFloatView();
        WebView webView = game.findViewById(R.id.kkkkt_wv_game);
        // Moving the WebView away lets the test see that logout reloads the game page.
        webView.loadUrl("about:blank"); // the page has moved on in the game
        openUserCenter(game).logoutLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.getFragmentManager().findFragmentByTag("userCenterDialog"));
        // Logout clears the float view's static instance and loginData and shows the cover image
        // again.
        assertNull(FloatView.instance);
        assertNull(LoginManager.getInstance().loginData);
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_iv).getVisibility());
        assertEquals(server.baseUrl + "/game.html", webView.getUrl());
    }

    @Test
    public void logoutFromThePageThenAgainDoesNothingMore() throws Exception {
        MainActivity game = startAndRegister();
        WebView webView = game.findViewById(R.id.kkkkt_wv_game);
        View cover = game.findViewById(R.id.game_iv);
        webView.loadUrl("about:blank");
        // A logout from the page's JS interface has the same effect as logout from the center: the
        // cover is shown and the page is reloaded.
        game.new RCJSLocal().logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(server.baseUrl + "/game.html", webView.getUrl());
        webView.loadUrl("about:blank");
        game.new RCJSLocal().logout();
        shadowOf(Looper.getMainLooper()).idle();
        // A second logout with no one logged in leaves the page alone, so the URL stays
        // about:blank.
        assertEquals("about:blank", webView.getUrl());
    }
}

/*
 * Drives the pay dialog end to end against the test GameServer. order places an order through the
 * game page's JS interface and returns the KtStartPayDialog it shows. installWallets registers the
 * wallet apps, openPayPage builds the pay web activity the dialog asks for, and walletLink fetches
 * the served pay page to pull out its wallet link. The tests check what the dialog shows and how
 * the pay-type list keeps its selection. They also check that pay refuses when the chosen wallet
 * is missing, and that PayWebViewClient launches a wallet link again only once the last launch is
 * over a second old. Every helper needs a started, logged-in game from startAndRegister first.
 */
package com.mellarel.sdk.external.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.external.dialog.view.DwKeFuView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.sdk.login.impl.LoginManager;
import stub.server.GameServer;
import testsupport.SdkTestBase;

public class KtStartPayDialogTest extends SdkTestBase {

    /**
     * The order JSON handed to doGenOrder; pay_money 6 is the amount the dialog shows and the
     * money the server records, and role_name is the text of the role field.
     */
    public static final String ORDER = "{\"product_name\":\"60元宝\",\"product_desc\":\"60元宝\",\"pay_money\":\"6\","
            + "\"cp_order_id\":\"cp1\",\"ext\":\"x1\",\"cp_server_name\":\"一服\",\"role_name\":\"勇者\","
            + "\"product_id\":\"p60\",\"cp_server_id\":\"1\",\"role_id\":\"r1\",\"vip_lv\":\"0\",\"level\":\"1\"}";

    /** The page's doGenOrder call, until the pay dialog shows. */
    public static KtStartPayDialog order(MainActivity game) throws Exception {
        game.new RCJSLocal().doGenOrder(ORDER);
        // The order is placed over HTTP, so the dialog appears only after the reply reaches the
        // main looper; until polls for it rather than idling once.
        until(() -> game.getFragmentManager().findFragmentByTag("payDialog") != null);
        // Runs main-looper tasks still queued after the fragment is added, so the caller reads a
        // set-up dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (KtStartPayDialog) game.getFragmentManager().findFragmentByTag("payDialog");
    }

    /** Makes the wallet apps appear installed. */
    public static void installWallets(Context context) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // This wallet is registered as an installed package; the other is instead made resolvable
        // as an activity for an ACTION_VIEW intent on its URL scheme.
        shadowOf(context.getPackageManager()).installPackage(wechat);
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.alipay.PayActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    /** Taps pay and starts the KtWebActivity the dialog asked for. */
    public static KtWebActivity openPayPage(KtStartPayDialog dialog) {
        dialog.payButton.performClick();
        // Robolectric records started activities instead of launching them, so the test reads the
        // intent and builds KtWebActivity from it itself.
        ShadowActivity.IntentForResult started = shadowOf(dialog.getActivity()).getNextStartedActivityForResult();
        assertEquals(KtWebActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(KtWebActivity.class, started.intent).setup().get();
    }

    /** The wallet link the stand-in's pay page offers. */
    public static String walletLink(String payUrl) throws Exception {
        try (InputStream in = new URL(payUrl).openStream()) {
            // The \A delimiter makes the Scanner return the whole page as one token; the regex
            // takes the first single-quoted href.
            Matcher m = Pattern.compile("href='([^']+)'").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertTrue(m.find());
            return m.group(1);
        }
    }

    /** As SdkTestBase.waitUntil, for the other pay tests. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Counts rounds instead of reading the clock: 1000 rounds of a 10 ms sleep give roughly
        // the same 10 s limit as waitUntil.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("condition not reached in time", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void orderFromThePageShowsRoleAmountAndChannels() throws Exception {
        KtStartPayDialog dialog = order(startAndRegister());
        assertEquals("勇者", dialog.roleText.getText().toString());
        assertEquals("6元", dialog.moneyText.getText().toString());
        assertEquals("立即充值6元", dialog.payButton.getText().toString());
        // Only one order has been placed in this test, so the first stored value is the one this
        // dialog made.
        GameServer.Order placed = server.orders.values().iterator().next();
        assertEquals(placed.orderId, dialog.payInfo.orderId);
        assertEquals("6", placed.money);
        assertEquals(LoginManager.getInstance().loginData.uid, placed.uid);
        assertEquals(placed.uid, dialog.orderInfo.uid);

        // A null convertView makes the adapter inflate fresh rows; row 0 is the first pay channel
        // and row 1 the second.
        View first = dialog.payAdapter.getView(0, null, dialog.payList);
        View second = dialog.payAdapter.getView(1, null, dialog.payList);
        assertEquals("支付宝", ((TextView) first.findViewById(id("kkkkt_tv_pay"))).getText().toString());
        assertEquals("微信支付", ((TextView) second.findViewById(id("kkkkt_tv_pay"))).getText().toString());
        ImageView icon = first.findViewById(id("kkkkt_iv_pay"));
        // The channel icon loads in the background, so the test waits for a bitmap before checking
        // that the served image is 64 pixels wide.
        waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        // The first row starts selected, and selectedPayType follows it.
        assertTrue(first.isSelected() && !second.isSelected());
        assertEquals("alipay", dialog.selectedPayType);

        // The click goes through the list's item-click listener with position 1 and id 1, which
        // moves both selectedIndex and selectedPayType.
        dialog.payList.performItemClick(second, 1, 1);
        assertEquals(1, dialog.payAdapter.selectedIndex);
        assertEquals("wechatpay", dialog.selectedPayType);
        // Passing the old row back as convertView rebinds it, and now it reports selected.
        assertTrue(dialog.payAdapter.getView(1, second, dialog.payList).isSelected());
    }

    @Test
    public void payNeedsTheWalletAndHandsItsLinkOn() throws Exception {
        MainActivity game = startAndRegister();
        KtStartPayDialog dialog = order(game);
        // With the default pay type and no wallet installed, pay only shows a toast.
        dialog.payButton.performClick();
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
        // The listener does not need the row view, so null is passed.
        dialog.payList.performItemClick(null, 1, 1);
        dialog.payButton.performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Neither refused pay started an activity.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        installWallets(app);
        KtWebActivity web = openPayPage(dialog);
        String orderId = dialog.payInfo.orderId;
        // The page URL is built from the server base URL, the selected pay type and the order id.
        assertEquals(server.baseUrl + "/order/pay?paytype=wechatpay&order_id=" + orderId, web.payUrl);
        assertEquals(web.payUrl, shadowOf(web.payWebView).getLastLoadedUrl());
        String link = walletLink(web.payUrl);
        assertTrue(link.startsWith("weixin:"));
        // A fresh client handles the wallet link by starting an activity whose data is that link.
        new app.sdk.dialog.PayWebViewClient(web).shouldOverrideUrlLoading(web.payWebView, link);
        ShadowActivity.IntentForResult wallet = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Uri.parse(link), wallet.intent.getData());
        String weixinLink = link;

        dialog.payList.performItemClick(null, 0, 0);
        web = openPayPage(dialog);
        link = walletLink(web.payUrl);
        assertTrue(link.startsWith("alipays:"));
        // One client is kept for the next three calls, which meet the time gate set by the
        // previous launch.
        app.sdk.dialog.PayWebViewClient client = new app.sdk.dialog.PayWebViewClient(web);
        client.shouldOverrideUrlLoading(web.payWebView, link);
        assertEquals(Uri.parse(link), shadowOf(web).getNextStartedActivityForResult().intent.getData());
        client.shouldOverrideUrlLoading(web.payWebView, link);
        // A second call straight away is ignored, since the last launch was just now.
        assertNull(shadowOf(web).getNextStartedActivityForResult());
        web.lastCheckTime -= 1001; // the app reads the wall clock: the last launch is now over 1 s ago
        client.shouldOverrideUrlLoading(web.payWebView, link);
        assertEquals(Uri.parse(link), shadowOf(web).getNextStartedActivityForResult().intent.getData());

        shadowOf(app).checkActivities(true); // no app on the device takes the weixin link
        // Starting the unresolvable link now fails, yet the call still returns true and starts
        // nothing, so the failure does not reach the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web.payWebView, weixinLink));
        assertNull(shadowOf(web).getNextStartedActivityForResult());
    }

    @Test
    public void serviceIconShowsTheKeFuPage() throws Exception {
        KtStartPayDialog dialog = order(startAndRegister());
        // The service button hides the dialog's own view and adds a DwKeFuView to the static
        // controlView.
        dialog.serviceButton.performClick();
        assertEquals(View.GONE, KtStartPayDialog.originalView.getVisibility());
        DwKeFuView kf = (DwKeFuView) KtStartPayDialog.controlView.getChildAt(0);
        assertEquals("800012345", kf.qqContentTv.getText().toString());
        // Each copy button replaces the clipboard's primary clip, so the second copy overwrites
        // the first.
        kf.weChatCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("游戏公众号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        kf.copyQQ.performClick();
        assertEquals("800012345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // Back undoes both steps: the original view returns and controlView is emptied.
        kf.backIv.performClick();
        assertEquals(View.VISIBLE, KtStartPayDialog.originalView.getVisibility());
        assertEquals(0, KtStartPayDialog.controlView.getChildCount());
    }
}

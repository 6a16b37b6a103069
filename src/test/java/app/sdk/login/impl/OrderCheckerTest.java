/*
 * Checks the payment-result polling that starts when the user comes back from a wallet app to the
 * pay web page. backFromWallet opens the pay page, passes the wallet link through the page's
 * WebView client, and returns a cancelled result, which starts the polling. runUntil advances the
 * Robolectric clock in 100 ms steps while the local server answers on other threads. The tests
 * count the order queries the server saw to pin down both the timing and the retry limit.
 */
package app.sdk.login.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import app.sdk.dialog.PayWebViewClient;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.base.callback.RCPaymentCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.external.dialog.KtStartPayDialog;
import com.mellarel.sdk.external.dialog.KtStartPayDialogTest;
import com.mellarel.sdk.external.dialog.KtWebActivity;
import com.tencent.smtt.sdk.WebView;
import com.xsyq.cdsg.dw.a.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import stub.server.GameServer;
import testsupport.SdkTestBase;

public class OrderCheckerTest extends SdkTestBase {

    /** Opens the pay page for the dialog's first channel (Alipay) and comes back from the wallet. */
    KtWebActivity backFromWallet(KtStartPayDialog dialog) throws Exception {
        // The wallet apps must be installed first; otherwise the link is not handed to an
        // activity, and there is no result to send back.
        KtStartPayDialogTest.installWallets(app);
        KtWebActivity web = KtStartPayDialogTest.openPayPage(dialog);
        new PayWebViewClient(web).shouldOverrideUrlLoading(web.payWebView, KtStartPayDialogTest.walletLink(web.payUrl));
        ShadowActivity.IntentForResult wallet = shadowOf(web).getNextStartedActivityForResult();
        // The result comes back as RESULT_CANCELED, yet polling still starts, so the payment
        // outcome is decided by the server's replies, not by the wallet's result.
        shadowOf(web).receiveResult(wallet.intent, Activity.RESULT_CANCELED, null);
        return web;
    }

    /** Lets the app's clock run in 100 ms steps while server replies arrive. */
    void runUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 2000 rounds, about 200 s of app time. The short real sleep lets server
        // threads reply between clock steps.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("condition not reached in time", i < 2000);
            idleFor(100);
            Thread.sleep(5);
        }
    }

    @Test
    public void paidOrderIsReportedToThePage() throws Exception {
        MainActivity game = startAndRegister();
        KtStartPayDialog dialog = KtStartPayDialogTest.order(game);
        GameServer.Order order = server.getOrder(dialog.payInfo.orderId);
        KtWebActivity web = backFromWallet(dialog);
        assertEquals("等待支付结果", web.titleText.getText().toString());
        assertEquals(View.VISIBLE, web.waitLayout.getVisibility());
        assertEquals(View.VISIBLE, web.progressLayout.getVisibility());
        assertEquals(View.GONE, web.payWebView.getVisibility());
        String waiting = web.checkPayText.getText().toString();

        // After 900 ms of app time no query has been sent yet, so the first query waits at least
        // that long.
        idleFor(900);
        Thread.sleep(200);
        assertEquals(0, order.queries);
        // Two unpaid replies leave the waiting text unchanged.
        runUntil(() -> order.queries == 2);
        assertEquals(waiting, web.checkPayText.getText().toString());
        ShadowLog.clear();
        // Logs are cleared first, so the purchase event found later must come from this payment.
        server.markPaid(order.orderId);
        runUntil(() -> "支付成功".equals(web.checkPayText.getText().toString()));
        // The third query sees the paid order and ends the polling.
        assertEquals(3, order.queries);
        assertEquals(View.INVISIBLE, web.progressBar.getVisibility());
        String purchase = "event purchase {content_type=null, content_name=60元宝, content_id=p60, content_num=1,"
                + " payment_channel=alipay, currency=RMB, is_success=true, currency_amount=6}";
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(l -> l.msg.equals(purchase)));
        WebView page = game.findViewById(R.id.kkkkt_wv_game);
        String js = shadowOf((android.webkit.WebView) page.getView()).getLastEvaluatedJavascript();
        assertEquals("javascript:ktSdk.jsPay(" + JSONObject.quote(KtStartPayDialogTest.ORDER) + ")", js);
        // Five more seconds of app time bring no fourth query, which shows polling stopped after
        // the success.
        idleFor(5000);
        Thread.sleep(200);
        idleFor(100);
        assertEquals(3, order.queries);
    }

    @Test
    public void unpaidOrderFailsAfterTheRetries() throws Exception {
        MainActivity game = startAndRegister();
        // Pays through a direct call that has its own callback, so the failure reaches the game's
        // code as well as the page.
        RCOrderInfo info = new RCOrderInfo();
        info.setCpOrderId("cp9");
        info.setPayMoney("6");
        info.setRoleName("勇者");
        String[] failed = new String[2];
        MellaRelSDK.getInstance().pay(game, info, new RCPaymentCallback() {
            public void onCreateOrderSuccess(String s) {
            }

            public void onPaySuccess(String s) {
                failed[0] = "paid";
            }

            public void onPayFailed(String s, String s1) {
                failed[0] = s;
                failed[1] = s1;
            }
        });
        KtStartPayDialogTest.until(() -> game.getFragmentManager().findFragmentByTag("payDialog") != null);
        KtStartPayDialog dialog = (KtStartPayDialog) game.getFragmentManager().findFragmentByTag("payDialog");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GameServer.Order order = server.getOrder(dialog.payInfo.orderId);
        KtWebActivity web = backFromWallet(dialog);
        runUntil(() -> "支付失败".equals(web.checkPayText.getText().toString()));
        // Polling gives up after 11 unpaid queries.
        assertEquals(11, order.queries);
        // The failure callback receives the game's own order id along with the server's reason.
        assertEquals("cp9", failed[0]);
        assertEquals("订单未支付", failed[1]);
        assertEquals(View.GONE, web.payWebView.getVisibility());
    }
}

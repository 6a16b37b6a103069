/*
 * Polls the server for a payment result and reports it. checkOrderDelayed schedules a
 * CheckOrderTask on the handler, and the task calls checkOrder. checkOrder posts an order query
 * whose listener either reports success or schedules the next task with a higher retry count, so
 * polling is a chain of one-shot tasks rather than a loop. Success and final failure update the
 * pay dialog given as PayCallback and send 10000 or 10001 to the pay plugin's callback. The shared
 * instance also holds the current order group, the pay request and the generated tag.
 */
package app.sdk.login.impl;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.impl.SdkDataManager;
import sdk.model.OrderInfo;
import sdk.model.PayChannelInfo;
import app.net.request.HttpRequestHelper;
import app.net.request.ServerConfig;
import app.sdk.dialog.KtWebCallback;
import app.sdk.dialog.model.PayChannelGroup;
import app.util.RequestUtil;

/**
 * Controller for the order payment flow.
 * <p>
 * Holds the current order and polls the server for payment completion
 * with retry logic.
 * <p>
 */
public class OrderChecker {

    public static OrderChecker instance;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * builds the instance; every check and retry runs there.
     */
    public Handler handler = new Handler();
    public PayChannelGroup order;
    /**
     * Must be set before a check succeeds, because the success branch reads its product name and
     * id.
     */
    public PayChannelInfo payRequest;
    public String tag;

    public static OrderChecker getInstance() {
        if (instance == null) {
            instance = new OrderChecker();
        }
        return instance;
    }

    /**
     * Marker for the pay dialog that shows the result of the order check.
     */
    public interface PayCallback {
    }

    /**
     * Check order payment status with retry logic.
     * <p>
     * Polls the server to check if payment is complete.
     * Retries with 1-second delays until the retry count exceeds 10.
     *
     * @param orderId the order number to check
     * @param orderInfo the order information
     * @param retryCount current retry count (starts at 0)
     * @param callback pay dialog that shows the result, may be null
     */
    public void checkOrderDelayed(String orderId, OrderInfo orderInfo, int retryCount, PayCallback callback) {
        // Delay 1 second before first check
        handler.postDelayed(new CheckOrderTask(this, orderId, orderInfo, retryCount, callback), 1000L);
    }

    /**
     * Each call sends exactly one query; retries are new calls made through CheckOrderTask, each
     * with retryCount plus one.
     */
    public final void checkOrder(String orderId, OrderInfo orderInfo, int retryCount, PayCallback callback) {
        SdkDataManager dataManager = RCSDK.getInstance().getSdkDataManager();
        INetworkListener listener = new INetworkListener() {
            @Override
            public void onError(String errorMessage) {
                // Network errors count as failed attempts and are retried exactly like a non-200
                // reply.
                handleFailure(errorMessage);
            }

            @Override
            public void onFinished(JSONObject rawJson) {
                int code = SdkUtils.getJsonInt(rawJson, "code");
                String msg = SdkUtils.getJsonString(rawJson, "msg");
                Log.d("kkkkkk", "KtStartPayDialog-checkOrder 检查订单完成onFinished: " + rawJson.toString());
                // Only code 200 counts as paid; the paySuccess event uses orderInfo.extraParams as
                // its orderId, not the orderId that was queried.
                if (code == 200) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("orderId", orderInfo.extraParams);
                    params.put("productName", payRequest.productName);
                    params.put("productID", payRequest.productId);
                    params.put("payChannel", orderInfo.payType);
                    params.put("price", orderInfo.payMoney);
                    Log.d("kkkkkk", "KtStartPayDialog-checkOrder-200 检查订单完成onFinished: orderId= " + orderInfo.extraParams);
                    Log.d("kkkkkk", "KtStartPayDialog-checkOrder-200 检查订单完成onFinished: productName= " + payRequest.productName);
                    Log.d("kkkkkk", "KtStartPayDialog-checkOrder-200 检查订单完成onFinished: productID= " + payRequest.productId);
                    Log.d("kkkkkk", "KtStartPayDialog-checkOrder-200 检查订单完成onFinished: payChannel= " + orderInfo.payType);
                    Log.d("kkkkkk", "KtStartPayDialog-checkOrder-200 检查订单完成onFinished: price= " + orderInfo.payMoney);

                    MellaRelSDK.getInstance().trackEvent("paySuccess", params);
                    if (callback != null) {
                        // A non-null callback is cast to KtWebCallback, and its activity's status
                        // text, progress bar and web view are changed directly.
                        KtWebCallback dialogCallback = (KtWebCallback) callback;
                        dialogCallback.activity.checkPayText.setText("支付成功");
                        dialogCallback.activity.progressBar.setVisibility(View.INVISIBLE);
                        dialogCallback.activity.payWebView.setVisibility(View.GONE);
                    }
                    // The pay plugin's callback is looked up when the reply arrives; if it is
                    // null, no result is delivered.
                    IPluginCallback pluginCallback = RCSDK.getInstance().getPayPlugin().callback;
                    if (pluginCallback != null) {
                        pluginCallback.onFinished(10000, msg);
                    }
                    Log.d("kkkkkk", "KtStartPayDialog-checkOrder-200 检查订单完成onFinished: 回调成功 ");
                } else {
                    handleFailure(msg);
                }
            }

            public final void handleFailure(String errorReason) {
                // Starting from 0, queries run with counts 0 through 11. A payment that never
                // confirms therefore costs twelve requests, each after a one-second delay, before
                // the failure at count 11 is reported.
                if (retryCount <= 10) {
                    handler.postDelayed(
                        new CheckOrderTask(OrderChecker.this, orderId, orderInfo, retryCount + 1, callback),
                        1000L
                    );
                } else {
                    Log.d("kkkkkk", "KtStartPayDialog-checkOrder-error 检查订单完成onFinished: 回调成功 ");
                    if (callback != null) {
                        KtWebCallback dialogCallback = (KtWebCallback) callback;
                        dialogCallback.activity.checkPayText.setText("支付失败");
                        dialogCallback.activity.progressBar.setVisibility(View.INVISIBLE);
                        dialogCallback.activity.payWebView.setVisibility(View.GONE);
                    }
                    IPluginCallback pluginCallback = RCSDK.getInstance().getPayPlugin().callback;
                    if (pluginCallback != null) {
                        // Final failure passes the last error text: either the server's msg or the
                        // network error message.
                        pluginCallback.onFinished(10001, errorReason);
                    }
                }
            }
        };

        // The query body is the common init parameters plus order_id, converted by
        // RequestUtil.getGameInfo and sent with the SDK's standard headers.
        Map<String, Object> params = dataManager.requestHelper.getInitParams();
        params.put("order_id", orderId);
        String body = RequestUtil.getGameInfo(params);
        Log.d("kkkkkk", "检查订单 PayRestApiV2Impl- checkOrder: " + body);
        String checkUrl = SdkUtils.concat(ServerConfig.baseUrl, "/order/query");
        HttpRequestHelper.getInstance().postRequest(checkUrl, SdkUtils.buildHttpHeaders(), body, listener);
    }

    /**
     * Generate a tag from eight random digits and the current time, hashed with MD5.
     * <p>
     * The tag is stored under kkkkt_md5_value and kept in {@link #tag}.
     *
     * @param context the Android context for storing the tag
     * @return "add_" followed by the upper-case MD5 hash
     */
    public String generateTag(Context context) {
        // Raw input is eight random decimal digits followed by the current time in milliseconds,
        // so two calls in the same millisecond still differ unless their digits match.
        StringBuilder tagBuilder = new StringBuilder();
        Random random = new Random();
        String randomStr = "";
        for (int i = 0; i < 8; i++) {
            randomStr += random.nextInt(10);
        }
        String rawTag = tagBuilder.append(randomStr).append(System.currentTimeMillis()).toString();
        String md5Tag = null;
        if (rawTag != null && rawTag.trim().length() != 0) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("md5");
                messageDigest.reset();
                messageDigest.update(rawTag.getBytes("UTF-8"));
                byte[] digest = messageDigest.digest();
                StringBuilder hexBuilder = new StringBuilder();
                int i = 0;
                while (i < digest.length) {
                    // OR-ing with 256 forces a three-digit hex string, so substring(1, 3) yields
                    // exactly two zero-padded digits. For byte 0x0A this gives 10a and then 0a.
                    // The sixteen digest bytes give 32 hex characters.
                    hexBuilder.append(Integer.toHexString((digest[i] & 0xFF) | 256).substring(1, 3));
                    i++;
                }
                md5Tag = hexBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Saved to preferences only when hashing produced a result.
        if (md5Tag != null) {
            SdkUtils.saveString(context, "kkkkt_md5_value", "add_" + md5Tag.toUpperCase());
        }
        tag = "add_" + md5Tag.toUpperCase();
        return tag;
    }
}

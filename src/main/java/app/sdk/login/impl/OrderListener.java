/*
 * Turns the prepare-order reply into a PayChannelGroup on the shared OrderChecker and then starts
 * payment. onFinished rebuilds controller.order on every reply and fills in its order id,
 * switch_pay value and channel list. Only then does it branch: switch_pay 2 opens the SDK's own
 * pay dialog, and any other value passes the raw reply to the pay plugin. Errors go straight to
 * the caller's callback with 10001.
 */
package app.sdk.login.impl;

import android.app.Activity;
import android.util.Log;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;
import com.mellarel.sdk.external.dialog.KtStartPayDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.http.core.request.util.SdkUtils;
import app.sdk.dialog.model.PayChannel;
import app.sdk.dialog.model.PayChannelGroup;

/**
 * Listener that processes prepare-order API responses.
 * <p>
 * Depending on the switch_pay value:
 * - Type 2: shows KtStartPayDialog
 * - Otherwise: hands the order to the pay plugin
 * <p>
 */
public class OrderListener implements INetworkListener {
    public final OrderChecker controller;
    public final Activity activity;
    public final RCOrderInfo orderInfo;
    public final IPluginCallback callback;

    public OrderListener(OrderChecker controller, Activity activity, RCOrderInfo orderInfo, IPluginCallback callback) {
        this.controller = controller;
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    @Override
    public void onError(String errorMessage) {
        callback.onFinished(10001, errorMessage);
    }

    @Override
    public void onFinished(JSONObject jsonObject) {
        RGameLog.i("getOrder 下单接口返回参数：" + jsonObject.toString());

        // A fresh group replaces any earlier order, so channels from a previous order never carry
        // over.
        controller.order = new PayChannelGroup();
        controller.order.orderId = SdkUtils.getJsonString(jsonObject, "order_id");

        SdkUtils.getJsonInt(jsonObject, "uid");
        controller.order.switchPay = SdkUtils.getJsonInt(jsonObject, "switch_pay");

        // Starts as an empty array, so a missing or malformed pay_channel yields an empty channel
        // list rather than an exception.
        JSONArray payChannels = new JSONArray();
        if (SdkUtils.hasKey(jsonObject, "pay_channel")) {
            try {
                payChannels = jsonObject.getJSONArray("pay_channel");
            } catch (JSONException ignored) {
            }
        }

        Log.d("kkkkkk", "KtControlCenter-pay下单后返回参数 onFinished: " + jsonObject.toString());

        List<PayChannel> channels = new ArrayList<>();
        if (payChannels != null) {
            for (int i = 0; i < payChannels.length(); i++) {
                // Entries that are not JSON objects are skipped; each kept entry maps pay_name to
                // title, paytype to code and ico_url to iconUrl.
                JSONObject object = null;
                try {
                    object = payChannels.getJSONObject(i);
                } catch (JSONException ignored) {
                }
                if (object != null) {
                    PayChannel channel = new PayChannel();
                    channel.title = SdkUtils.getJsonString(object, "pay_name");
                    SdkUtils.getJsonString(object, "ico");
                    channel.code = SdkUtils.getJsonString(object, "paytype");
                    channel.iconUrl = SdkUtils.getJsonString(object, "ico_url");
                    channels.add(channel);
                }
            }
        }
        // Channels are attached before either branch runs, so the group is complete by the time
        // the dialog or plugin starts.
        controller.order.channels = channels;
        if (controller.order.switchPay == 2) {
            KtStartPayDialog dialog = new KtStartPayDialog();
            dialog.show(activity.getFragmentManager(), "payDialog");
        } else {
            // The plugin receives the whole reply as a string, not the parsed group.
            RCSDK.getInstance().getPayPlugin().payWithItemJson(activity, orderInfo, jsonObject.toString());
        }
    }
}

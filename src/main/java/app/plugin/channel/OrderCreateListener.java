/*
 * Handles the server's reply to a third-party order-creation request. A network error or an empty
 * reply becomes a payment failure through the owning ChannelPayPlugin. A successful reply is
 * tracked as a "pay" event under its order_id and given a callbackUrl, then stored whole as the
 * order's itemJson. After that the third-party plugin's pay starts, and its result goes to the
 * original callback.
 */
package app.plugin.channel;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;
import app.net.request.ServerConfig;

import android.app.Activity;

import com.mellarel.sdk.base.IPayPlugin;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCreateListener implements INetworkListener {
  public final RCOrderInfo orderInfo;

  // orderInfo  ：SDK内部订单模型
  // activity 上下文
  // callback  回调
  // channelName 第三方支付渠道名
  // plugin 第三方支付插件
  public final String channelName;
  public final IPayPlugin plugin;
  public final Activity activity;
  public final IPluginCallback callback;
  /**
   * The ChannelPayPlugin whose tracking and failure reporting are used for this order.
   */
  public final ChannelPayPlugin owner;

  public OrderCreateListener(ChannelPayPlugin owner, RCOrderInfo orderInfo, String channelName,
                      IPayPlugin plugin, Activity activity, IPluginCallback callback) {
    this.owner = owner;
    this.orderInfo = orderInfo;
    this.channelName = channelName;
    this.plugin = plugin;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void onError(String message) {
    // Network errors reach the caller as a 10001 failure carrying the error message, and the
    // loading dialog is dismissed.
    ChannelPayPlugin.notifyPayFailure(owner, message, this.callback);
  }

  @Override
  public void onFinished(JSONObject data) {

    if (data == null) {
      ChannelPayPlugin.notifyPayFailure(owner, "response is empty", this.callback);
      return;
    }
    RGameLog.i(TextBuilder.start("startCreateOrder onFinished:").append(data.toString()).toString());
    // 订单创建成功后，上报支付事件
    final String serverOrderId = SdkUtils.getJsonString(data, "order_id");
    ChannelPayPlugin.notifyOrderCreated(owner, orderInfo, serverOrderId);

    try {
      // 服务器的子分组ID
      String gid = RCSDK.getInstance().getSdkBaseInfo().subGameId;
      // The notify URL is built from the base URL, channel display name and sub game id: with
      // channel "foo" and gid "7" it ends with "/pay/foo/notify/sub_gid/7". If the put fails,
      // payment goes ahead without a callbackUrl.
      data.put("callbackUrl", ServerConfig.baseUrl + "/pay/" + channelName + "/notify/sub_gid/" + gid);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    //给orderInfo 填充请求参数
    orderInfo.setItemJson(data.toString());
    // 第三方发起支付
    plugin.pay(activity, new IPluginCallback() {
      @Override
      public void onFinished(int code, String msg) {
        // The plugin's code and message are passed to the caller unchanged.
        callback.onFinished(code, msg);
      }
    }, orderInfo);
  }
}

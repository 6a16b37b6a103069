/*
 * Starts payments for the current channel and reports their outcome. On the built-in channel it
 * builds a PayChannelInfo and asks the data manager to create the order, with an OrderListener
 * tied to the shared OrderChecker. On other channels it finds the pay plugin whose class name
 * contains the login plugin name and creates a server order; OrderCreateListener then hands the
 * order to that plugin. The callback field is shared between pay, findPayPlugin and
 * payWithItemJson. Failures go through reportPayFailure, and created orders are tracked as "pay"
 * events.
 */
package app.plugin.channel;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.impl.SdkDataManager;
import app.sdk.login.impl.OrderChecker;
import app.sdk.login.impl.OrderListener;
import app.sdk.login.impl.LoginManager;
import sdk.model.LoginData;
import sdk.model.PayChannelInfo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.base.IPayPlugin;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.base.model.RCPayChannelInfo;
import com.mellarel.sdk.base.model.RCRoleInfo;
import com.mellarel.sdk.external.RCSDK;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChannelPayPlugin implements IPayPlugin {

    public SdkDataManager dataManager;
    /**
     * Set from the activity passed to init; used for the unsupported-channel toast in pay.
     */
    public Context context;
    /**
     * Overwritten by every pay call and read by findPayPlugin and payWithItemJson, so those report
     * to the callback of the most recent pay.
     */
    public IPluginCallback callback;

    @Override
    public void init(Activity activity, IPluginCallback callback) {
        this.context = activity;

        dataManager = RCSDK.getInstance().getSdkDataManager();

    }

    /**
     * 本地创建订单
     */
    @Override
    public void pay(final Activity activity, final IPluginCallback payCallback, final RCOrderInfo orderInfo) {
        // Stored before the plugin lookup so that findPayPlugin's empty-list failure reaches this
        // caller.
        this.callback = payCallback;
        final String loginPluginName = RCSDK.getInstance().getSdkBaseInfo().pluginName;

        //增加内置渠道的判断
        boolean isInner = RCSDK.getInstance().getSdkBaseInfo().builtinChannel.equals(loginPluginName);
        if (isInner) {
            //内置渠道
            //1.创建下单请求
            final PayChannelInfo payReq = buildPayRequest(orderInfo);

            //2. 请求稍稍封装
            final OrderChecker checker = OrderChecker.getInstance();
            // The request is kept on the OrderChecker singleton, which is also handed to the
            // OrderListener together with the activity, order and callback.
            checker.payRequest = payReq;
            OrderListener listener = new OrderListener(checker, activity, orderInfo, payCallback);//发起创建订单请求
            RCSDK.getInstance().getSdkDataManager().createOrder(payReq, listener);
        } else {
            RGameLog.i(TextBuilder.start("startPay:").append(orderInfo.toString()).toString());
            RGameLog.i("startPay pluginName:" + loginPluginName);
            // Pay plugins are selected by the login plugin name, not by a separate pay channel
            // name.
            final IPayPlugin payPlugin = findPayPlugin(loginPluginName);
            if (payPlugin == null) {
                callback.onFinished(10001, loginPluginName + " login plugin not found.");
                return;
            }

            RGameLog.i(TextBuilder.start("startCreateOrder:").append(orderInfo.toString()).toString());
            // A plugin without channel info gets a toast and a failure report, and no server order
            // is created.
            if (payPlugin.getPayChannelInfo() == null) {
                SdkUtils.showToastOnMainThread(context, SdkUtils.getStringResource("msg_unsupported_pay_channel"));
                reportPayFailure("plugin not support channel: null", callback);
            } else {
                // 三方支付类型
                final String channelType = payPlugin.getPayChannelInfo().getChannelType();
                // The display name is passed on to OrderCreateListener, which puts it into the
                // payment notify URL.
                final String channelName = payPlugin.getPayChannelInfo().getDisplayName();
                // 构建参数
                final PayChannelInfo payInfo = buildPayRequest(orderInfo);
                //请求服务器
                dataManager.createOrder(payInfo, new OrderCreateListener(this, orderInfo, channelName, payPlugin, activity, callback));
            }
        }
    }

    /**
     * Returns the first registered pay plugin whose fully qualified class name contains
     * channelName, or null. An empty or null registry list is also reported through
     * reportPayFailure.
     */
    public final IPayPlugin findPayPlugin(String channelName) {
        List<IPayPlugin> channelList = RCSDK.getInstance().getPluginRegistry().getPayPlugins();

        if (channelList == null || channelList.size() == 0) {
            String msg = "local payChannelList is empty";
            reportPayFailure(msg, callback);
            return null;
        }

        int index = -1;
        for (int i = 0; i < channelList.size(); i++) {
            IPayPlugin plugin = channelList.get(i);
            // Substring and case-sensitive: "foo" matches "app.plugin.foo.FooPay" through its
            // package segment, but "Bar" does not match "app.plugin.bar.Pay".
            if (plugin.getClass().getName().contains(channelName)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            return channelList.get(index);
        }
        return null;
    }

    /**
     * 使用给定的 itemJson 直接调用第三方支付插件
     *
     * @param activity
     * @param orderInfo
     * @param extInfo   写入订单的 itemJson
     */
    public void payWithItemJson(final Activity activity, final RCOrderInfo orderInfo, String extInfo) {
        // Skips server order creation and sends the order straight to the pay plugin, using the
        // given text as the order's itemJson.
        final String loginPluginName = RCSDK.getInstance().getSdkBaseInfo().pluginName;
        RGameLog.i(TextBuilder.start("startPay:").append(orderInfo.toString()).toString());
        RGameLog.i("startPay pluginName:" + loginPluginName);
        final IPayPlugin payPlugin = findPayPlugin(loginPluginName);
        if (payPlugin == null) {
            if (callback != null) {
                callback.onFinished(10001, loginPluginName + " login plugin not found.");
            }
            return;
        }
        orderInfo.setItemJson(extInfo);
        payPlugin.pay(activity, new IPluginCallback() {
            @Override
            public void onFinished(int code, String msg) {
                // The loading dialog is closed before the result is passed on to the stored
                // callback.
                dismissLoading();
                if (callback != null) {
                    callback.onFinished(code, msg);
                }
            }
        }, orderInfo);
    }

    public final void trackPayEvent(RCOrderInfo orderInfo, String orderId) {
        Map<String, Object> map = new HashMap();

        String revenue = "0";
        // payMoney must be numeric text; a value that cannot be parsed throws
        // NumberFormatException out of this method.
        double money = Double.parseDouble(orderInfo.getPayMoney());

        DecimalFormat df = new DecimalFormat("#0.00");
        // Two decimals with DecimalFormat's default half-even rounding: "6" becomes "6.00" and
        // "9.999" becomes "10.00".
        revenue = df.format(money);
        map.put("revenue", revenue);

        // Without a server order id, the "order_id" field of the order's itemJson is used instead;
        // a missing field or bad JSON leaves "" as the content id.
        if (orderId == null) {
            String json = orderInfo.getItemJson();
            try {
                JSONObject orderJson = new JSONObject(json);
                orderId = orderJson.getString("order_id");
                Log.i("MellaRelPlugin", "orderId:" + orderId);
            } catch (Exception e) {
                RGameLog.e(e.getMessage());
                Log.e("MellaRelPlugin", "orderId is empty.");
                orderId = "";
            }
        }
        map.put("content_id", orderId);
        map.put("currency", "RMB");
        map.put("item_id", orderInfo.getItemId());

        MellaRelSDK.getInstance().trackEvent("pay", map);
    }

    /**
     * 从订单信息里设置值，角色信息存在时以角色信息为准
     */
    public final PayChannelInfo buildPayRequest(RCOrderInfo orderInfo) {
        LoginData loginData = LoginManager.getInstance().loginData;
        PayChannelInfo payInfo = new PayChannelInfo();
        // With no login data (for example after a built-in logout) token and userId stay unset.
        if (loginData != null) {
            payInfo.token = loginData.token;
            // The uid is parsed as an integer, so it must be numeric text.
            payInfo.userId = Integer.valueOf(loginData.uid);
        }
        payInfo.payMoney = orderInfo.getPayMoney();//订单金额
        payInfo.cpOrderId = orderInfo.getCpOrderId();
        payInfo.productName = orderInfo.getProductName();//产品名
        payInfo.productId = orderInfo.getProdectId();//CP产品ID
        payInfo.productDesc = orderInfo.getProductDesc();//商品描述
        payInfo.extraParams = orderInfo.getExtraParams();//透传字段
        payInfo.serverName = orderInfo.getServerName();
        payInfo.roleName = orderInfo.getRoleName();//角色名
        payInfo.serverId = orderInfo.getCpServerId();//cp区服ID
        payInfo.roleId = orderInfo.getRoleId();//角色ID
        payInfo.vipLevel = orderInfo.getVipLv();//角色vip
        payInfo.level = orderInfo.getLevel();//角色等级

        RCRoleInfo roleInfo = RCSDK.getInstance().getRoleInfo();

        // When the SDK has role info, it replaces the role id, role name, server id, server name
        // and VIP level taken from the order; level and the product fields still come from the
        // order.
        if (roleInfo != null) {
            payInfo.roleId = roleInfo.getRoleId();//角色ID
            payInfo.roleName = roleInfo.getRoleName();//角色名称
            // String concatenation turns the server id into text: 12 becomes "12".
            payInfo.serverId = "" + roleInfo.getGameServerId();//区服
            payInfo.serverName = roleInfo.getGameServerName();
            payInfo.vipLevel = roleInfo.getVipLevel();//角色vip
        }

        return payInfo;
    }

    @Override
    public RCPayChannelInfo getPayChannelInfo() {
        return null;
    }

    @Override
    public void exit(Activity activity, IPluginCallback callback) {
    }

    public void dismissLoading() {
        RCSDK.getInstance().dismissLoadingDialog();
    }

    /**
     * Closes the loading dialog, logs the message and tracks a "payFail" event with no properties,
     * then reports 10001 if a callback was given.
     */
    public final void reportPayFailure(String message, IPluginCallback callback) {
        RCSDK.getInstance().dismissLoadingDialog();
        RGameLog.e(message);
        MellaRelSDK.getInstance().trackEvent("payFail", null);
        if (callback != null) {
            callback.onFinished(10001, message);
        }
    }

    /**
     * Static entry points that OrderCreateListener uses to reach the owning plugin's event
     * tracking and failure reporting.
     */
    public static void notifyOrderCreated(ChannelPayPlugin owner,RCOrderInfo info, String orderId) {
        owner.trackPayEvent(info, orderId);
    }

    public static void notifyPayFailure(ChannelPayPlugin owner,String message, IPluginCallback callback) {
        owner.reportPayFailure(message, callback);
    }

}

/*
 * Lets the user choose a payment channel for the pending order and starts the payment in a web
 * page. initView reads the order and the pay request from the OrderChecker singleton, fills in the
 * role name and amount, lists the order's channels with the first one selected, and copies the
 * request into a new OrderInfo. Picking a row changes selectedPayType. The pay button checks that
 * the matching app is installed and opens KtWebActivity with a URL carrying that type and the
 * order id. When that activity returns, the dialog dismisses itself; the service icon swaps the
 * main layout for DwKeFuView inside the same dialog.
 */
package com.mellarel.sdk.external.dialog;

import app.base.lang.text.TextBuilder;
import app.net.request.ServerConfig;
import app.sdk.dialog.adapter.PayChannelAdapter;
import app.sdk.login.impl.OrderChecker;
import app.sdk.dialog.model.PayChannelGroup;
import sdk.model.OrderInfo;
import sdk.model.PayChannelInfo;
import app.util.RequestUtil;
import sdk.http.core.request.util.SdkUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.dialog.view.DwKeFuView;

import java.util.List;

/**
 * 支付选择列表窗口
 */
public class KtStartPayDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener,
    View.OnClickListener {

  public TextView roleText; // 充值给角色名称
  public TextView moneyText; // 充值金额
  public ListView payList; // 支付渠道列表
  public Button payButton; // 立即充值按钮
  // 返回
  public ImageView backButton;
  // 右上角客服图标
  public ImageView serviceButton;

  /**
   * These hold views from the current view tree between initView and onDestroyView, and are null
   * outside that span.
   */
  public static LinearLayout originalView;
  public static LinearLayout controlView;


  public PayChannelAdapter payAdapter; // 支付渠道列表适配器
  public PayChannelGroup payInfo; // 充值订单信息
  public PayChannelInfo payRequest; // 请求支付信息

  public OrderInfo orderInfo; // 请求订单信息

  public String selectedPayType; // 要支付的渠道

  public static boolean checkAliPayInstalled(Context context) {

    // Resolves an ACTION_VIEW intent for the alipays scheme; a non-null component means some
    // installed activity handles that scheme.
    Uri uri = Uri.parse("alipays://platformapi/startApp");

    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

    ComponentName componentName = intent.resolveActivity(context.getPackageManager());


    return componentName != null;

  }

  public static boolean isWeixinAvailable(Context context) {

    PackageManager packageManager = context.getPackageManager();// 获取packagemanager

    List<PackageInfo> packages = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息

    if(packages != null){

      // Scans every installed package for the exact name com.tencent.mm; a null list counts as not
      // installed.
      for(int i = 0; i < packages.size(); i++){

        String packageName = packages.get(i).packageName;

        if(packageName.equals("com.tencent.mm")){

          return true;

        }

      }

    }

    return false;

  }

  /**
   * 开始使用WEB的方式进行充值
   */
  public final void startWebPay(String payType) {
    // For paytype alipay and order id 123, this gives baseUrl +
    // /order/pay?paytype=alipay&order_id=123; KtWebActivity reads the paytype parameter back from
    // this URL.
    String payUrl = ServerConfig.baseUrl + "/order/pay?paytype=" + payType + "&order_id=" + payInfo.orderId;
    Intent intent = new Intent(getActivity(), KtWebActivity.class);

    intent.putExtra("pay_url", payUrl);

    RGameLog.i("支付url为：" + payUrl);
    // Started from the fragment with request code 122, so the result comes back to this dialog's
    // onActivityResult.
    startActivityForResult(intent, 122);
  }

  @Override
  public void initView(View view) {
    payInfo = OrderChecker.getInstance().order;
    payRequest = OrderChecker.getInstance().payRequest;

    backButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_pay_iv_back"));
    serviceButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_pay_iv_service"));

    roleText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_pay_role"));
    moneyText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_pay_money"));
    payButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_pay"));
    payList = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_lv_pay"));

    roleText.setText(payRequest.roleName);
    moneyText.setText(payRequest.payMoney + "元");
    payButton.setText(TextBuilder.of("立即充值")
        .append(payRequest.payMoney)
        .append("元")
        .toString());

    // payInfo.channels must hold at least one channel, since the first entry's code becomes the
    // default selectedPayType.
    payAdapter = new PayChannelAdapter(this.getActivity(), payInfo.channels);

    payAdapter.selectedIndex = 0; // 默认选中第一个

    selectedPayType = payInfo.channels.get(0).code;

    payList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    payList.setAdapter(payAdapter);

    payList.setOnItemClickListener(this);
    backButton.setOnClickListener(this);
    serviceButton.setOnClickListener(this);
    payButton.setOnClickListener(this);

    // Built the same way as in KtWebActivity.onCreate, from the same pay request.
    orderInfo = new OrderInfo();
    orderInfo.extraParams = payRequest.extraParams;
    orderInfo.payMoney = payRequest.payMoney;
    orderInfo.uname = RequestUtil.nonEmpty(payRequest.userName);
    orderInfo.uid = RequestUtil.intToString(payRequest.userId);

    controlView = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_ll_control"));
    originalView= view.findViewById(SdkUtils.getResourceIdOfType("id", "ordinal_view"));

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);


    // Dismisses for any request and result code, so the dialog closes once the web payment
    // activity finishes, whatever its outcome.
    KtStartPayDialog.this.dismiss();
  }

  @Override
  public void onClick(View v) {
    if (v == payButton) {
      // The type is stored before the install check, so a rejected tap still leaves it set on
      // orderInfo.
      orderInfo.payType = this.selectedPayType;

            if (orderInfo.payType.equals("wechatpay")) {
                if (!isWeixinAvailable(mContext)) {
                    SdkUtils.showToast(mContext,"请先安装微信");
                    return;
                }
                startWebPay(selectedPayType);
                Log.d("kkkkkk", "name: " + selectedPayType);
            } else if (selectedPayType.equals("alipay")) {
                boolean alipayInstalled = checkAliPayInstalled(mContext);
                Log.d("aaaaa", "onClick: 支付宝"+alipayInstalled);
                if (!alipayInstalled) {
                    SdkUtils.showToast(mContext,"请先安装支付宝");
                    return;
                }
                startWebPay(selectedPayType);
            }


    } else if (v == backButton) {
      KtStartPayDialog.this.dismiss();
    }else if (v == serviceButton) {
      // Earlier content is cleared first, so repeated taps show one DwKeFuView rather than
      // stacking them.
      controlView.removeAllViews();
      controlView.setVisibility(View.VISIBLE);
      originalView.setVisibility(View.GONE);
      View view=new DwKeFuView(KtStartPayDialog.this,mContext);
      controlView.addView(view);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    this.payAdapter.selectedIndex = position;
    this.selectedPayType = payInfo.channels.get(position).code;

    // Makes the adapter redraw its rows so the new selectedIndex is shown.
    payAdapter.notifyDataSetChanged();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroyView() {
    // The static views must not keep this dialog's view tree after it closes.
    controlView = null;
    originalView = null;
    super.onDestroyView();
  }

  @Override
  public String getLayoutId() {
    return "kkkkt_dialog_pay";
  }
}

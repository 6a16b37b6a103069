/*
 * Loads the payment URL passed by KtStartPayDialog in a full-screen WebView. Once an activity
 * started from here returns, it switches to a waiting screen and asks OrderChecker to check the
 * order. onCreate rebuilds OrderInfo from OrderChecker's pay request and takes the pay type from
 * the URL's paytype parameter. The WebView runs with JavaScript and DOM storage and is handled by
 * PayWebViewClient. KtWebCallback receives the result of the delayed order check, and the back
 * button finishes the activity, which hands control back to the dialog that started it.
 */
package com.mellarel.sdk.external.dialog;

import app.base.lang.text.TextBuilder;
import app.sdk.dialog.KtWebCallback;
import app.sdk.dialog.PayWebViewClient;
import app.sdk.login.impl.OrderChecker;
import app.sdk.dialog.model.PayChannelGroup;
import sdk.model.OrderInfo;
import sdk.model.PayChannelInfo;
import app.util.RequestUtil;
import sdk.http.core.request.util.SdkUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarel.sdk.base.RGameLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 网页支付
 */
public class KtWebActivity extends Activity implements View.OnClickListener {

  public PayChannelGroup payInfo; // 充值订单信息
  public OrderInfo orderInfo; // 请求订单信息

  public WebView   payWebView;

  public RelativeLayout progressLayout;
  public RelativeLayout  waitLayout;
  public ImageView       backButton;
  public ProgressBar     progressBar;
  public TextView        checkPayText; // 查询支付结果

  public PayChannelInfo payRequest;

  public Lock lock = new ReentrantLock();
  public long            lastCheckTime = 0;

  public TextView   titleText;
  public String payUrl;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    RGameLog.i("ktWebActivity onActivityResult:" + resultCode);
    // Hides the web page and shows the wait and progress layouts with the waiting title before the
    // check starts, so only the waiting screen is visible while the order is checked.
    waitLayout.setVisibility(View.VISIBLE);
    titleText.setText(SdkUtils.getStringResource("ddddw_waiting_pay_title"));
    progressLayout.setVisibility(View.VISIBLE);
    payWebView.setVisibility(View.GONE);
    // Uses the order id from OrderChecker's order and the OrderInfo built in onCreate, so onCreate
    // must have run first; the check result goes to KtWebCallback.
    OrderChecker.getInstance().checkOrderDelayed(payInfo.getOrderId(), orderInfo, 1, new KtWebCallback(KtWebActivity.this));
  }

  @Override
  public void onClick(View v) {
    if (v == backButton) {
      // Finishing returns to KtStartPayDialog's onActivityResult, which dismisses that dialog too.
      KtWebActivity.this.finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(SdkUtils.getResourceIdOfType("layout", "kkkkt_webview_pay"));

    payInfo = OrderChecker.getInstance().order;
    payRequest = OrderChecker.getInstance().payRequest;
    // Same fields as in KtStartPayDialog.initView; payRequest must be set on OrderChecker before
    // this activity starts.
    orderInfo = new OrderInfo();
    orderInfo.extraParams = payRequest.extraParams;
    orderInfo.payMoney = payRequest.payMoney;
    orderInfo.uname = RequestUtil.nonEmpty(payRequest.userName);
    orderInfo.uid = RequestUtil.intToString(payRequest.userId);

    backButton = findViewById(SdkUtils.getResourceIdOfType("id", "pay_web_back"));
    backButton.setOnClickListener(this);

    waitLayout = findViewById(SdkUtils.getResourceIdOfType("id", "pay_wait_rl"));
    titleText = findViewById(SdkUtils.getResourceIdOfType("id", "tip_title"));
    titleText.setText(SdkUtils.getStringResource("ddddw_paying"));
    progressLayout = findViewById(SdkUtils.getResourceIdOfType("id", "progress_rl"));
    // Both this and waitLayout start hidden, so only the web page is visible until
    // onActivityResult.
    progressLayout.setVisibility(View.GONE);

    progressBar = findViewById(SdkUtils.getResourceIdOfType("id", "wait_progress"));
    checkPayText = findViewById(SdkUtils.getResourceIdOfType("id", "check_pay_tv"));

    payUrl = this.getIntent().getStringExtra("pay_url");
    // pay_url must be present, since paytype is parsed from it; for
    // ...?paytype=alipay&order_id=123 this yields alipay.
    orderInfo.payType = Uri.parse(payUrl).getQueryParameter("paytype");

    Log.d("kkkkt", TextBuilder.of("url: ").append(payUrl).toString());

    payWebView = findViewById(SdkUtils.getResourceIdOfType("id", "baize_wb_pay"));
    waitLayout.setVisibility(View.GONE);

    WebSettings settings = payWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 适应屏幕
    settings.setDomStorageEnabled(true);
    payWebView.loadUrl(payUrl);

    payWebView.setWebViewClient(new PayWebViewClient(this));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}

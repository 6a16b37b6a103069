/*
 * Full-screen portrait activity that shows the support page whose URL arrives in the kf_url extra,
 * with a back image that finishes it. The web view gets JavaScript, DOM storage and file access,
 * along with client classes that are handed this activity. Two pending file-chooser callbacks live
 * in fields, and onActivityResult passes the picked file to the one that matches the request code,
 * then clears it.
 */
package com.mellarel.sdk.external.dialog;

import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.impl.dialog.KfWebChromeClient;
import app.sdk.dialog.KfWebViewClient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

public class DwOnlineKFActivity extends Activity implements View.OnClickListener {

    public WebView webView;
    public String kfUrl;
    public ImageView backImage;
    /**
     * Pending single-Uri callback, answered under request code 1.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-Uri callback, answered under request code 2.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing intent or a result other than RESULT_OK both become null, meaning nothing was
        // picked.
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        switch (requestCode) {
            case 1: {
                if (uploadMessage == null) {
                    return;
                }
                uploadMessage.onReceiveValue(result);
                // Clearing after delivery means each callback gets one value; a repeat result with
                // the same code then returns early.
                uploadMessage = null;
                break;
            }
            case 2: {
                if (filePathCallback == null) {
                    return;
                }
                // The array callback gets an empty array, not null, when nothing was picked.
                if (result != null) {
                    filePathCallback.onReceiveValue(new Uri[]{result});
                } else {
                    filePathCallback.onReceiveValue(new Uri[]{});
                }
                filePathCallback = null;
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(SdkUtils.getResourceIdOfType("layout", "ddddw_dialog_onlinekf"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        backImage = findViewById(SdkUtils.getResourceIdOfType("id", "kf_web_back"));
        backImage.setOnClickListener(this);

        kfUrl = getIntent().getStringExtra("kf_url");
        webView = findViewById(SdkUtils.getResourceIdOfType("id", "online_kf_web"));
        // Text zoom 100 keeps the page text at its own size.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.loadUrl(kfUrl);
        webView.setWebViewClient(new KfWebViewClient(this));
        webView.setWebChromeClient(new KfWebChromeClient(this));
    }


}

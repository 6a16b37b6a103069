package app.sdk.dialog;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.dialog.KtWebActivity;

import java.util.HashMap;
import java.util.Map;

import app.net.request.ServerConfig;

public class PayWebViewClient extends WebViewClient {

    public final KtWebActivity activity;

    public PayWebViewClient(KtWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        RGameLog.i("ktWebActivity url:" + url);
        if (url.startsWith("weixin:")) {
            try {
                // A failed launch, such as when no app handles the scheme, is caught and logged.
                // True is still returned, so the web view never tries to load the weixin: URL.
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RGameLog.i("ktWebActivity weChat Url:" + url);
        } else if (!url.startsWith("alipays:") && !url.startsWith("alipay")) {
            if (url.startsWith("upwrp://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    return false;
                }
            } else {
                Map<String, String> headers = new HashMap();
                headers.put("Referer", ServerConfig.baseUrl);
                view.loadUrl(url, headers);
                RGameLog.i("ktWebActivity error:" + url);
            }
        } else {
            // The activity's lock covers both the time check and the update of lastCheckTime. The
            // finally block releases it on the early return too.
            activity.lock.lock();

            try {
                try {
                    // ignore repeated Alipay launches within one second
                    if (System.currentTimeMillis() - activity.lastCheckTime <= 1000L) {
                        RGameLog.i("ktWebActivity 短时间调用多次:" + url);
                        return true;
                    }

                    // Example: a launch at 5000 ms blocks one at 5800 ms (800 ≤ 1000) but not one
                    // at 6001 ms. The time is recorded before the activity starts, so a failed
                    // launch also opens the one-second window.
                    activity.lastCheckTime = System.currentTimeMillis();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivityForResult(intent, 101);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                activity.lock.unlock();
            }

            RGameLog.i("ktWebActivity alipayUrl:" + url);
        }
        return true;
    }
}

/*
 * Keeps each navigated link inside the activity's web view.
 */
package app.sdk.dialog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellarel.sdk.external.dialog.DwOnlineKFActivity;

public class KfWebViewClient extends WebViewClient {

    public final DwOnlineKFActivity activity;

    public KfWebViewClient(DwOnlineKFActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The URL loads into activity.webView rather than the view argument. Returning true stops
        // WebView's own loading, so the URL is loaded only once.
        activity.webView.loadUrl(url);
        return true;
    }
}

/*
 * Keeps the page's file callback on the activity and starts a system chooser for any openable
 * file; the activity answers the callback when the chooser returns.
 */
package app.sdk.core.impl.dialog;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mellarel.sdk.external.dialog.DwOnlineKFActivity;

/**
 * File chooser for the online-service page. The chosen file comes back through the activity's
 * onActivityResult: request 1 answers uploadMessage, request 2 answers filePathCallback.
 */
public class KfWebChromeClient extends WebChromeClient {

    public final DwOnlineKFActivity activity;

    public KfWebChromeClient(DwOnlineKFActivity activity) {
        this.activity = activity;
    }

    /**
     * Old WebViews (before Android 5.0) call this hidden method instead of onShowFileChooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Stored before the chooser starts because the result arrives later, in the activity; it
        // replaces any earlier single-Uri callback.
        activity.uploadMessage = uploadMsg;
        activity.startActivityForResult(Intent.createChooser(newPickIntent(), "File Chooser"), 1);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A chooser still pending is answered with nothing before the new one takes its place.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;
        activity.startActivityForResult(Intent.createChooser(newPickIntent(), "File Chooser"), 2);
        // true tells the WebView that the app will answer filePathCallback itself.
        return true;
    }

    private static Intent newPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is allowed; CATEGORY_OPENABLE limits the results to items that can be
        // opened as a stream.
        intent.setType("*/*");
        return intent;
    }
}

/*
 * Sets a loaded bitmap on an ImageView only while the view's tag is still the one read at
 * construction. Late results for a rebound row are dropped.
 */
package app.sdk.dialog.adapter;

import lib.http.NetResponse;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapResponseListener implements NetResponse.ResultListener {
    public final ImageView imageView;
    public final Object channel;

    public BitmapResponseListener(PayChannelAdapter payChannelAdapter, ImageView imageView) {
        this.imageView = imageView;
        this.channel = imageView.getTag();
    }

    @Override
    public void onResult(Object object) {
        Bitmap bitmap = (Bitmap) object;
        // This is an identity comparison; the adapter tags the view with the PayChannel object.
        if (this.imageView.getTag() == this.channel) {
            this.imageView.setImageBitmap(bitmap);
        }
    }
}

package app.sdk.dialog.adapter;

import lib.http.NetResponse;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapResponseListener implements NetResponse.ResultListener {
    public final ImageView imageView;

    /**
     * The adapter argument is accepted but not stored.
     */
    public BitmapResponseListener(PayChannelAdapter payChannelAdapter, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onResult(Object object) {
        // Assumes the result is a Bitmap. Any other type throws ClassCastException.
        Bitmap bitmap = (Bitmap) object;
        this.imageView.setImageBitmap(bitmap);
    }
}

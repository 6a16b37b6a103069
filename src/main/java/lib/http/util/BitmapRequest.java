/*
 * Turns the reply bytes into a Bitmap in parseResponse. With no bounds it decodes once. Otherwise
 * it reads only the size, works out the target size of each side with getResizedDimension, decodes
 * at a power-of-two sample size and scales down any remaining excess. Failures surface as
 * ParseError, and a decoded bitmap goes to the result listener.
 */
package lib.http.util;

import app.net.http.client.NetworkResponse;
import lib.http.NetRequest;
import lib.http.NetResponse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.mellarel.sdk.external.api.HttpParamBuilder;
import com.mellarel.sdk.external.api.MethodType;
import com.torrinor.android.volley.ParseError;
import com.torrinor.android.volley.VolleyError;

/**
 * GETs an image and decodes it with the given Bitmap.Config. A non-zero maxWidth or maxHeight
 * bounds the result; CENTER_CROP fills the bounds instead of fitting inside them, FIT_XY takes
 * them as they are.
 */
public class BitmapRequest extends NetRequest<Bitmap> {
    public final NetResponse.ResultListener<Bitmap> listener;
    public final int maxWidth;
    public final int maxHeight;
    public final ImageView.ScaleType scaleType;
    public final Bitmap.Config decodeConfig;

    public BitmapRequest(String url, NetResponse.ResultListener<Bitmap> listener, int maxWidth, int maxHeight,
                         ImageView.ScaleType scaleType, Bitmap.Config decodeConfig,
                         NetResponse.FailureListener errorListener) {
        // The request is a plain GET to the given URL.
        super(new HttpParamBuilder().setUri(url).setMethodType(MethodType.GET).getHttpParam(), errorListener);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
        this.decodeConfig = decodeConfig;
    }

    @Override
    public Bitmap parseResponse(NetworkResponse response) throws VolleyError {
        byte[] data = response.data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = decodeConfig;
        Bitmap bitmap;
        try {
            if (maxWidth == 0 && maxHeight == 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } else {
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int actualWidth = options.outWidth;
                int actualHeight = options.outHeight;
                int desiredWidth = getResizedDimension(maxWidth, maxHeight, actualWidth, actualHeight);
                // The arguments are swapped so that height is the primary side. For example,
                // bounds of 100x100 with a 400x200 image give a desired size of 100 by 50.
                int desiredHeight = getResizedDimension(maxHeight, maxWidth, actualHeight, actualWidth);

                options.inJustDecodeBounds = false;
                // Sampling keeps the decode at or above the target. For example, 400x200 down to
                // 100x50 gives a sample size of 4, which decodes straight to 100x50.
                options.inSampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
                Bitmap sampled = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (sampled != null && (sampled.getWidth() > desiredWidth || sampled.getHeight() > desiredHeight)) {
                    // Any excess left after sampling is removed by an exact filtered scale, and
                    // the sampled copy is recycled so its pixels are freed at once.
                    bitmap = Bitmap.createScaledBitmap(sampled, desiredWidth, desiredHeight, true);
                    sampled.recycle();
                } else {
                    bitmap = sampled;
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding is reported as a parse failure rather than
            // escaping as an Error.
            throw new ParseError(e);
        }
        if (bitmap == null) {
            // A null from BitmapFactory means the bytes were not a decodable image.
            throw new ParseError(response);
        }
        return bitmap;
    }

    @Override
    public void deliverResponse(Bitmap result) {
        listener.onResult(result);
    }

    /** The primary side's size that keeps the aspect ratio within (or, for CENTER_CROP, over) the bounds. */
    public int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        }
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            // FIT_XY ignores the aspect ratio: a set bound is used as it is, and a zero bound
            // keeps the image's own size.
            return maxPrimary == 0 ? actualPrimary : maxPrimary;
        }
        if (maxPrimary == 0) {
            // Only the other side is bounded, so this side scales by the same ratio. For example,
            // a maximum height of 100 on a 400x200 image gives a width of 200.
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }
        if (maxSecondary == 0) {
            return maxPrimary;
        }
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // CENTER_CROP enlarges this side until the other side covers its bound. For 400x200
            // into 100x100, the width becomes 200 and the height stays 100.
            if ((resized * ratio) < maxSecondary) {
                resized = (int) (maxSecondary / ratio);
            }
            return resized;
        }
        // Otherwise the image must fit inside the bounds. For 400x200 into 100x100, the height
        // shrinks to 50 and the width stays 100.
        if ((resized * ratio) > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    /** The largest power of two that still leaves the image at least the desired size. */
    public static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        // The smaller of the two ratios is used, so neither side falls below its target. For
        // example, a ratio of 3 stops at 2, because 4 would exceed it.
        while ((n * 2) <= ratio) {
            n *= 2;
        }
        return (int) n;
    }
}

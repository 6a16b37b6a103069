/*
 * Runnable that calls SdkUtils.drawLayers with a list and a bitmap on another thread, then reports
 * back through shared objects. A failure is stored in error, and latch is counted down whether or
 * not it failed.
 */
package app.sdk.support;

import android.graphics.Bitmap;

import sdk.http.core.request.util.SdkUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class BitmapSaveTask implements Runnable {


    public final List list;
    public final Bitmap bitmap;
    public final AtomicReference error;
    public final CountDownLatch latch;

    public BitmapSaveTask(List list, Bitmap bitmap, AtomicReference error,
                          CountDownLatch latch) {
        this.list = list;
        this.bitmap = bitmap;
        this.error = error;
        this.latch = latch;
    }

    public void run() {
        try {
            SdkUtils.drawLayers(list, bitmap);
        } catch (Exception e) {
            error.set(e);
        } finally {
            // This sits in finally so a thread waiting on the latch is released even when drawing
            // throws. That thread should check error after await returns.
            latch.countDown();
        }
    }
}

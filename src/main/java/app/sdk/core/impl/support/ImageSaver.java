/*
 * Takes a bitmap of what the view shows, writes it to a new file in a directory under external
 * storage or the cache, and broadcasts a media scan for that file. All file work runs on the
 * caller's thread.
 */
package app.sdk.core.impl.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import sdk.http.core.request.util.SdkUtils;

/**
 * Saves what an ImageView shows as a PNG in a folder named after the app label (as
 * ScreenshotUtil does), then asks the media scanner to index the file.
 */
public class ImageSaver {

    public final Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    public File saveImage(ImageView imageView) throws IOException {
        // Captured first, so the file holds the picture as it was when save was called.
        Bitmap bitmap = getShownBitmap(imageView);

        String appName = "";
        try {
            PackageManager pm = context.getPackageManager();
            // A lookup failure is only printed, and saving continues with the default name.
            appName = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to the app cache directory when external storage is not mounted.
        String root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : context.getCacheDir().getPath();
        File dir = new File(root, appName);
        // Missing parent directories are created too; an existing directory is reused.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named by the current time in milliseconds, so saves made in different milliseconds get
        // different files.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        SdkUtils.saveBitmapToFile(bitmap, file);

        // The scan broadcast lets gallery apps list the new file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }

    /**
     * A bitmap set on the view is saved as it is; any other drawable is drawn from the view.
     */
    private static Bitmap getShownBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // A BitmapDrawable that holds no bitmap is treated like any other drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Each side is at least 1 because createBitmap rejects zero sizes; a view not yet measured
        // gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(imageView.getWidth(), 1),
                Math.max(imageView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Draws the whole view, background and padding included, not only its drawable.
        imageView.draw(new Canvas(bitmap));
        return bitmap;
    }
}

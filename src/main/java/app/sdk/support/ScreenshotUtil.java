/*
 * Captures the activity's screen into a PNG inside a folder named after the app's label, then
 * broadcasts the file so the media scanner indexes it. The folder is on external storage when that
 * is mounted and in the app's cache directory otherwise.
 */
package app.sdk.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;

public class ScreenshotUtil {
	public static void saveScreenshot(final Activity activity) throws IOException {
		PackageManager pm = activity.getPackageManager();
		String appName = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
			appName = packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Whole seconds since the epoch: 12345678 ms gives "12345.png". Two captures within the
		// same second therefore target the same file.
		String fileName = System.currentTimeMillis() / 1000 + ".png";

		StringBuilder sb = new StringBuilder();
		String rootPath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			Log.i("swl", "rootPath1 = " + rootPath);
		} else {
			rootPath = activity.getCacheDir().getPath();
			Log.i("swl", "rootPath2 = " + rootPath);
		}
		// The path is the root, then the app label, then a slash. The directories are created
		// before the file because createNewFile does not create missing parents.
		sb.append(rootPath).append("/").append(appName).append("/");

		File fileDirectory = new File(sb.toString());
		if (!fileDirectory.exists()) {
			fileDirectory.mkdirs();
		}

		File file = new File(sb.toString(), fileName);
		if (!file.exists()) {
			// Created up front; a failed capture below deletes it again.
			file.createNewFile();
		}
		Bitmap bitmap = null;
		// A failed capture is logged, its file deleted and the failure thrown, so no scan runs.
		try {
			bitmap = SdkUtils.captureScreenshot(activity);
			SdkUtils.saveBitmapToFile(bitmap, file);
		} catch (Exception e) {
			Log.e("Falcon", "Unable to take screenshot to file " + file.getAbsolutePath()
							+ " of activity " + activity.getClass().getName(), e);
			file.delete();
			throw new IOException("Unable to take screenshot", e);
		} finally {
			// Recycled in finally so the bitmap's pixel memory is released whether saving
			// succeeded or threw.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		Log.d("Falcon", TextBuilder.of("Screenshot captured to ").append(file.getAbsolutePath()).toString());

		Uri fileUri = Uri.fromFile(file);
		// Sent only after a successful save, so the scanner is never pointed at a deleted file.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
		activity.sendBroadcast(intent);
	}
}

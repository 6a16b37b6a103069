/*
 * Reads device identifiers and manifest meta-data, caching each identifier in a public static
 * field so later calls skip the system lookup. getDeviceCode combines the Android ID, the serial
 * and DeviceFingerprint into one MD5 string. getOaid falls back from an optional helper class to
 * the oaid field, and then to getDeviceId.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mellarel.sdk.base.RGameLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sdk.http.core.request.util.SdkUtils;

public class DeviceInfo {

	/**
	 * 获取android id
	 */
	public static String androidId;

	/**
	 * A null result is not cached, so the next call queries Settings again.
	 */
	public static String getAndroidId(final Context context) {
		if (null != androidId) {
			return androidId;
		}
		androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		return androidId;
	}

	/**
	 * 获取设备物理ID
	 */
	public static String deviceId;

	public static String getDeviceId(final Context context) {
		if(null != deviceId){
			RGameLog.i("getDeviceId:" + deviceId);
			return deviceId;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// If this throws, for example a SecurityException without the phone-state permission,
			// deviceId stays null and the lookup is retried on the next call.
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		RGameLog.i("getDeviceId:" + deviceId);
		return deviceId;
	}

	/**
	 * 由androidId、序列号(serial number)等组合成的MD5字符串
	 */
	public static String serialNumber;
	public static String deviceCode;

	public static String getDeviceCode(final Context context) {
		if(null != deviceCode){
			return deviceCode;
		}
		StringBuilder codeBuilder = new StringBuilder();
		codeBuilder.append(getAndroidId(context));
		// A caller may set serialNumber beforehand to replace Build.SERIAL. A null part is
		// appended as the text "null", so the hash is still computed.
		if(null == serialNumber){
			serialNumber = Build.SERIAL;
		}
		codeBuilder.append(serialNumber);
		codeBuilder.append(DeviceFingerprint.get(context));
		
		deviceCode = SdkUtils.md5(codeBuilder.toString());
		return deviceCode;
	}

	public static boolean oaidEnabled = true;
	public static String oaid;

	public static String getOaid(final Context context) {
		if(oaidEnabled){
			try {
				// Loaded by name so the helper stays optional; if the class or method is absent,
				// control falls through below. The reflected result is returned even when null,
				// and it is not stored in oaid.
				Class<?> oaidHelperClass = context.getClassLoader().loadClass("com.mellarel.sdk.oaid.OaidHelper");
				Method getOaid = oaidHelperClass.getMethod("getOaid");
				String result = (String)getOaid.invoke(null);
				RGameLog.i("getOaid:" + result);
				return result;
			} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		if(null != oaid && oaid.trim().length() != 0){
			RGameLog.i("getOaid:" + oaid);
			return oaid;
		}
		return getDeviceId(context);
	}

	public static boolean getMetaBoolean(Context context, String name) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != appInfo) {
			Bundle bundle = appInfo.metaData;
			try {
				// A missing key gives false, but a missing meta-data bundle throws here, and the
				// method then returns true.
				return bundle.getBoolean(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public static int getMetaInt(Context context, String name) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(),
					PackageManager.GET_META_DATA);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != appInfo && null != appInfo.metaData) {
			Bundle bundle = appInfo.metaData;
			return bundle.getInt(name);
		}
		return 0;
	}

	public static int dpToPx(final Context context, final float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half up: at density 1.5, 3dp gives 4.5 + 0.5 = 5 pixels.
		return (int) (dpValue * scale + 0.5f);
	}
}

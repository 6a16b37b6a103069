/*
 * Static helpers shared by the SDK: resource lookup by name, null-tolerant JSON accessors,
 * SharedPreferences storage, a saved-login list kept as a JSON array in a file, HTTP cache-header
 * parsing, expansion-file discovery and a screenshot that draws every visible window into one
 * bitmap. The resource helpers read the static appContext and resPackageName, so those must be
 * assigned before any lookup. Saving a login runs saveLoginCredentials, then readLoginList, then
 * updateSavedLogin, then writeLoginList, which merges the entries of other sub ids back in before
 * rewriting the file. The screenshot path reads window-manager fields by reflection through
 * getFieldValueSafe, reorders the windows, and then paints them with drawLayers on the UI thread.
 */
package sdk.http.core.request.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.model.LoginInfo;
import com.mellarel.sdk.external.util.UnableToTakeScreenshotException;

import sdk.game.core.base.model.DeviceInfo;
import app.sdk.support.BitmapSaveTask;
import app.sdk.support.LoginInfoComparator;
import app.sdk.support.ViewWindowInfo;
import app.sdk.toast.ToastRunnable;
import app.util.EditorCompat;
import app.util.FileUtil;

import app.net.http.client.NetworkResponse;
import sdk.http.core.request.ResponseCache;
import sdk.http.core.storage.ObbFileSet;
import vendor.http.client.impl.date.HttpDateParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.copy.apache.http.cookie.DateParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {
    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Encrypts the UTF-8 bytes of text, using the raw bytes of key as the AES key with the
     * provider's default transformation for "AES". Empty or null text, or any failure, returns
     * null; a key whose byte length is not 16, 24 or 32 makes init throw, which is caught here.
     */
    public static String aesEncrypt(String text, String key) {
        byte[] encrypted;
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            encrypted = null;
        }
        if (encrypted != null) {
            // URL_SAFE without NO_WRAP breaks the output every 76 characters and ends it with a
            // newline; the trims and replacements join it into a single line.
            return Base64.encodeToString(encrypted, Base64.URL_SAFE).trim().replaceAll("\n", "").replaceAll(" ", "");
        }
        return null;
    }

    /**
     * Context used by every resource lookup below; while it is null those calls throw
     * NullPointerException.
     */
    public static Context appContext;

    /**
     * Package searched by getIdentifier, so resource names resolve against this package rather
     * than the caller's.
     */
    public static String resPackageName;

    /**
     * One Toast shared by showToast, so a new message replaces the text of the toast on screen
     * instead of queuing another one.
     */
    public static Toast toast;

    /**
     * Volatile, so a value written on one thread is seen by reads on other threads.
     */
    public static volatile boolean initialized;

    /**
     * Takes type before name, the reverse of getResourceId. Like every lookup here, it returns 0
     * when no resource matches.
     */
    public static int getResourceIdOfType(String type, String name) {
        return appContext.getResources().getIdentifier(name, type, resPackageName);
    }

    public static int getResourceId(String name, String type) {
        return appContext.getResources().getIdentifier(name, type, resPackageName);
    }

    public static int getIdResource(String name) {
        return getResourceId(name, "id");
    }

    public static int getDrawableResource(String name) {
        return getResourceId(name, "drawable");
    }


    public static int getColorResource(String name) {
        return getResourceId(name, "color");
    }

    /**
     * A missing name gives id 0, and getString(0) throws Resources.NotFoundException instead of
     * returning a default.
     */
    public static String getStringResource(String name) {
        return appContext.getString(getResourceId(name, "string"));
    }

    /**
     * Returns "" for a null object, an empty key, an absent key, or when getString throws.
     */
    public static String getJsonString(JSONObject json, String key) {
        if (hasKey(json, key)) {
            try {
                return json.getString(key);
            } catch (JSONException unused) {
            }
        }
        return "";
    }

    /**
     * Parses an HTTP date header into epoch milliseconds; an unparseable value gives 0, which
     * parseCacheHeaders treats as no date.
     */
    public static long parseDateMillis(String dateValue) {
        try {
            return HttpDateParser.parse(dateValue).getTime();
        } catch (DateParseException unused) {
            return 0;
        }
    }

    /**
     * A 15-character id keeps its first and last four digits around 7 stars. An 18-character id
     * keeps its first four and last four characters (the last may be X or x) around 10 stars, so
     * "110105199001011234" becomes "1101**********1234". Any other length gives "". Input that
     * fails the pattern comes back unchanged, and null throws.
     */
    public static String maskIdCard(String idCard) {
        String masked = "";
        if (idCard.length() == 15) {
            masked = idCard.replaceAll("(\\d{4})\\d{7}(\\d{4})", "$1*******$2");
        }
        return idCard.length() == 18 ? idCard.replaceAll("(\\d{4})\\d{10}(\\d{3}[\\dXx])", "$1**********$2") : masked;
    }

    /**
     * Null or empty text gives null, but malformed text gives an empty object, so callers can tell
     * missing input from bad input.
     */
    public static JSONObject parseJsonObject(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException unused) {
                return new JSONObject();
            }
        } else {
            return null;
        }
    }

    /**
     * One step of a multiplicative hash: combineHash(1, "a") is 1*37 + 97 = 134. Null adds 0, and
     * overflow wraps silently.
     */
    public static int combineHash(int hash, Object value) {
        return (hash * 37) + (value != null ? value.hashCode() : 0);
    }

    /**
     * Must run on a thread with a Looper. The first context passed is the one the shared toast
     * keeps; later calls only change its text. Gravity is set again on every call, and the toast
     * is shown again.
     */
    public static void showToast(Context context, String message) {
        Toast current = toast;
        if (current == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            current.setText(message);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Null or empty messages are ignored. The toast is shown through a fresh ToastRunnable, not
     * the shared field, and runs inline on the main thread or is posted to the main looper
     * otherwise.
     */
    public static void showToastOnMainThread(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            Runnable runnable = new ToastRunnable(context, message, Toast.LENGTH_SHORT);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }

    /**
     * The runtime type of defaultValue picks the typed getter, and the result has the same type. A
     * null default or an unsupported type returns null without reading. A key stored with a
     * different type makes SharedPreferences throw ClassCastException. It reads the same file that
     * saveValue writes.
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("rg_sdk_data", Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else {
            if (defaultValue instanceof Boolean) {
                return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sharedPreferences.getFloat(key, (Float) defaultValue);
            } else {
                if (defaultValue instanceof Long) {
                    return sharedPreferences.getLong(key, (Long) defaultValue);
                }
                return null;
            }
        }
    }


    /**
     * Writes to a different preferences file than getValue and saveValue use, so these flags are
     * not visible through getValue. commit() writes synchronously on the calling thread.
     */
    public static void saveBoolean(Context context, String key,
                                   boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("baizesdk.xml", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Shares its file with getPrefString, and commits synchronously like saveBoolean.
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("zongsisdk.xml", Context.MODE_PRIVATE)
                .edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A null value is skipped, so an existing entry is kept rather than removed. An unsupported
     * type is stored as its toString(), which getValue can read back only with a String default.
     */
    public static void saveValue(Context context, String key, Object value) {
        if (value == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("rg_sdk_data", Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        // The edit is finished through EditorCompat.applyEditor, while saveBoolean and saveString
        // call commit.
        EditorCompat.applyEditor(editor);
    }

    /**
     * Reads the file saveString writes; a missing key gives "".
     */
    public static String getPrefString(Context context,
                                       String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "zongsisdk.xml", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Searches the object's class and then each superclass, stopping before Object. The first
     * declared field with that name wins, so a subclass field hides a superclass field of the same
     * name. setAccessible lets private fields be read. A null object throws NullPointerException;
     * a field found nowhere throws NoSuchFieldException.
     */
    public static Object getFieldValue(String fieldName, Object object)
            throws NoSuchFieldException, IllegalAccessException {
        for (Class clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (fieldName.equals(field.getName())) {
                    field.setAccessible(true);
                    return field.get(object);
                }
            }
        }
        throw new NoSuchFieldException("Field " + fieldName
                + " not found for class " + object.getClass());
    }

    /** Replaces every character except the last one with '*'. */
    public static String maskAllButLast(String text) {
        // "abcd" becomes "***d", a single character comes back unchanged, and null or empty gives
        // "".
        if (!TextUtils.isEmpty(text)) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length - 1; i++) {
                chars[i] = '*';
            }
            return String.valueOf(chars);
        }
        return "";
    }

    /**
     * Never returns null: a missing key or a value that is not an array gives a new empty array.
     */
    public static JSONArray getJsonArray(JSONObject object, String key) {
        JSONArray array;
        array = new JSONArray();
        if (hasKey(object, key)) {
            try {
                array = object.getJSONArray(key);
            } catch (JSONException e) {
            }
        }
        return array;
    }

    /**
     * Like getJsonArray, a missing key or a non-object value gives an empty object, never null.
     */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject value;
        JSONObject empty = new JSONObject();
        if (hasKey(json, key)) {
            try {
                value = json.getJSONObject(key);
            } catch (JSONException unused) {
                return empty;
            }
        } else {
            return empty;
        }
        return value;
    }

    /**
     * Returns 0 when the key is missing or the value cannot be read as an int, so a stored 0 and a
     * missing key look the same.
     */
    public static int getJsonInt(JSONObject json, String key) {
        if (hasKey(json, key)) {
            try {
                return json.getInt(key);
            } catch (JSONException e) {
            }
        }
        return 0;
    }

    /**
     * Returns false for a missing key or a non-boolean value.
     */
    public static boolean getJsonBoolean(JSONObject json, String key) {
        if (hasKey(json, key)) {
            try {
                return json.getBoolean(key);
            } catch (JSONException e) {
            }
        }
        return false;
    }

    /**
     * Common guard for the JSON getters: a null object or an empty key counts as absent without
     * touching the object.
     */
    public static boolean hasKey(JSONObject json, String key) {
        return json != null && !TextUtils.isEmpty(key) && json.has(key);
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null.
     */
    public static boolean objectsEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes, or null for empty input or
     * any failure.
     */
    public static String md5(String text) {
        if (!TextUtils.isEmpty(text)) {
            byte[] bytes;
            try {
                bytes = text.getBytes("UTF-8");
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    StringBuffer stringBuffer = new StringBuffer();
                    for (byte b : digest.digest(bytes)) {
                        // Each byte emits its high nibble and then its low nibble, so leading
                        // zeros survive: byte 0x0a gives "0a", not "a".
                        stringBuffer.append(Integer.toHexString((b & 0xf0) >>> 4));
                        stringBuffer.append(Integer.toHexString(b & 0x0f));
                    }
                    return stringBuffer.toString().toLowerCase();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Delegates to the RCSDK singleton.
     */
    public static Map<String, Object> buildHttpHeaders() {
        return RCSDK.getInstance().buildHttpHeaders();
    }

    /** Collects the existing main and patch expansion files of this package. */
    public static ObbFileSet openObbFiles(Context context, int mainVersion, int patchVersion) throws IOException {
        // Expansion files are looked up under <external storage>/Android/obb/<package>.
        String packageName = context.getPackageName();
        Vector<String> paths = new Vector<>();
        // "mounted" is the value of Environment.MEDIA_MOUNTED. If storage is not mounted or the
        // folder is missing, no paths are collected and openFileSet returns null.
        if (Environment.getExternalStorageState().equals("mounted")) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            File obbDir = new File(externalStorageDirectory.toString() + "/Android/obb/" + packageName);
            if (obbDir.exists()) {
                if (mainVersion > 0) {
                    // With mainVersion 3 and package com.example.game, the path is
                    // .../Android/obb/com.example.game/main.3.com.example.game.obb. A version of 0
                    // or less skips that file, and a path that is not a regular file is dropped.
                    String mainPath = obbDir + File.separator + "main." + mainVersion + "." + packageName + ".obb";
                    if (new File(mainPath).isFile()) {
                        paths.add(mainPath);
                    }
                }
                if (patchVersion > 0) {
                    String patchPath = obbDir + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
                    if (new File(patchPath).isFile()) {
                        paths.add(patchPath);
                    }
                }
            }
        }
        String[] pathArray = new String[paths.size()];
        paths.toArray(pathArray);
        // The main file, when present, is added first, so it becomes the file the ObbFileSet is
        // created with and the patch is added to it.
        return openFileSet(pathArray);
    }

    /**
     * The first path creates the set and the others are added to it; an empty array returns null
     * rather than an empty set.
     */
    public static ObbFileSet openFileSet(String[] paths) throws IOException {
        ObbFileSet fileSet = null;
        for (String path : paths) {
            if (fileSet == null) {
                fileSet = new ObbFileSet(path);
            } else {
                fileSet.addFile(path);
            }
        }
        return fileSet;
    }

    /**
     * Only public methods, including inherited ones, are found through getMethod. Either both
     * arrays are non-null or both are null; a mixed pair returns null without trying. Any failure
     * is logged and returns null, so null also means a void method or an error.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            if (parameterTypes != null && args != null) {
                return target.getClass().getMethod(methodName, parameterTypes).invoke(target, args);
            }
            if (parameterTypes == null && args == null) {
                return target.getClass().getMethod(methodName).invoke(target);
            }
        } catch (Exception e) {
            RGameLog.e(e.getMessage());
        }
        return null;
    }

    /**
     * Copies the DeviceInfo fields into the map under request parameter names, replacing existing
     * keys. sdk_ver is a fixed constant rather than a value from info.
     */
    public static void fillDeviceParams(DeviceInfo info, Map<String, Object> map) {
        map.put("gid", info.gid);
        map.put("sub_gid", info.subGid);
        map.put("opr_cid", info.oprCid);
        map.put("adv_cid", info.advCid);
        map.put("pkg_id", info.pkgId);
        map.put("model_type", info.modelType);
        map.put("device_code", info.deviceCode);
        map.put("device_uniq", info.deviceUniq);
        map.put("mac", info.mac);
        map.put("resolution", info.resolution);
        map.put("os_ver", info.osVer);
        map.put("sdk_ver", "a3.0.1");
        map.put("game_ver", info.gameVer);
        map.put("uuid", info.uuid);
        map.put("wifi_name", info.wifiName);
        map.put("net", info.net);
        map.put("os", info.os);
    }

    /**
     * Context is not read. Returns the account list, not the phone list, for subId (a null subId
     * returns all), or null when the file cannot be read.
     */
    public static List<LoginInfo> loadLoginList(Context context, String subId) {
        return readLoginList(subId, true);
    }

    /**
     * Records an account login, not a phone login.
     */
    public static void saveLoginRecord(Context context, String username, String password, String subId) {
        saveLoginCredentials(context, username, password, subId, false);
    }

    /**
     * Sets the auto-login and first-login flags, stores login type "2" for phone or "1" for
     * account with the latest credentials, and then updates the matching list file. A failure
     * while updating the list is logged and swallowed, so the preference writes still stand.
     */
    public static void saveLoginCredentials(Context context, String username, String password, String subId, boolean isPhoneLogin) {
        saveBoolean(context, "kkkkt_auto_login", true);
        saveBoolean(context, "kkkkt_first_login", true);
        if (isPhoneLogin) {
            saveString(context, "kkkkt_login_type", "2");
            saveString(context, "kkkkt_phone", username);
            saveString(context, "kkkkt_phone_pwd", password);
            try {
                List<LoginInfo> list = readLoginList(subId, false);
                if (list == null) {
                    list = new ArrayList<>();
                }
                updateSavedLogin(context, username, password, subId, list, false);
            } catch (Exception e) {
                Log.e("TAG", "账号和密码储存失败");
            }
        } else {
            saveString(context, "kkkkt_login_type", "1");
            saveString(context, "kkkkt_account", username);
            saveString(context, "kkkkt_password", password);
            try {
                List<LoginInfo> list = loadLoginList(context, subId);
                if (list == null) {
                    list = new ArrayList<>();
                }
                updateSavedLogin(context, username, password, subId, list, true);
            } catch (Exception e) {
                Log.e("TAG", "账号和密码储存失败");
            }
        }
    }

    /**
     * An empty list writes only the new entry. Otherwise, entries with other usernames are kept.
     * The matching entry gets the new password in the caller's list but is left out here, because
     * writeLoginList appends a fresh entry for username with the current time. A repeat login
     * therefore keeps one copy and makes it the newest.
     */
    public static void updateSavedLogin(Context context, String username, String password, String subId,
                                        List<LoginInfo> list, boolean isAccountList) {
        if (list.size() == 0) {
            writeLoginList(username, password, subId, list, isAccountList);
            return;
        }
        ArrayList otherLogins = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            if (!username.equals(list.get(i).getU())) {
                otherLogins.add(list.get(i));
            } else {
                list.get(i).setP(password);
            }
        }
        writeLoginList(username, password, subId, otherLogins, isAccountList);
    }

    /**
     * A null return means FileUtil could not read the file, and an empty string parses to an empty
     * list. Entries are kept when subId is null or equals the entry's subId. An entry missing
     * name, subId or time throws JSONException, which stops parsing; the entries collected so far
     * are still returned, sorted by LoginInfoComparator.
     */
    public static List readLoginList(String subId, boolean isAccountList) {
        String fileName;
        if (isAccountList) {
            fileName = "/ddddw.txt";
        } else {
            fileName = "/ddddw_phone.txt";
        }
        List list = new ArrayList();
        String data = FileUtil.readSdFile(fileName);
        if (data == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                LoginInfo loginInfo = new LoginInfo();
                JSONObject entry = (JSONObject) array.get(i);
                String name = entry.getString("name");
                String password = entry.optString("password");
                String entrySubId = entry.getString("subId");
                long time = entry.getLong("time");
                if (subId == null || subId.equals(entrySubId)) {
                    loginInfo.setU(name);
                    loginInfo.setP(password);
                    loginInfo.setTime(time);
                    loginInfo.setSubId(entrySubId);
                    list.add(loginInfo);
                }
            }
            Collections.sort(list, new LoginInfoComparator());
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            Collections.sort(list, new LoginInfoComparator());
            return list;
        }
    }

    /** Removes entry index from the shown list and the file; other sub games' entries stay in the file only. */
    public static void removeLoginAt(List shown, String subId, int index, boolean isAccountList) {
        JSONArray array;
        String fileName;
        // A negative index does nothing, while an index past the end makes remove throw. The
        // caller's list loses the entry. The file is then rewritten as the remaining shown entries
        // plus the file's entries for other sub ids, which needs subId to be non-null whenever the
        // file has entries.
        if (index >= 0) {
            shown.remove(index);
            List list = new ArrayList(shown);
            if (isAccountList) {
                fileName = "/ddddw.txt";
            } else {
                fileName = "/ddddw_phone.txt";
            }
            String data = FileUtil.readSdFile(fileName);
            if (!TextUtils.isEmpty(data)) {
                try {
                    array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        LoginInfo loginInfo = new LoginInfo();
                        JSONObject entry = (JSONObject) array.get(i);
                        String name = entry.getString("name");
                        String password = entry.optString("password");
                        String entrySubId = entry.getString("subId");
                        long time = entry.getLong("time");
                        if (!subId.equals(entrySubId)) {
                            loginInfo.setU(name);
                            loginInfo.setP(password);
                            loginInfo.setTime(time);
                            loginInfo.setSubId(entrySubId);
                            list.add(loginInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Keys are written in a different order than in writeLoginList; readers look values up
            // by key, so the order does not matter.
            JSONArray saved = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject entry = new JSONObject();
                try {
                    entry.put("name", ((LoginInfo) list.get(i)).getU());
                    entry.put("password", ((LoginInfo) list.get(i)).getP());
                    entry.put("time", ((LoginInfo) list.get(i)).getTime());
                    entry.put("subId", ((LoginInfo) list.get(i)).getSubId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                saved.put(entry);
            }
            // An empty or unreadable file leaves only the shown entries. If parsing stops at a bad
            // entry, only the other-sub entries read before it are written back.
            FileUtil.writeSdFile(saved.toString(), fileName);
        }
    }

    /**
     * The list passed in is extended in place with the file's other-sub entries and the new entry,
     * so the caller sees those additions. The new entry is stamped with the current time, which
     * makes it the newest.
     */
    public static void writeLoginList(String account, String password, String subId, List list, boolean isAccountList) {
        String fileName;
        if (isAccountList) {
            fileName = "/ddddw.txt";
        } else {
            fileName = "/ddddw_phone.txt";
        }
        String data = FileUtil.readSdFile(fileName);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    LoginInfo info = new LoginInfo();
                    JSONObject obj = (JSONObject) array.get(i);
                    String name = obj.getString("name");
                    String entryPassword = obj.optString("password");
                    String entrySubId = obj.getString("subId");
                    long time = obj.getLong("time");
                    if (!subId.equals(entrySubId)) {
                        info.setU(name);
                        info.setP(entryPassword);
                        info.setTime(time);
                        info.setSubId(entrySubId);
                        list.add(info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LoginInfo info = new LoginInfo();
        info.setU(account);
        info.setP(password);
        info.setSubId(subId);
        info.setTime(new Date().getTime());
        list.add(info);
        JSONArray arr = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", ((LoginInfo) list.get(i)).getU());
                obj.put("password", ((LoginInfo) list.get(i)).getP());
                obj.put("subId", ((LoginInfo) list.get(i)).getSubId());
                obj.put("time", ((LoginInfo) list.get(i)).getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arr.put(obj);
        }
        FileUtil.writeSdFile(arr.toString(), fileName);
    }

    /**
     * Builds a cache entry from the response headers; returns null when the
     * response must not be cached.
     */
    public static ResponseCache.Entry parseCacheHeaders(NetworkResponse response) {
        // The time is read once, so the soft and hard expiry below share the same base.
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        String serverDateHeader = headers.get("Date");
        long serverDate;
        if (serverDateHeader != null) {
            serverDate = parseDateMillis(serverDateHeader);
        } else {
            serverDate = 0L;
        }
        String cacheControl = headers.get("Cache-Control");
        boolean mustRevalidate = false;
        long maxAge = 0L;
        long staleWhileRevalidate = 0L;
        boolean hasCacheControl = false;
        if (cacheControl != null) {
            hasCacheControl = true;
            String[] tokens = cacheControl.split(",");
            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i].trim();
                // no-cache or no-store makes the response uncacheable at once, even if max-age
                // came earlier in the header.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                }
                // 8 is the length of "max-age="; a malformed number leaves maxAge at its earlier
                // value, 0 by default.
                if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                    }
                } else if (token.startsWith("stale-while-revalidate=")) {
                    try {
                        // 23 is the length of "stale-while-revalidate=".
                        staleWhileRevalidate = Long.parseLong(token.substring(23));
                    } catch (Exception e) {
                    }
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }
        String expiresHeader = headers.get("Expires");
        long serverExpires;
        if (expiresHeader != null) {
            serverExpires = parseDateMillis(expiresHeader);
        } else {
            serverExpires = 0L;
        }
        String lastModifiedHeader = headers.get("Last-Modified");
        long lastModified = lastModifiedHeader != null ? parseDateMillis(lastModifiedHeader) : 0L;
        String etag = headers.get("ETag");
        long softExpire;
        long finalExpire;
        // Cache-Control wins over Expires. With max-age=60 and stale-while-revalidate=30 at time
        // T, softTtl is T+60000 and ttl is T+90000; with must-revalidate both are T+60000. A
        // Cache-Control header without max-age gives softTtl = now, meaning the entry is stale at
        // once.
        if (hasCacheControl) {
            softExpire = now + maxAge * 1000L;
            if (!mustRevalidate) {
                finalExpire = staleWhileRevalidate * 1000L + softExpire;
            } else {
                finalExpire = softExpire;
            }
        } else if (serverDate > 0L && serverExpires >= serverDate) {
            finalExpire = serverExpires - serverDate + now;
            softExpire = finalExpire;
        } else {
            softExpire = 0L;
            finalExpire = softExpire;
        }
        ResponseCache.Entry entry = new ResponseCache.Entry();
        entry.data = response.data;
        entry.etag = etag;
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        // The entry keeps the response's own header map object.
        entry.responseHeaders = headers;
        return entry;
    }

    /** Returns the charset from the Content-Type header, or the given default. */
    public static String getCharset(Map<String, String> headers, String defaultCharset) {
        // "text/html; charset=utf-8" gives "utf-8". The media type before the first ';' is
        // skipped. Parameter names are compared case-sensitively, and the value is returned
        // exactly as written, including any quotes.
        String s = headers.get("Content-Type");
        if (s != null) {
            String[] parts = s.split(";");
            for (int i = 1; i < parts.length; i++) {
                String[] pair = parts[i].trim().split("=");
                if (pair.length == 2) {
                    if (pair[0].equals("charset")) {
                        return pair[1];
                    }
                }
            }
        }

        return defaultCharset;
    }

    /**
     * PNG is lossless, so the quality argument of 100 is ignored. The stream is closed in finally
     * even when compress throws.
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file)
            throws IOException {
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Capture a view screenshot of an Activity.
     *
     * @param activity Activity to take screenshot (cannot be null)
     * @return Bitmap the actual screenshot; an exception is thrown if nothing can be captured
     */
    public static Bitmap captureScreenshot(Activity activity) throws InterruptedException {
        // The window manager's private global holder is read by field name: mWindowManager on API
        // 16 and lower, mGlobal on later versions. Any missing field surfaces as
        // UnableToTakeScreenshotException through getFieldValueSafe.
        Object mGlobal;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            mGlobal = getFieldValueSafe("mWindowManager", activity.getWindowManager());
        } else {
            mGlobal = getFieldValueSafe("mGlobal", activity.getWindowManager());
        }

        Object mViews = getFieldValueSafe("mRoots", mGlobal);
        Object mParams = getFieldValueSafe("mParams", mGlobal);

        Object[] views;
        WindowManager.LayoutParams[] layoutParams;
        // From KitKat on, the roots and params fields are Lists; before that they are arrays. In
        // both cases the i-th root matches the i-th params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            views = ((List) mViews).toArray();
            List<WindowManager.LayoutParams> paramsList =
                    (List<WindowManager.LayoutParams>) mParams;
            layoutParams = paramsList
                    .toArray(new WindowManager.LayoutParams[paramsList.size()]);
        } else {
            views = (Object[]) mViews;
            layoutParams = (WindowManager.LayoutParams[]) mParams;
        }

        List<ViewWindowInfo> windowViews = new ArrayList<>();

        for (int i = 0; i < views.length; i++) {
            // Each root's mView is the top view of its window. Null roots and windows that are not
            // shown are skipped, so the collected list can be empty.
            View view = (View) getFieldValueSafe("mView", views[i]);
            if (view == null) {
                Log.e("Falcon", "null View stored as root " +
                        "in Global window manager, skipping");
                continue;
            }
            if (view.isShown()) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The rect holds the window's screen position and size, so later steps can place
                // the windows relative to each other.
                Rect rect = new Rect(location[0], location[1],
                        location[0] + view.getWidth(),
                        location[1] + view.getHeight());
                windowViews.add(new ViewWindowInfo(view, rect, layoutParams[i]));
            }
        }

        // The empty case falls through to the check below, which throws.
        if (windowViews.isEmpty()) {
            windowViews = Collections.emptyList();
        } else {
            // Get top-left point coordinates
            int minY = Integer.MAX_VALUE;
            int minX = Integer.MAX_VALUE;
            for (ViewWindowInfo info : windowViews) {
                if (info.rect.top < minY) {
                    minY = info.rect.top;
                }
                if (info.rect.left < minX) {
                    minX = info.rect.left;
                }
            }

            // Adjust each view's status bar offset
            // so views are in drawn in the correct place
            for (ViewWindowInfo info : windowViews) {
                // Shifting by the smallest left and top moves the group to the origin; windows at
                // top 63 and 200 end up at 0 and 137, so the area above the topmost window is left
                // out of the bitmap.
                info.rect.offset(-minX, -minY);
            }

            // Move each dialog's owning activity window right before it
            if (windowViews.size() > 1) {
                // For each TYPE_APPLICATION window, such as a dialog, the TYPE_BASE_APPLICATION
                // window with the same token is moved in front of it, so the owner is painted
                // first and the dialog over it. The dialog is then at viewIdx+1 and is visited
                // again, but no owner remains after it. A null token stops the whole reordering.
                for (int viewIdx = 0; viewIdx < windowViews.size() - 1; viewIdx++) {
                    ViewWindowInfo windowInfo = windowViews.get(viewIdx);
                    if (windowInfo.params.type == WindowManager.LayoutParams.TYPE_APPLICATION) {
                        if (windowInfo.getWindowToken() == null) {
                            break;
                        }

                        for (int ownerIdx = viewIdx + 1; ownerIdx < windowViews.size(); ownerIdx++) {
                            ViewWindowInfo checkWindowInfo = windowViews.get(ownerIdx);
                            if (checkWindowInfo.params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION &&
                                    checkWindowInfo.getWindowToken() == windowInfo.getWindowToken()) {
                                windowViews.remove(checkWindowInfo);
                                windowViews.add(viewIdx, checkWindowInfo);
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (windowViews.isEmpty()) {
            throw new UnableToTakeScreenshotException("Unable to capture any view data in " + activity);
        }

        // Combine all view rects into a bitmap
        int maxWidth = Integer.MIN_VALUE;
        int maxHeight = Integer.MIN_VALUE;

        for (ViewWindowInfo window : windowViews) {
            if (window.rect.right > maxWidth) {
                maxWidth = window.rect.right;
            }
            if (window.rect.bottom > maxHeight) {
                maxHeight = window.rect.bottom;
            }
        }

        // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 capture takes about 8.3 MB.
        Bitmap result = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        // Views are drawn on the UI thread. On the main thread they are drawn here directly. From
        // any other thread, BitmapSaveTask is posted and the caller blocks on the latch; a failure
        // inside the task is returned through the AtomicReference and rethrown here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            drawLayers(windowViews, result);
        } else {
            // alloc heavier objects only if necessary
            AtomicReference<Exception> exception = new AtomicReference<>();
            CountDownLatch latch = new CountDownLatch(1);

            activity.runOnUiThread(new BitmapSaveTask(windowViews, result, exception, latch));
            latch.await();
            Exception exceptionFinal = exception.get();
            if (exceptionFinal != null) {
                throw new UnableToTakeScreenshotException(exceptionFinal);
            }
        }

        return result;
    }

    /**
     * Windows are painted in list order, so later ones cover earlier ones. A window with
     * FLAG_DIM_BEHIND first darkens everything painted so far with black at its dimAmount; for
     * example, 0.6 gives alpha 153. Each view is then drawn on a fresh Canvas translated to its
     * rect.
     */
    public static void drawLayers(List<ViewWindowInfo> windowViews, Bitmap result) {
        for (final ViewWindowInfo info : windowViews) {
            if ((ViewWindowInfo.getParams(info).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                Canvas canvas = new Canvas(result);
                int alpha = (int) (ViewWindowInfo.getParams(info).dimAmount * 255.0F);
                canvas.drawARGB(alpha, 0, 0, 0);
            }

            Canvas canvas = new Canvas(result);
            canvas.translate(info.rect.left, info.rect.top);
            info.view.draw(canvas);
        }
    }


    /**
     * Turns any reflection failure, including a null object, into UnableToTakeScreenshotException.
     * That exception must be unchecked, because captureScreenshot throws it without declaring it.
     */
    public static Object getFieldValueSafe(String fieldName, Object object) {
        try {
            return getFieldValue(fieldName, object);
        } catch (Exception e) {
            throw new UnableToTakeScreenshotException(e);
        }
    }
}

/*
 * Calls into MellaRelSDK only by reflection, so this class has no compile-time dependency on it.
 * Each helper fetches the singleton through the static getInstance and then invokes a public
 * method on it. Any failure along the way is logged and turns into a null result, not an
 * exception.
 */
package com.mellarel.sdk.base;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 调用 Sdk 对应方法
 */

public class SDKInvoker {


    /**
     * This reaches MellaRelSDK by reflection only. It returns null if the class or either method is
     * missing, or if the result is not a Map.
     */
    public static Map<String, Object> getSdkConfigMap() {

        Object sdk = invokeStaticMethod("com.mellarel.sdk.MellaRelSDK","getInstance",null,null);
        Object result = invokeMethod(sdk, "getConfigMap", null, null);
        if (result instanceof Map) {
            return (Map) result;
        }
        return null;
    }

    public static void doSetPackageId(String packageName) {
        // Failures, including a missing singleton, are only logged, and the caller gets no signal.
        Object sdk = invokeStaticMethod("com.mellarel.sdk.MellaRelSDK","getInstance",null,null);
        invokeMethod(sdk, "setPackageId",
                new Class<?>[] {String.class}, new Object[] {packageName});
    }

    public static void doSdkLogout(Activity activity) {
        Object sdk = invokeStaticMethod("com.mellarel.sdk.MellaRelSDK","getInstance",null, null);
        invokeMethod(sdk, "logout",
                new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    /**
     * classTypes and objects must both be given or both be null. A mixed pair matches neither
     * branch and returns null without calling anything. getMethod finds only public methods,
     * including inherited ones.
     */
    public static Object invokeStaticMethod(String className, String methodName,
                                            Class<?>[] classTypes, Object[] objects) {
        try {
            Class<?> cls = Class.forName(className);
            if (classTypes != null && objects != null) {
                Method method = cls.getMethod(methodName, classTypes);
                return method.invoke(null, objects);
            } else if (classTypes == null && objects == null) {
                Method method = cls.getMethod(methodName);
                return method.invoke(null);
            }
        } catch (Exception e) {
            RGameLog.e(e.getMessage());
        }
        return null;
    }

    public static Object invokeMethod(Object obj, String methodName, Class<?>[] classTypes,
                                      Object[] objects) {
        try {
            // A null obj makes getClass throw NullPointerException, which the catch turns into a
            // logged null. Chaining after a failed getInstance therefore just yields null.
            if (classTypes != null && objects != null) {
                Method method = obj.getClass().getMethod(methodName, classTypes);
                return method.invoke(obj, objects);
            } else if (classTypes == null && objects == null) {
                Method method = obj.getClass().getMethod(methodName);
                return method.invoke(obj);
            }
        } catch (Exception e) {
            RGameLog.e(e.getMessage());
        }
        return null;
    }

}

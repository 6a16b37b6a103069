/*
 * Runtime permission helper kept as one shared instance. requestPermission merges the caller's
 * list with extraPermissions, stores the callback in mPermissionsResult and either answers at once
 * or asks the system with request code 100; the hosting Activity must forward its
 * onRequestPermissionsResult to this instance for the answer to reach the callback. A denial then
 * shows a dialog leading to app settings, or calls forbidPermissions when showSystemSetting is
 * false.
 */
package com.mellarel.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils{

    public static PermissionsUtils permissionsUtils;
    /**
     * Creates the instance on first call and returns the same one afterwards, so extraPermissions,
     * the stored callback and the dialog are shared by every caller.
     */
    public static PermissionsUtils getInstance(){
        if(permissionsUtils == null){
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**请求权限状态码*/
    public final int mRequestCode = 100;
    /**附加申请的权限*/
    public String[] extraPermissions = {};
    /**全局权限回调变量*/
    public IPermissionsResult mPermissionsResult;
    /**true为弹出授权弹窗,false为不弹窗*/
    public static boolean showSystemSetting = true;//是否支持显示系统设置权限设置窗口跳转
    /** 系统权限设置弹窗 */
    public AlertDialog mPermissionDialog;


    /**
     * Concatenates without removing duplicates: ["A"] and ["B","C"] give ["A","B","C"]; with the
     * default empty extraPermissions it returns a new array equal to arr. A null array throws
     * NullPointerException.
     */
    private String[] insert(String[] arr, String[] add) {
        // copy of original array
        int aLen = arr.length;
        int bLen = add.length;
        String[] sum = new String[aLen + bLen];
        for (int i = 0; i < aLen; i++) {
            sum[i] = arr[i];
        }
        for (int j = aLen; j < sum.length; j++) {
            sum[j] = add[j - aLen];
        }
        return sum;
    }

    /**
     * 申请权限回调
     */
    public interface IPermissionsResult {
        void passPermissions();//同意授权
        void forbidPermissions();//拒绝授权
    }

    /**
     * 首先调用这个方法申请权限
     * @param permissions 要申请的权限
     */
    public void requestPermission(Activity activity, String[] permissions, IPermissionsResult iPermissionsResult){
        // Each call replaces the stored callback, so only the latest request's callback gets the
        // result.
        permissions = insert(permissions,extraPermissions);
        mPermissionsResult = iPermissionsResult;
        // Below API 23 permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            iPermissionsResult.passPermissions();
            return;
        }

        List<String> needRequestPermissionList = new ArrayList<>();
        for (int i = 0;i < permissions.length;i++) {
            if (ContextCompat.checkSelfPermission(activity,
                    permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(permissions[i]);
            }
        }
        if (needRequestPermissionList.size()>0){
            // The missing list only decides whether to ask; the whole merged array is sent in the
            // request.
            ActivityCompat.requestPermissions(activity, permissions, mRequestCode);
        }else {
            iPermissionsResult.passPermissions();
        }
    }

    /**
     * 查看是否缺少权限
     */
    public static boolean lacksPermission(Context context, String permission) {
        Log.d("baize","permission: " + permission);
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED ;
    }

    /**
     * 检查是否存在一个不取权限
     */
    public boolean lacksPermissions(Context context, String[] permissions) {
        // Stops at the first missing permission; an empty array returns false.
        for(String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 申请权限回调
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored; mPermissionsResult must have been set by an
        // earlier requestPermission.
        if(mRequestCode == requestCode){
            // An empty grantResults, as when the request is interrupted, counts as denied.
            boolean hasPermissionDenied = grantResults.length == 0;
            // A single denied entry marks the whole request denied, e.g. two granted and one
            // denied takes the denial path.
            for (int i = 0;i < grantResults.length;i++){
                if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                    hasPermissionDenied = true;
                }
            }
            //如果有权限被拒绝
            if(hasPermissionDenied){
                // forbidPermissions is then left to the dialog's deny button; the allow button
                // finishes the activity without calling either callback.
                if (showSystemSetting){
                    showSystemPermissionsSettingDialog(activity);
                }else{
                    mPermissionsResult.forbidPermissions();
                }
            }else{
                mPermissionsResult.passPermissions();
            }
        }
    }

    /**
     * 权限被拒绝时的展示对话框
     */
    public void showSystemPermissionsSettingDialog(final Activity activity) {
        final String packageName = activity.getPackageName();
        // Built once and reused until a button nulls it, so its listeners keep the activity and
        // package name from the call that built it.
        if (mPermissionDialog == null){
            mPermissionDialog = new AlertDialog.Builder(activity)
                    .setMessage("点击【允许】前往设置，手动授予权限。\n\n若不开启，游戏将无法正常运行。")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                            Uri packageURI = Uri.parse("package:" + packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            activity.finish();
                            mPermissionsResult.forbidPermissions();
                        }
                    }).create();
        }
        mPermissionDialog.show();
        // Applied after show, it still blocks back presses and outside taps, so only the two
        // buttons close the dialog.
        mPermissionDialog.setCancelable(false);

    }

    /**
     * 关闭系统权限设置弹窗
     */
    private void cancelPermissionDialog(){
        // Nulling the field makes the next show build a fresh dialog bound to the current
        // activity.
        if (mPermissionDialog != null){
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }
}

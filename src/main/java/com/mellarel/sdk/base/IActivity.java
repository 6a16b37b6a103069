/*
 * Lifecycle hooks a plugin can implement to follow a host Activity's lifecycle.
 */
package com.mellarel.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IActivity {

    public void onCreate(Activity activity);
    
    public void onStart(Activity activity);
    
    public void onStop(Activity activity);
    
    public void onDestroy(Activity activity);
    
    public void onPause(Activity activity);

    public void onResume(Activity activity);
    
    /**
     * These four callbacks take no Activity argument, unlike the other seven.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    
    public void onConfigurationChanged(Configuration newConfig);
    
    public void onNewIntent(Intent newIntent);
    
    public void onRestart(Activity activity);
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}

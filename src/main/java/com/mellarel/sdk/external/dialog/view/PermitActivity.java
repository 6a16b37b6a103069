/*
 * Runs the first-start sequence. onCreate sets the SDK's resource context and shows the agreement
 * dialog. Acceptance leads to the permission request with its explanation strip, and a grant
 * starts MainActivity. Every exit path closes the strip and finishes this activity.
 */
package com.mellarel.sdk.external.dialog.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.utils.PermissionsUtils;

import sdk.dialog.permit.PermitAgreementCallback;
import sdk.http.core.request.util.SdkUtils;
import sdk.dialog.permit.PermitDialog;

/**
 * Launcher. Shows the user agreement; once agreed, asks the permissions the game needs while a
 * PermitDialog explains them, then starts the game. Refusing the agreement closes the app.
 */
public class PermitActivity extends Activity {

    /**
     * All three are requested together in one call from onAgreementAccepted.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public UserPersonAgreementDialog agreementDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK's resource lookups need these before RCSDK.init sets them.
        SdkUtils.appContext = getApplicationContext();
        SdkUtils.resPackageName = getPackageName();
        agreementDialog = new UserPersonAgreementDialog(this, new PermitAgreementCallback(this));
        agreementDialog.show();
    }

    public void onAgreementAccepted() {
        // The strip is shown before the system prompt, so both are on screen together.
        new PermitDialog(this).show();
        PermissionsUtils.getInstance().requestPermission(this, PERMISSIONS, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissions() {
                PermitDialog.dismiss();
                startGame();
            }

            @Override
            public void forbidPermissions() {
                PermitDialog.dismiss();
                // When permissions are refused, the activity ends here without starting the game.
                finish();
            }
        });
    }

    public void onAgreementRefused() {
        finish();
    }

    public void startGame() {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes this launcher off the back stack, so pressing back in the game does not
        // return to the agreement.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The popup is static: it must not outlive the activity it was shown over.
        PermitDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to PermissionsUtils, the helper that made the request in
        // onAgreementAccepted.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}

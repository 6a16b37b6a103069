/*
 * Builds a dialog with no title and a transparent background from a named layout. It is locked so
 * that back and outside taps do nothing, and it sends the two button presses to the listener after
 * closing itself.
 */
package com.mellarel.sdk.external.dialog.view;

import sdk.http.core.request.util.SdkUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * The user agreement and privacy notice shown at first start. It cannot be cancelled: the player
 * agrees or refuses, and the answer goes to the AgreementListener.
 */
public class UserPersonAgreementDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the player's answer.
     */
    public interface AgreementListener {
        void onAgree();

        void onRefuse();
    }

    public final AgreementListener listener;
    public Button agreeButton, refuseButton;

    public UserPersonAgreementDialog(Context context, AgreementListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SdkUtils.getResourceIdOfType("layout", "ddddw_dialog_user_agreement"));
        // The transparent window background lets only the layout's own drawing show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        agreeButton = findViewById(SdkUtils.getResourceIdOfType("id", "ddddw_agreement_agree"));
        refuseButton = findViewById(SdkUtils.getResourceIdOfType("id", "ddddw_agreement_refuse"));
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog before the listener is called, so the dialog is already
        // going away when the listener starts the next step or finishes the activity.
        dismiss();
        if (v == agreeButton) {
            listener.onAgree();
        } else if (v == refuseButton) {
            listener.onRefuse();
        }
    }
}

package sdk.dialog.permit;

import com.mellarel.sdk.external.dialog.view.PermitActivity;
import com.mellarel.sdk.external.dialog.view.UserPersonAgreementDialog;

/**
 * Hands the player's answer to the agreement on to the permit activity.
 */
public class PermitAgreementCallback implements UserPersonAgreementDialog.AgreementListener {
    public final PermitActivity activity;
    public PermitAgreementCallback(PermitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAgree() {
        activity.onAgreementAccepted();
    }

    @Override
    public void onRefuse() {
        activity.onAgreementRefused();
    }

}

package sdk.dialog.permit;

import com.mellarel.sdk.external.dialog.view.PermitActivity;
import com.mellarel.sdk.external.dialog.view.UserPersonAgreementDialog;

/**
 * Keeps the permit activity passed in. It declares no listener methods of its own.
 */
public class PermitAgreementCallback implements UserPersonAgreementDialog.AgreementListener {
    public final PermitActivity activity;
    public PermitAgreementCallback(PermitActivity activity) {
        this.activity = activity;
    }

}

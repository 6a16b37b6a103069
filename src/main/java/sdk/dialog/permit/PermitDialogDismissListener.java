/*
 * Clears the static PermitDialog.popup reference when its popup window is dismissed.
 */
package sdk.dialog.permit;

import android.widget.PopupWindow;

public class PermitDialogDismissListener implements PopupWindow.OnDismissListener {
    public PermitDialogDismissListener(PermitDialog permitDialog) {
    }

    @Override
    public void onDismiss() {
        PermitDialog.popup = null;
    }
}

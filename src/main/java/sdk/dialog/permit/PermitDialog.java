/*
 * Keeps the strip in a static PopupWindow so that show and the static dismiss reach the same popup
 * from anywhere. show does nothing while a popup is held.
 */
package sdk.dialog.permit;

import sdk.http.core.request.util.SdkUtils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A strip at the top of the screen that tells why each permission is asked, shown while the
 * system permission prompt is up. Only one is shown at a time, held in the static popup.
 */
public class PermitDialog {

    public static PopupWindow popup;

    public final Activity activity;

    public PermitDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (popup != null) {
            return;
        }
        // Inflated without a parent; the popup itself sets full width and content height.
        View view = LayoutInflater.from(activity).inflate(SdkUtils.getResourceIdOfType("layout", "ddddw_popup_permit"), null);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOnDismissListener(new PermitDialogDismissListener(this));
        // Anchored on the activity's decor view at the top, with no offset.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    public static void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }
}

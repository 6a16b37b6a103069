/*
 * Fixed grouping of a view, its rectangle, and the window layout params it belongs to. The window
 * token is read from those params.
 */
package app.sdk.support;

import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

public class ViewWindowInfo {
    public final View view;
    public final Rect rect;
    public final WindowManager.LayoutParams params;

    public ViewWindowInfo(View view, Rect rect, WindowManager.LayoutParams params) {
        this.view = view;
        this.rect = rect;
        this.params = params;
    }

    /**
     * Static form of reading info.params directly. A null info throws NullPointerException.
     */
    public static WindowManager.LayoutParams getParams(ViewWindowInfo info) {
        return info.params;
    }

    public IBinder getWindowToken() {
        // Returns whatever token the params carry, which is null if it was never set.
        return this.params.token;
    }
}

/*
 * When run, shows a toast with the stored context, text and duration. This lets a toast be posted
 * to a thread with a Looper, such as the main thread.
 */
package app.sdk.toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final Context context;
    public final String message;
    public final int duration;

    public ToastRunnable(Context context, String message, int duration) {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    public void run() {
        // duration goes straight to Toast, which expects Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(context, message, duration).show();
    }
}

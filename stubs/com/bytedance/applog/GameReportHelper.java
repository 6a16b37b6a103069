// Stand-in for GameReportHelper of the ByteDance analytics package com.bytedance.applog.
// Nothing is sent: each game event is logged under the tag "AppLog" with its parameters.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        report("register", "method=" + method + ", is_success=" + isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        report("log_in", "method=" + method + ", is_success=" + isSuccess);
    }

    public static void onEventUpdateLevel(int level) {
        report("update_level", "level=" + level);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId,
            int contentNumber, String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        report("purchase", "content_type=" + contentType + ", content_name=" + contentName
                + ", content_id=" + contentId + ", content_num=" + contentNumber
                + ", payment_channel=" + paymentChannel + ", currency=" + currency
                + ", is_success=" + isSuccess + ", currency_amount=" + currencyAmount);
    }

    public static void onEventCreateGameRole(String roleId) {
        report("create_gamerole", "gamerole_id=" + roleId);
    }

    private static void report(String event, String params) {
        Log.i(AppLog.TAG, "event " + event + " {" + params + "}");
    }
}

/*
 * Turns game analytics events into SDK calls. The enterGame, levelAchieved and updateRoleInfo
 * events build an RCRoleInfo from the event map and write renamed copies of its values back into
 * that map. They register the role with the SDK when it has a role id, and upload it as a custom
 * event whose outcome EventUploadListener logs. Pay, loginSuccess and registerSuccess events are
 * only logged, and other names are ignored.
 */
package app.plugin.channel;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mellarel.sdk.base.IAnalyticPlugin;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.model.RCRoleInfo;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;

import java.util.Map;

import org.json.JSONObject;

import app.sdk.core.impl.SdkDataManager;
import app.base.lang.text.TextBuilder;

public class AnalyticsPluginImpl implements IAnalyticPlugin {
    /**
     * Turns a missing key or null value into "" and anything else into its toString, so an Integer
     * level 5 becomes "5"; every value read below is therefore non-null.
     */
    public final String toSafeString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Dispatches on the event name; eventArgs may be null, in which case role events do nothing
     * further and the other events log nothing but the name.
     */
    @Override
    public void trackEvent(String eventName, Map<String, Object> eventArgs) {
        RGameLog.i("trackEvent:" + eventName);
        Log.d("ttt", "RCAnalyticPlugin trackEvent: " + eventName);

        RCSDK.getInstance().getSdkDataManager();
        // A null eventName makes this String switch throw NullPointerException; any name not
        // listed falls through without effect.
        switch (eventName) {
            case "enterGame":
            case "levelAchieved":
            case "updateRoleInfo":
                RCRoleInfo roleInfo = null;
                if (eventArgs != null) {
                    roleInfo = new RCRoleInfo();
                    String gameServerId = toSafeString(eventArgs.get("gameServerId"));
                    String gameServerName = toSafeString(eventArgs.get("gameServerName"));
                    String gameRoleId = toSafeString(eventArgs.get("gameRoleId"));
                    String gameRoleName = toSafeString(eventArgs.get("gameRoleName"));
                    String coinCount = toSafeString(eventArgs.get("coinCount"));
                    String levelCount = toSafeString(eventArgs.get("levelCount"));
                    String partName = toSafeString(eventArgs.get("part_name"));
                    String partId = toSafeString(eventArgs.get("part_id"));
                    String ce = toSafeString(eventArgs.get("ce"));
                    String ext = toSafeString(eventArgs.get("ext"));
                    String professionId = toSafeString(eventArgs.get("profession_id"));
                    String power = toSafeString(eventArgs.get("power"));
                    String sex = toSafeString(eventArgs.get("gender"));
                    String partyLeaderName = toSafeString(eventArgs.get("part_leader_name"));
                    String partyLeaderId = toSafeString(eventArgs.get("part_leader_id"));
                    String professionName = toSafeString(eventArgs.get("profession_name"));
                    String vipLevel = toSafeString(eventArgs.get("vipLevel"));
                    String gold = toSafeString(eventArgs.get("gold"));
                    // The map is written in place, so the caller must pass a mutable map; an
                    // unmodifiable one throws UnsupportedOperationException here. The original
                    // keys stay and values are copied under new names, e.g. gameRoleId "42" also
                    // appears as roleId "42", and a null ce or ext becomes "".
                    eventArgs.put("time", System.currentTimeMillis() + "");
                    eventArgs.put("ce", ce);
                    eventArgs.put("ext", ext);
                    eventArgs.put("isGuide", "0");
                    eventArgs.put("newRole", "0");
                    eventArgs.put("gameServerId", gameServerId);
                    eventArgs.put("gameServerName", gameServerName);
                    eventArgs.put("roleId", gameRoleId);
                    eventArgs.put("roleName", gameRoleName);
                    eventArgs.put("partyId", partId);
                    eventArgs.put("partyName", partName);
                    eventArgs.put("level", levelCount);
                    eventArgs.put("vip", vipLevel);
                    eventArgs.put("coin", coinCount);
                    roleInfo.setRoleId(gameRoleId);
                    roleInfo.setRoleName(gameRoleName);
                    roleInfo.setRoleLevel(levelCount);
                    roleInfo.setGameServerName(gameServerName);
                    roleInfo.setPartyId(partId);
                    roleInfo.setPartyName(partName);
                    roleInfo.setVipLevel(vipLevel);
                    roleInfo.setProfessionID(professionId);
                    roleInfo.setPower(power);
                    roleInfo.setPartyLeaderName(partyLeaderName);
                    roleInfo.setPartyLeaderID(partyLeaderId);
                    roleInfo.setProfessionName(professionName);
                    roleInfo.setGold(gold);
                    // If gender is absent or not an integer, e.g. "" from toSafeString, parseInt
                    // throws, the trace is printed and gender stays unset; the server id is
                    // already set by then because its setter runs first.
                    try {
                        roleInfo.setGameServerId(gameServerId);
                        roleInfo.setGender(Integer.parseInt(sex));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // TextUtils.isEmpty is true for both null and "", so a role without an id is
                    // not registered with the SDK but is still uploaded below.
                    if (!TextUtils.isEmpty(roleInfo.getRoleId())) {

                        RCSDK.getInstance().setRoleInfo(roleInfo);
                    }

                }


                if (roleInfo != null) {
                    if (eventName.equals("enterGame")) {
                        roleInfo.setEventType("login");
                    } else if (eventName.equals("updateRoleInfo")) {
                        roleInfo.setEventType("create");
                    } else if (eventName.equals("levelAchieved")) {
                        roleInfo.setEventType("lvup");
                    }
                    SdkDataManager dataManager = RCSDK.getInstance().getSdkDataManager();
                    // A new listener per call carries the event name so each result log names its
                    // event.
                    EventUploadListener listener = new EventUploadListener(eventName);
                    dataManager.requestHelper.uploadCustomEvent(roleInfo, listener);
                }
                break;
            // The casts below need String or null values; they sit outside the try, so a
            // non-String content_id, currency or revenue throws ClassCastException out of
            // trackEvent.
            case "pay":
                if (eventArgs != null) {
                    String orderId = (String) eventArgs.get("content_id");
                    String currency = (String) eventArgs.get("currency");
                    String revenue = (String) eventArgs.get("revenue");
                    try {
                        Double.valueOf(revenue).floatValue();
                    } catch (Exception e2) {
                    }
                    // Only logs the order fields; nothing is uploaded for a pay event.
                    RGameLog.i("logOrderInfo:" + orderId + "," + currency + "," + revenue);
                }
                break;
            // Like registerSuccess, only logs accountId, which must be a String or null for the
            // cast.
            case "loginSuccess":
                if (eventArgs != null) {

                    RGameLog.i("accountId:" + (String) eventArgs.get("accountId"));
                }
                break;
            case "registerSuccess":
                if (eventArgs != null) {

                    RGameLog.i("accountId:" + (String) eventArgs.get("accountId"));
                }
                break;

        }


    }

    /**
     * Does no setup and does not call finishCallback; exit below likewise does nothing.
     */
    @Override
    public void init(Activity activity, IPluginCallback finishCallback) {

    }

    @Override
    public void exit(Activity activity, IPluginCallback exitCallback) {
    }

    /**
     * Logs the result of one custom-event upload, tagged with the event name given at
     * construction.
     */
    public static class EventUploadListener implements INetworkListener {
        public String eventName;

        public EventUploadListener(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public void onFinished(JSONObject response) {
            // Title and body go to the logger as two separate arguments: the event name in the
            // title, the full response JSON in the body.
            StringBuilder title = TextBuilder.start("uploadCustomEvent onFinished:").append(this.eventName);
            StringBuilder builder = TextBuilder.start("msg:");
            builder.append(response.toString());
            RGameLog.i(title.toString(), builder.toString());
        }

        /**
         * Failure is logged at info level in one line holding the event name and error text.
         */
        @Override
        public void onError(String errorMsg) {
            StringBuilder builder = TextBuilder.start("uploadCustomEvent onError:");
            builder.append(this.eventName);
            builder.append(",errorMsg:");
            builder.append(errorMsg);
            RGameLog.i(builder.toString());
        }
    }
}

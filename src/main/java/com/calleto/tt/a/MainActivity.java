/*
 * Hosts an H5 game in a Tencent X5 WebView and bridges it to the mellarel SDK. onCreate sets up
 * the WebView and then starts SDK init. A successful init loads the configured game URL and a
 * splash image. The page calls back through the kt_android object to log in, log out, pay and
 * report role data. The SDK's results are pushed into the page by running ktSdk.jsLogin or
 * ktSdk.jsPay, and the activity's start, stop, pause, resume, destroy, new-intent and
 * activity-result callbacks are passed to the same SDK instance.
 */
package com.calleto.tt.a;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.base.callback.RCExitCallback;
import com.mellarel.sdk.base.callback.RCPaymentCallback;
import com.mellarel.sdk.base.callback.RCSDKCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.base.model.RCRoleInfo;
import com.mellarel.sdk.base.model.RCUserInfo;
import com.mellarel.sdk.external.RCSDK;
import com.calleto.tt.a.util.BaseActivity;
import sdk.http.core.request.util.SdkUtils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xsyq.cdsg.dw.a.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final int REQUEST_CODE_SDCARD = 1;
    private WebView webView;
    /**
     * Shared SDK singleton, set at the start of onCreate and used by the bridge, payment, exit and
     * lifecycle methods below.
     */
    private MellaRelSDK mellaRelSDKInstance;
    private static final String Game_Url ="https://h5sdk.example/index.php/enter/play/dunwangh/1860";
    /**
     * Splash image shown while the game loads. It is hidden on login success or failure and shown
     * again on logout.
     */
    private ImageView gameImg;
    boolean isFirstUpdate;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered with the SDK before initWebview triggers init, so the SDK's onCreate call
        // comes ahead of its init call.
        mellaRelSDKInstance = MellaRelSDK.getInstance();
        mellaRelSDKInstance.onCreate(this);
        setFinishOnTouchOutside(false);
        Log.d("aaaa", "onCreate: ");
        // mellaRelSDKInstance must be assigned before this call, since initWebview ends by calling
        // initSDK.
        initWebview();

    }

    private void initSDK() {
        // All login and logout results from the SDK arrive in this one callback, including those
        // started later from the page through RCJSLocal.
        mellaRelSDKInstance.init(this, new RCSDKCallback() {
            @Override
            public void onInitSuccess() {
                Log.d("aaaa", "onInitSuccess: ");
                Log.e(TAG, "onInitSuccess: " + RCSDK.getInstance().getRcInitData().getH5_url());
                // An empty configured URL only shows a toast asking the user to contact staff; the
                // loadUrl call below still runs with that value.
                if (TextUtils.isEmpty(RCSDK.getInstance().getRcInitData().getH5_url())) {
                    //为空则给出提示：请配置h5地址
                    Toast.makeText(MainActivity.this,"请联系工作人员配置参数",Toast.LENGTH_SHORT).show();
                }
                webView.loadUrl(RCSDK.getInstance().getRcInitData().getH5_url());
                String loadPicUrl = RCSDK.getInstance().getRcInitData().getLoad_pic_url();
                // Glide loads the splash picture into gameImg asynchronously, and the image stays
                // visible until a login result arrives.
                Glide.with(MainActivity.this)
                        .load(loadPicUrl)
                        .into(gameImg);
            }

            @Override
            public void onInitFail(int code, String error) {
                Log.d("aaaa", "onInitFail: error= " + error);
                Log.e(TAG, "onInitFail: ");
            }

            @Override
            public void onLoginSuccess(RCUserInfo userInfo, boolean isSwitchAccount) {
                // The call below is qualified with MainActivity.this because this anonymous
                // callback has its own onLoginSuccess with a different signature. The outer method
                // forwards the credentials to the page.
                Log.e(TAG, "onLoginSuccess: " + userInfo.toString());
                Log.e(TAG, "isSwitchAccount: " + isSwitchAccount);
                //通知h5登录
                MainActivity.this.onLoginSuccess(webView, userInfo);
                gameImg.setVisibility(View.GONE);

            }

            @Override
            public void onLoginFail(int code, String error) {
                Log.e(TAG, "onLoginFail: " + error);
                // The splash is hidden on failure as well, exposing the page behind it.
                gameImg.setVisibility(View.GONE);
            }

            @Override
            public void onLogoutSuccess() {
                Log.e(TAG, "onLogoutSuccess: ");
                gameImg.setVisibility(View.VISIBLE);
                // Reloads the game page from the init data so it starts over without a logged-in
                // user, while the splash image is shown again above it.
                webView.loadUrl(RCSDK.getInstance().getRcInitData().getH5_url());

            }

            @Override
            public void onLogoutFail(int code, String error) {
                Log.e(TAG, "onLogoutFail: " + error);
            }
        });
    }

    //登录成功的回调
    public void onLoginSuccess(WebView webView, RCUserInfo userInfo) {
        // Packs uid, uname and token into JSON. A failing put is swallowed, so the keys set before
        // it are still sent.
        JSONObject loginJson = new JSONObject();
        try {
            loginJson.put("uid", userInfo.getUid());
            loginJson.put("uname", userInfo.getUsername());
            loginJson.put("token", userInfo.getToken());
        } catch (Exception e) {
        }
        // quote turns the JSON text into a JavaScript string literal, so jsLogin receives a string
        // to parse, not an object. For example, {"uid":"7"} is passed as "{\"uid\":\"7\"}" inside
        // the call.
        exeJS(webView, "javascript:ktSdk.jsLogin(" + JSONObject.quote(loginJson.toString()) + ")");
        Log.d(TAG, "onLoginSuccess: 上传登录数据：uid=" + userInfo.getUid());

    }
    //在h5中执行js
    private void exeJS(WebView webView, String javaScript) {
        // On API 19 and above the script runs through evaluateJavascript and its result is
        // ignored. Older versions fall back to loading it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javaScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        } else {
            webView.loadUrl(javaScript);
            Log.e(TAG, "webviewloadJS: " + javaScript);
        }
    }

    private void initWebview() {
        Log.d("aaaa", "initWebview: ");
        // Inflates the layout again, so the WebView and image found below come from this
        // inflation.
        setContentView(R.layout.activity_main);
        webView = (WebView) findViewById(R.id.kkkkt_wv_game);
        gameImg = (ImageView) this.findViewById(R.id.game_iv);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient());
        // JavaScript must be on for the page to reach the kt_android bridge and for exeJS scripts
        // to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextZoom(100);//避免系统字体大小改变影响页面显示
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);
        // Makes the WebView fill its parent in both directions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other file URLs or any other origin. These
            // setters exist only from API 16, hence the version check.
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false); //禁止缩放
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        // Maps screen density to a default zoom: high, xhigh and tv get FAR, low gets CLOSE, and
        // medium and every other value get MEDIUM. For example, an xxhigh screen at 480 dpi
        // matches none of the branches and lands on MEDIUM.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        Log.e(TAG, "initWebview: densityDpi = " + densityDpi);
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        // Exposes RCJSLocal to page script as window.kt_android.
        webView.addJavascriptInterface(new RCJSLocal(), "kt_android");
        // Clears the cache, disk files included, and the history before the first load, so the
        // game URL loaded after init is fetched fresh.
        webView.clearCache(true);
        webView.clearHistory();
        // Init is requested last, once the WebView is configured, because onInitSuccess loads the
        // game URL into it.
        initSDK();

    }

    /**
     * Methods callable from page script through kt_android. None returns a value; outcomes reach
     * the page later through the SDK callbacks set up in initSDK and doPay.
     */
    public class RCJSLocal {
        @JavascriptInterface
        public void showLogin() {
            //调用SDK登陆界面
            Log.e(TAG, "showLogin: ");
            // The login outcome arrives in onLoginSuccess or onLoginFail of the callback
            // registered in initSDK.
            mellaRelSDKInstance.login(MainActivity.this);
        }

        @JavascriptInterface
        public void logout() {
            Log.e(TAG, "logout: ");
            mellaRelSDKInstance.logout(MainActivity.this);
        }

        @JavascriptInterface
        public void javaAlert(String data) {
            // Only logs the payload; nothing is returned to the page.
            Log.e(TAG, "javaAlert: json:" + data);
        }

        @JavascriptInterface
        public void doReportLog(String json) {
            Log.d(TAG, "doReportLog: 角色上报接口："+ json);
            Log.d("aaaa", "触发角色上报：doReportLogjson: " + json);
            // The report is routed by its rtype field in updateReport.
            updateReport(json);
        }


        @JavascriptInterface
        public void doGenOrder(String data) {
            // The raw order JSON is passed through unchanged; doPay parses it and echoes it back
            // on success.
            Log.e(TAG, "doGenOrder: data =" + data);
            //通知sdk生成订单
            doPay(data);
        }

    }

    /**
     * Builds an order from the page's snake_case keys and starts SDK payment. If data is not valid
     * JSON, the exception is only printed and pay still runs with an order whose fields were never
     * set.
     */
    private void doPay(String data) {
        Log.e(TAG, "doPay: data =" + data);
        RCOrderInfo orderInfo = new RCOrderInfo();
        try {
            JSONObject jsonObject = new JSONObject(data);
          orderInfo.setProductName(SdkUtils.getJsonString(jsonObject,"product_name"));
          orderInfo.setProductDesc(SdkUtils.getJsonString(jsonObject,"product_desc"));
          orderInfo.setPayMoney(SdkUtils.getJsonString(jsonObject,"pay_money"));
          orderInfo.setCpOrderId(SdkUtils.getJsonString(jsonObject,"cp_order_id"));
          orderInfo.setExtraParams(SdkUtils.getJsonString(jsonObject,"ext"));
          orderInfo.setServerName(SdkUtils.getJsonString(jsonObject,"cp_server_name"));
          orderInfo.setRoleName(SdkUtils.getJsonString(jsonObject,"role_name"));
          orderInfo.setProdectId(SdkUtils.getJsonString(jsonObject,"product_id"));
          orderInfo.setCpServerId(SdkUtils.getJsonString(jsonObject,"cp_server_id"));
          orderInfo.setRoleId(SdkUtils.getJsonString(jsonObject,"role_id"));
          orderInfo.setVipLv(SdkUtils.getJsonString(jsonObject,"vip_lv"));
          orderInfo.setLevel(SdkUtils.getJsonString(jsonObject,"level"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback captures the same data string so that success can echo it to the page.
        mellaRelSDKInstance.pay(this, orderInfo, new RCPaymentCallback() {
            @Override
            public void onCreateOrderSuccess(String cpOrderId) {
                Log.d(TAG, "onCreateOrderSuccess: ");

            }

            // On success the original order JSON, not cpOrderId, is sent to ktSdk.jsPay as a
            // quoted string. Order creation only logs and payment failure does nothing, so the
            // page hears nothing in those cases.
            @Override
            public void onPaySuccess(String cpOrderId) {
                //通知h5支付成功

                exeJS(webView, "javascript:ktSdk.jsPay(" + JSONObject.quote(data) + ")");
                Log.d(TAG, "onPaySuccess: 通知h5支付成功："+data);

            }

            @Override
            public void onPayFailed(String cpOrderId, String msg) {

            }
        });

    }

    /**
     * Dispatches a role report by its rtype field: create goes to createRole, login to
     * enterGameRole, and lvup builds a levelAchieved event here. Any other value, or data that
     * does not parse, is dropped without a log. createRole and enterGameRole parse data again
     * themselves.
     */
    private void updateReport(String data) {
        JSONObject jsonObject;
        String rtype = "";
        Map<String, Object> map = new HashMap<>();
        try {
            jsonObject = new JSONObject(data);
            Log.d("aaaa", "触发角色上报：json: " + jsonObject.toString());
            rtype = SdkUtils.getJsonString(jsonObject, "rtype");
            if ("create".equals(rtype)) {
                createRole(data);
            } else if ("login".equals(rtype)) {
                enterGameRole(data);
            } else if ("lvup".equals(rtype)) {
                // The map is filled only for lvup, with the same keys enterGameRole uses. Gender
                // stays a string here, unlike in createRole.
                map.put("gameServerId", SdkUtils.getJsonString(jsonObject,"cp_server_id"));
                map.put("gameServerName", SdkUtils.getJsonString(jsonObject,"cp_server_name"));
                map.put("gameRoleId", SdkUtils.getJsonString(jsonObject,"role_id"));
                map.put("gameRoleName", SdkUtils.getJsonString(jsonObject,"role_name"));
                map.put("levelCount", SdkUtils.getJsonString(jsonObject,"level"));
                map.put("gold", SdkUtils.getJsonString(jsonObject,"gold"));
                map.put("vipLevel", SdkUtils.getJsonString(jsonObject,"vip_lv"));
                map.put("gender", SdkUtils.getJsonString(jsonObject,"gender"));
                map.put("power", SdkUtils.getJsonString(jsonObject,"power"));
                map.put("part_name", SdkUtils.getJsonString(jsonObject,"part_name"));
                map.put("part_id", SdkUtils.getJsonString(jsonObject,"part_id"));
                map.put("part_leader_id", SdkUtils.getJsonString(jsonObject,"part_leader_id"));
                map.put("part_leader_name", SdkUtils.getJsonString(jsonObject,"part_leader_name"));
                map.put("profession_id", SdkUtils.getJsonString(jsonObject,"profession_id"));
                map.put("profession_name", SdkUtils.getJsonString(jsonObject,"profession_name"));
                mellaRelSDKInstance.trackEvent("levelAchieved", map);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Gender is read last with getInt, so a missing or non-numeric gender throws only after all
     * other fields are set. The exception is printed and the role is still reported without gender
     * having been set.
     */
    private void createRole(String data) {
        RCRoleInfo roleInfo = new RCRoleInfo();
        try {
            JSONObject jsonObject = new JSONObject(data);
           roleInfo.setGameServerId(SdkUtils.getJsonString(jsonObject,"cp_server_id"));
           roleInfo.setGameServerName(SdkUtils.getJsonString(jsonObject,"cp_server_name"));
           roleInfo.setRoleId(SdkUtils.getJsonString(jsonObject,"role_id"));
           roleInfo.setRoleName(SdkUtils.getJsonString(jsonObject,"role_name"));
           roleInfo.setRoleLevel(SdkUtils.getJsonString(jsonObject,"level"));
           roleInfo.setGold(SdkUtils.getJsonString(jsonObject,"gold"));
           roleInfo.setVipLevel(SdkUtils.getJsonString(jsonObject,"vip_lv"));
           roleInfo.setPower(SdkUtils.getJsonString(jsonObject,"power"));
           roleInfo.setPartyId(SdkUtils.getJsonString(jsonObject,"part_id"));
           roleInfo.setPartyName(SdkUtils.getJsonString(jsonObject,"part_name"));
           roleInfo.setPartyLeaderID(SdkUtils.getJsonString(jsonObject,"part_leader_id"));
           roleInfo.setPartyLeaderName(SdkUtils.getJsonString(jsonObject,"part_leader_name"));
           roleInfo.setProfessionID(SdkUtils.getJsonString(jsonObject,"profession_id"));
           roleInfo.setProfessionName(SdkUtils.getJsonString(jsonObject,"profession_name"));
           roleInfo.setGender(jsonObject.getInt("gender"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("aaaa", "创建角色接口上报：createGameRole: " + roleInfo);
        mellaRelSDKInstance.updateRoleInfo(true, roleInfo);

    }

    /**
     * trackEvent sits inside the try, so invalid JSON drops the enterGame event entirely, unlike
     * createRole, which reports regardless.
     */
    private void enterGameRole(String data) {
        Map<String, Object> loginMap = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(data);
            loginMap.put("gameServerId", SdkUtils.getJsonString(jsonObject,"cp_server_id"));
            loginMap.put("gameServerName", SdkUtils.getJsonString(jsonObject,"cp_server_name"));
            loginMap.put("gameRoleId", SdkUtils.getJsonString(jsonObject,"role_id"));
            loginMap.put("gameRoleName", SdkUtils.getJsonString(jsonObject,"role_name"));
            loginMap.put("levelCount", SdkUtils.getJsonString(jsonObject,"level"));
            loginMap.put("gold", SdkUtils.getJsonString(jsonObject,"gold"));
            loginMap.put("vipLevel", SdkUtils.getJsonString(jsonObject,"vip_lv"));
            loginMap.put("gender", SdkUtils.getJsonString(jsonObject,"gender"));
            loginMap.put("power", SdkUtils.getJsonString(jsonObject,"power"));
            loginMap.put("part_name", SdkUtils.getJsonString(jsonObject,"part_name"));
            loginMap.put("part_id", SdkUtils.getJsonString(jsonObject,"part_id"));
            loginMap.put("part_leader_id", SdkUtils.getJsonString(jsonObject,"part_leader_id"));
            loginMap.put("part_leader_name", SdkUtils.getJsonString(jsonObject,"part_leader_name"));
            loginMap.put("profession_id", SdkUtils.getJsonString(jsonObject,"profession_id"));
            loginMap.put("profession_name", SdkUtils.getJsonString(jsonObject,"profession_name"));

            mellaRelSDKInstance.trackEvent("enterGame", loginMap);

        } catch (JSONException e) {
        }

    }


    /**
     * Back presses open the SDK's exit flow in place of the default handling. A repeatCount of 0
     * keeps a held key from reopening it, and returning true consumes the press. Only
     * onExitSuccess finishes the activity; onExitFail does nothing, so the game keeps running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //调用sdk的安全退出
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mellaRelSDKInstance.exit(this, new RCExitCallback() {
                @Override
                public void onExitSuccess() {
                    finish();
                    // Ends the whole app process right after finish instead of leaving it cached.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    Log.d("tttt", "onExitSuccess: ");

                }

                @Override
                public void onExitFail(int code, String msg) {

                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle method below calls super first and then forwards to the SDK; onRestart and
     * onBackPressed only call super.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mellaRelSDKInstance.onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mellaRelSDKInstance.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mellaRelSDKInstance.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mellaRelSDKInstance.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mellaRelSDKInstance.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mellaRelSDKInstance.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mellaRelSDKInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

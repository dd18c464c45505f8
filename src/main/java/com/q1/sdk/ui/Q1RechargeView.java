/*
 * An Activity that hosts a payment web page. createIntent builds the pay URL from the order data
 * and the detected payment apps, and stores it in an extra. onCreate then hands all extras to
 * RechargeFragment. PayWebHelper supplies the Referer header, preset JavaScript variables and a
 * JsBridge that reports results through RechargeCallback. Each result path (the bridge,
 * onActivityResult, the back key) sends code 3 for success or 4 for failure or cancel to
 * CallbackRegistry, then dismisses the loading dialog and finishes.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.CallbackRegistry;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class Q1RechargeView extends Activity implements
        RechargeCallback {

    private static final String TAG = Q1RechargeView.class.getSimpleName();

    @Override
    public void onPayResult(int code, int stringResid) {
        // The RechargeCallback methods route to the same dispatchPay and finishRecharge used by
        // the activity's own result paths.
        dispatchPay(code, stringResid);
    }

    @Override
    public void onClose(boolean finishSelf) {
        finishRecharge(finishSelf);
    }

    /**
     * Reads the application label through PackageManager. On any exception, the empty string is
     * encoded instead.
     */
    private static String getAppName() {
        Context context = SdkManager.getInstance().getAppContext();
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
            SdkLog.info("Dana getAppName: " + appName);
        } catch (Exception ex) {
            SdkLog.info("Dana getAppName Exception");
            ex.printStackTrace();
        }
        // Encoded because the name goes into the pay URL's gamename query value.
        return PayWebHelper.encode(appName);
    }

    public static Intent createIntent(int serverId, String roleId, int money,
                                      String orderItem, String orderNo, String orderSign) {

        // The intent is created from SdkManager's current activity and targets this class.
        Intent intent = new Intent(SdkManager.getInstance().getActivity(),
                Q1RechargeView.class);
        // The full pay URL is stored under pufName, which is TAG plus ".puf".
        intent.putExtra(PayWebHelper.pufName, PayWebHelper.buildPayUrl(roleId, money, serverId,
                orderItem, orderNo, orderSign));

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All intent extras, including the pay URL, are passed through to the fragment.
        Fragment rechargeView = RechargeFragment.newInstance(getIntent().getExtras());
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, rechargeView, rechargeView.getTag())
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkLog.info("Q1RechargeView Dana requestCode:" + requestCode + " /resultCode:" + resultCode
                + " /data:");
        // With no data, nothing is reported and the activity stays open.
        if (data == null) {
            SdkLog.info("Q1RechargeView data is null");
            return;
        }

        Bundle extras = data.getExtras();
        // A missing pay_result gives null here, and equalsIgnoreCase(null) is false, so that case
        // falls to cancel.
        String str = extras.getString("pay_result");
        int stringResid, resultCode1;
        // "success" maps to 3 with Q1_Pay_Success, and "fail" maps to 4 with Q1_Pay_Fail. Any
        // other value maps to 4 with the platform cancel string. Matching ignores case, so
        // "SUCCESS" also counts.
        if ("success".equalsIgnoreCase(str)) {
            resultCode1 = 3;
            stringResid = ResourceIds.getStringRes("Q1_Pay_Success");
        } else if ("fail".equalsIgnoreCase(str)) {
            resultCode1 = 4;
            stringResid = ResourceIds.getStringRes("Q1_Pay_Fail");
        } else {
            resultCode1 = 4;
            stringResid = android.R.string.cancel;
        }
        dispatchPay(resultCode1, stringResid);
        finishRecharge(true);
    }

    public void dispatchPay(int code, int stringResid) {
        SdkLog.info("Q1SDK BackToPay dispatchPay");
        // The resource id is turned into text before it is dispatched.
        CallbackRegistry.getInstance().dispatchPayResponse(code, getString(stringResid));
    }

    public void finishRecharge(boolean finishSelf) {
        // The loading dialog is dismissed before the activity finishes.
        DialogManager.dismissLoading();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code, stringResid;
        // The back key reports a cancel (code 4) and closes the page. Every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            code = 4;
            stringResid = android.R.string.cancel;
            dispatchPay(code, stringResid);
            finishRecharge(true);
            return false;
        }
        return false;
    }

    static class PayWebHelper {
        static final String pufName = TAG + ".puf";

        /**
         * Picks its Referer the same way buildPayUrl picks its base: the review server first, then
         * debug, then production.
         */
        static HashMap<String, String> refererHeaders() {
            HashMap<String, String> refHeaderMap = new HashMap<String, String>();
            String referer = SdkManager.getInstance().isReviewServer() ? "https://mpay-review.example" :
                    (SdkManager.getInstance().isDebug() ?
                            "http://m.pay.test.example:800" : "https://mpay.example");
            refHeaderMap.put("Referer", referer);
            return refHeaderMap;
        }

        /**
         * Builds a javascript: URL that declares seven global variables. Each value is inserted as
         * it stands between single quotes, so page scripts read it as a string.
         */
        static String payJsScript() {
            String uuid = AccountUtils.getUuid();
            String appid = AppConfig.getAppId();
            String cpsuserid = String.valueOf(AppConfig.getRecommendUserId());
            String puid = String.valueOf(AppConfig.getPuid());
            String pid = String.valueOf(AppConfig.getPid());
            String radid = AppConfig.getRadId();
            String rsid = AppConfig.getRsId();
            StringBuilder statements = new StringBuilder();
            statements.append("javascript:");
            statements.append("var uuid=('").append(uuid).append("');");
            statements.append("var appid=('").append(appid).append("');");
            statements.append("var cpsuserid=('").append(cpsuserid).append("');");
            statements.append("var puid=('").append(puid).append("');");
            statements.append("var pid=('").append(pid).append("');");
            statements.append("var radid=('").append(radid).append("');");
            statements.append("var rsid=('").append(rsid).append("');");
            return statements.toString();
        }

        static void attachJsBridge(WebView webView, final RechargeCallback callback) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            try {
                // The lookup is made on the WebView's runtime class. Any failure is printed and
                // leaves the page without the bridge.
                Method addInterface = webView.getClass().getDeclaredMethod("addJavascriptInterface", Object.class, String.class);
                if (null != addInterface) {
                    if (!addInterface.isAccessible()) {
                        addInterface.setAccessible(true);
                    }
                    addInterface.invoke(webView, new JsBridge() {
                        @JavascriptInterface
                        @Override
                        public void close() {
                            SdkLog.info("Q1RechargeView webView close ...................................");
                            if (null != callback) {
                                callback.onPayResult(4, android.R.string.cancel);
                                callback.onClose(false);
                            }
                        }

                        @JavascriptInterface
                        @Override
                        public int uppay(String order) {
                            SdkLog.info("Q1RechargeView webView uppay ...................................");
                            if (null != callback) {
                                callback.onPayResult(3, ResourceIds.getStringRes("Q1_Pay_Success"));
                                callback.onClose(true);
                            }
                            return 1;
                        }
                    }, "android");
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        private static boolean isAlipayInstalled() {
            return hasPackage("com.eg.android.AlipayGphone");
        }

        /**
         * Scans every installed package and compares names without case. It returns false when
         * none match.
         */
        private static boolean hasPackage(String packageName) {
            boolean isInstalled = false;
            PackageManager pm = SdkManager.getInstance().getAppContext().getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                    isInstalled = true;
                    break;
                }
            }
            return isInstalled;
        }

        /**
         * Checks the package differently from hasPackage: it asks whether an activity resolves for
         * that launcher component, and one or more matches gives true.
         */
        private static boolean isWeChatInstalled() {
            PackageManager packageManager = SdkManager.getInstance().getAppContext().getPackageManager();
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            SdkLog.info("packageInstalled ResolveInfo size: " + resolveInfos.size());
            if (resolveInfos.size() > 0) {
                return true;
            }
            return false;
        }

        private static String buildPayUrl(String userId, int money,
                                          int serverId, String orderItem, String orderNo, String orderSign) {
            StringBuilder urlStringBuilder = new StringBuilder();
            String alipay = "";
            if (isAlipayInstalled()) {
                alipay = "&alipay=1";
            }
            // installed payment apps are passed right after the order signature
            String payApps = isWeChatInstalled() ? alipay + "&weixin=1" : alipay;
            String baseUrl = SdkManager.getInstance().isReviewServer() ? "https://mpay-review.example" :
                    (SdkManager.getInstance().isDebug() ?
                            "http://m.pay.test.example:800" : "https://mpay.example");
            urlStringBuilder.append(baseUrl);
            StringBuilder kvStringBuilder = new StringBuilder();
            kvStringBuilder.append("?UserID=%s");
            kvStringBuilder.append("&money=%d");
            kvStringBuilder.append("&GameID=%s");
            kvStringBuilder.append("&serverid=%d");
            kvStringBuilder.append("&OrderItem=%s");
            kvStringBuilder.append("&OrderNO=%s");
            kvStringBuilder.append("&OrderSign=%s");
            // This bare placeholder takes payApps, which carries its own leading ampersands, so an
            // empty value adds nothing to the URL.
            kvStringBuilder.append("%s");
            kvStringBuilder.append("&uuid=%s");
            kvStringBuilder.append("&pid=%s");
            kvStringBuilder.append("&os=%s");
            kvStringBuilder.append("&gamename=%s");
            // The arguments follow the placeholder order. User and order values are URL-encoded,
            // while the app id, uuid and pid are inserted as they are. A money of 600 and a
            // serverId of 12 give "&money=600" and "&serverid=12".
            String kvStr = String.format(kvStringBuilder.toString(), encode(userId), money,
                    AppConfig.getAppId(), serverId, encode(orderItem), encode(orderNo), encode(orderSign),
                    payApps, AccountUtils.getUuid(), AppConfig.getPid(), "android", getAppName());
            urlStringBuilder.append(kvStr);
            return urlStringBuilder.toString();
        }

        private static String encode(String value) {
            try {
                // String.valueOf turns a null value into the text "null", which is then sent.
                return URLEncoder.encode(String.valueOf(value), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the raw value is returned.
                return value;
            }
        }

        static void loadPayPage(WebView payPage, String url) {
            SdkLog.info("Q1RechargeView loadWithSys url:" + url);
            // The page loads with the Referer header chosen in refererHeaders.
            payPage.loadUrl(url, PayWebHelper.refererHeaders());
        }
    }
}

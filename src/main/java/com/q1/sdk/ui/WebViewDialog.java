/*
 * Runs a full-screen dialog hosting a WebView that openUrl loads, and bridges page requests to
 * native features. When a load completes or a title arrives and the page's origin matches the one
 * recorded by openUrl, a script assigning account, app and role values and the session token to
 * page variables runs in the page. An anonymous DefaultWebView subclass receives share, login,
 * mini-program, app launch, clipboard, back, refresh and close requests. Results go back by
 * calling the page functions shareSuccess and extractCash. The constructor calls initShare, which
 * configures the shared ShareClient and sets the static wxApi and the per-instance wxReady flag
 * that sharing and login depend on.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.BitmapUtils;
import com.q1.sdk.internal.IdentityPrefs;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.socialize.wxauth.WxAuthManager;
import com.q1.sdk.socialize.wxauth.listener.WxAuthListener;
import com.q1.sdk.socialize.share.ShareHelper;
import com.q1.sdk.socialize.share.SimpleShareSender;
import com.q1.sdk.socialize.share.core.ShareCallback;
import com.q1.sdk.socialize.share.core.ShareClient;
import com.q1.sdk.socialize.share.core.ShareConfig;
import com.q1.sdk.socialize.share.core.SocializeMedia;
import com.q1.sdk.socialize.share.core.model.ShareContent;
import com.q1.sdk.socialize.share.core.model.ShareImage;
import com.q1.sdk.socialize.share.core.model.ShareImageContent;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

class WebViewDialog extends BaseDialog {

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView closeButton;
    /**
     * Registered with WxAuthManager in onLogin; it forwards the authorization result JSON to the
     * page through onExtractCash.
     */
    private WxAuthListener wxAuthListener = json -> onExtractCash(json);
    private Activity activity;
    /**
     * Static, so every dialog shares one instance, and each new dialog's initShare replaces it.
     */
    private static IWXAPI wxApi;
    /**
     * Normalized origin of the last URL given to openUrl; it stays null until then, or when that
     * URL has no scheme or host, and a null value means no injection ever matches.
     */
    private String pageOrigin;

    //是否安装了微信-jar包
    private boolean wxReady = false;

    //主线程
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        // The context must be an Activity; anything else throws ClassCastException here.
        activity = (Activity) context;

        //初始化 webView
        webView = createWebView(context, getWindow().getDecorView());
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);

        //加载布局，失败时直接显示 webView
        try {
            // If inflation or any lookup fails, the bare WebView becomes the content and
            // progressBar or closeButton may stay null, which is why later code checks them before
            // use.
            View layout = LayoutInflater.from(getContext()).inflate(ResourceIds.getLayoutRes("q1_dialog_webview"), null, false);
            FrameLayout webViewContainer = layout.findViewById(ResourceIds.getIdRes("q1dialog_webview"));
            webViewContainer.addView(webView);

            progressBar = layout.findViewById(ResourceIds.getIdRes("q1dialog_web_progressbar"));
            setContentView(layout);
            closeButton = findViewById(ResourceIds.getIdRes("q1toolbar_close"));
            closeButton.setOnClickListener(v -> dismiss());
        } catch (Exception e) {
            setContentView(webView);
        }
        setCancelable(true);

        initShare();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar == null) return;
                // At 100 the bar is hidden and the page variables are injected; any lower value
                // reshows the bar if hidden and updates it.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    if (isOpenedOrigin(view)) {
                        webView.loadUrl(buildJsInjection());
                    }
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (webView == null) return;
                // Injection also runs here, so one load can run the script more than once; each
                // run simply reassigns the same variables.
                if (isOpenedOrigin(view)) {
                    webView.loadUrl(buildJsInjection());
                }
            }
        });
    }

    private boolean isOpenedOrigin(WebView view) {
        if (view == null) return false;
        // Checks the WebView's current URL, so after the page navigates to another origin the
        // variables are no longer injected.
        String origin = originOf(view.getUrl());
        return origin != null && origin.equals(pageOrigin);
    }

    private static String originOf(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return null;
        // Scheme and host are lower-cased and the port is appended as Uri.getPort returns it,
        // which is -1 when none is written; so a URL with an explicit port 443 gives a different
        // origin string from the same URL without a port.
        return scheme.toLowerCase(Locale.ROOT) + "://" + host.toLowerCase(Locale.ROOT) + ":" + uri.getPort();
    }

    private void postToMain(Runnable action) {
        if (mainHandler != null) {
            // Actions from the page bridge and share callbacks go through the main looper so the
            // dialog and WebView are touched on the main thread.
            mainHandler.post(action);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Full screen plus sticky immersive flags hide the status and navigation bars while the
        // dialog is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                // hide status bar
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void setCloseVisible(boolean closeVisible) {
        // Does nothing when the layout failed and closeButton was never set.
        if (closeButton == null) return;
        closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a javascript: URL that assigns each value to a page variable; values are read at call
     * time, so every injection uses the current prefs and token, and each is escaped before being
     * placed inside single quotes.
     */
    static String buildJsInjection() {
        return "javascript:"
                + "var uuid=('" + escapeJs(AccountUtils.getUuid()) + "');"
                + "var appid=('" + escapeJs(AppConfig.getAppId()) + "');"
                + "var puid=('" + escapeJs(AppConfig.getPuid()) + "');"
                + "var pid=('" + escapeJs(AppConfig.getPid()) + "');"
                + "var radid=('" + escapeJs(AppConfig.getRadId()) + "');"
                + "var rsid=('" + escapeJs(AppConfig.getRsId()) + "');"
                + "var rolename=('" + escapeJs(IdentityPrefs.getRecordName()) + "');"
                + "var roleid=('" + escapeJs(IdentityPrefs.getRecordId()) + "');"
                + "var q1session='" + escapeJs(AccountPrefs.getInstance().getToken()) + "'";
    }

    //转义后放入 JS 单引号字符串
    private static String escapeJs(Object value) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; for example O'Neil becomes O\'Neil, and a null value becomes the text null.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * 初始化分享配置和微信接口
     */
    private void initShare() {
        // 初始化 shareClient
        ShareConfig shareConfig = new ShareConfig.Builder(activity)
                .setShareSender(new SimpleShareSender())
                .setQqAppId(AppConfig.getQqAppId())
                .setWeixinAppId(AppConfig.getWeixinAppId())
                .setWeiboConfig(AppConfig.getWeiboAppId(), null, null)
                .build();
        // Sets the config on the ShareClient singleton, so the most recently created dialog's
        // config is the one used.
        shareClient().setConfig(shareConfig);
        try {
            //判断是否安装了jar包
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            //搞一个微信注册-微信登录授权
            wxApi = WXAPIFactory.createWXAPI(activity, AppConfig.getWeixinAppId());
            wxReady = true;
        } catch (Exception e) {
            wxReady = false;
            e.printStackTrace();
        }
    }

    void openUrl(String url) {
        SdkLog.infoWithTag("Tobin", "openUrl url: " + url);
        // The origin is recorded before loading so the progress and title callbacks of this load
        // compare against the new page.
        pageOrigin = originOf(url);
        webView.loadUrl(url);
        show();
    }

    /**
     * 创建JS注入的 webview
     *
     * @param context  上下文
     * @param rootView 根视图
     * @return 带 JS 接口的 webview
     */
    private WebView createWebView(Context context, final View rootView) {
        // Each overridden hook below handles one kind of request made from page script through
        // DefaultWebView.
        return new DefaultWebView(context) {

            @Override
            @JavascriptInterface
            protected void doClose() {
                dismiss();
            }

            @Override
            void onShare(String content) {
                //content: {"platform":"4","base64pic"："xxxxxxxxxxxxxxxxxxxxxx","title"："分享赚金币",
                // "content"："邀请好友一起玩可以赚现金","targetURL"："...","imageURL"："xxxxxxxx.jpg"}
                Log.d("Tobin", "CustomerJavaScriptObject share content: " + content);

                // Without the WeChat SDK the request ends here with a toast, shown only while the
                // activity is not finishing.
                if (!wxReady) {
                    if (activity != null && !activity.isFinishing()) {
                        Toast.makeText(activity, "微信分享JAR未导入", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                String platform = "";//0、1：分享对话框，2：weixin，3：weixinmonment，4：qq，5：qzone，6：weibo
                String base64pic = "";//base64格式图片
                String targetURL = "";//点击跳向的地址
                String title = "";//标题
                String description = "";//描述信息
                String imageURL = "";//网络图片地址
                try {
                    // Null content parses as "", which throws JSONException, and the request is
                    // dropped like any other content that is not JSON.
                    JSONObject jsonObject = new JSONObject(content != null ? content : "");
                    // A missing platform defaults to "0", which opens the share menu; for example
                    // {"platform":"3"} goes to shareWithPlatform and is sent to WEIXIN_MONMENT.
                    platform = jsonObject.optString("platform", "0");
                    base64pic = jsonObject.optString("base64pic", "");
                    targetURL = jsonObject.optString("targetURL", "");
                    title = jsonObject.optString("title");
                    description = jsonObject.optString("content");
                    imageURL = jsonObject.optString("imageURL");
                } catch (JSONException e) {
                    Log.d("Tobin", "CustomerJavaScriptObject JSONException");
                    e.printStackTrace();
                    return;
                }
                Log.d("Tobin", "CustomerJavaScriptObject share platform: " + platform);
                Log.d("Tobin", "CustomerJavaScriptObject share targetURL: " + targetURL);
                Log.d("Tobin", "CustomerJavaScriptObject share title: " + title);
                Log.d("Tobin", "CustomerJavaScriptObject share imageURL: " + imageURL);
                Log.d("Tobin", "CustomerJavaScriptObject share content: " + description);
                //platform为"0"或"1"时弹出分享框
                if ("0".equals(platform) || "1".equals(platform)) {
                    shareToTarget(base64pic, title, description, targetURL, imageURL);
                } else {
                    //指定平臺
                    shareWithPlatform(platform, base64pic, title, description, targetURL, imageURL);
                }
            }

            @Override
            void navigateBack() {
                // Posted so back handling, which may call WebView.goBack, runs on the main thread.
                postToMain(WebViewDialog.this::onBackPressed);
            }

            @Override
            void onRefresh() {
                postToMain(() -> {
                    // Guarded because the post runs later and only reloads if a WebView is still
                    // present.
                    if (webView != null) {
                        webView.reload();
                    }
                });
            }

            @Override
            void onLogin(int type) {
                //微信登录授权
                Log.e("Tobin", "CustomerJavaScriptObject login Type: " + type);
                // The request is only sent when the SDK is present, wxApi exists and WeChat is
                // installed (otherwise a toast says so). The state is
                // the current time in milliseconds. The listener below is replaced even when no
                // request is sent.
                postToMain(() -> {
                    if (!wxReady) return;
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = String.valueOf(System.currentTimeMillis());
                    if (wxApi != null) {
                        if (!wxApi.isWXAppInstalled()) {
                            Toast.makeText(activity, ResourceIds.getStringRes("bili_share_sdk_not_install_wechat"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        wxApi.sendReq(req);
                    }
                });
                WxAuthManager.getInstance().setListener(wxAuthListener);
            }

            @Override
            void onOpenWeChatApplet(String userName, String path, int type) {
                //type,1.test,0.release,2.preview;
                openWeChatApplet(userName, path, type);
            }

            @Override
            void onOpenApp(String type) {
                //type，weixin，QQ，zhifubao
                openApp(type);

            }

            @Override
            void onCopyClipData(String text) {
                SdkLog.info("copyClipData data: " + text);
                if (activity != null) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is also used as the clip label; a toast confirms the copy
                    // only when an activity is present.
                    ClipData clipData = ClipData.newPlainText(text, text);
                    clipboard.setPrimaryClip(clipData);
                    Toast.makeText(activity, "复制成功：" + text, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public void onExtractCash(JSONObject result) {
        // String.valueOf gives the JSON text of the result, and escaping keeps its content intact
        // inside the single-quoted argument; for example {"a":"b"} is passed as
        // extractCash('{"a":"b"}'), since double quotes need no escape there.
        webView.loadUrl("javascript:extractCash('" + escapeJs(result) + "')");
    }

    /**
     * 打开小程序
     *
     * @param userName 原始ID
     * @param path     新开页面的地址
     * @param type     1.test,0.release,2.preview
     */
    private void openWeChatApplet(String userName, String path, int type) {
        // Silently does nothing when the WeChat API was never created.
        if (wxApi == null) return;
        SdkLog.info("openWeChatApplet userName:" + userName + " //path:" + path + " //debug:" + type);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;   //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        // 1 selects test and 2 preview; any other value, such as 0 or 5, selects release.
        if (type == 1) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST; // 可选打开 开发版，体验版和正式版
        } else if (type == 2) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        } else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }
        wxApi.sendReq(req);
    }

    /**
     * Recognizes three type strings, each launching the launcher activity of a fixed package in a
     * new task; other types do nothing, and an app that is not installed is caught and only
     * logged.
     */
    private void openApp(String type) {
        if (activity == null) return;
        if ("weixin".equals(type)) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Needed because the launched app runs as its own task, outside the dialog's
                // activity stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("QQ".equals(type)) {
            try {
                Intent intent2 = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp2 = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
                intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setComponent(cmp2);
                activity.startActivity(intent2);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("zhifubao".equals(type)) {
            try {
                Intent intent3 = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp3 = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
                intent3.addCategory(Intent.CATEGORY_LAUNCHER);
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent3.setComponent(cmp3);
                activity.startActivity(intent3);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the share menu anchored to the WebView; createShareData builds the content once the
     * user picks a target, and only a successful share reports back to the page.
     */
    private void shareToTarget(String base64pic, String title, String description, String targetURL, String imageURL) {

        ShareHelper.create(activity, new ShareHelper.Listener() {
            @Override
            public ShareContent createShareData(ShareHelper helper, SocializeMedia target) {
                Bitmap bitmap = null;
                // A picture string is decoded only when longer than 50 characters; shorter or
                // empty ones are replaced by an empty string before decoding.
                if (!TextUtils.isEmpty(base64pic) && (base64pic.length() > 50)) {
                    bitmap = BitmapUtils.decodeBase64(base64pic);
                } else {
                    bitmap = BitmapUtils.decodeBase64("");
                }

                Log.d("Tobin", "SocializeMedia target: " + helper.getActivity() + "//" + target.toString());
                ShareImageContent Content = new ShareImageContent(title, description, targetURL);
                ShareImage shareImage = new ShareImage(bitmap);
                Content.setImage(shareImage);
                return Content;
            }

            @Override
            public void onShareStart(ShareHelper helper) {
                Log.d("Tobin", "ShareHelper helper: " + helper.getActivity());
            }

            @Override
            public void onShareComplete(ShareHelper helper, int statusCode) {
                Log.e("Tobin", "ShareHelper onShareComplete helper: " + helper.getActivity() + " code" + statusCode);
                // Only a success status calls shareSuccess in the page; failures and closing the
                // menu are just logged.
                if (statusCode == ShareCallback.ST_CODE_SUCCESS) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.loadUrl("javascript:shareSuccess()");
                            }
                        }
                    });
                }
            }

            @Override
            public void onShareClosed(ShareHelper helper) {
                Log.e("Tobin", "ShareHelper onDismiss helper: ");
            }

        }).showMenu(webView);
    }

    /**
     * Shares straight to one platform without a menu, using the picture, title, description and
     * target URL from the page.
     */
    private void shareWithPlatform(String platform, String base64pic, String title, String description, String targetURL, String imageURL) {
        //SINA,QZONE,QQ,WEIXIN_MONMENT,WEIXIN;
        Bitmap bitmap = BitmapUtils.decodeBase64(base64pic);
        // "6" to "2" map to fixed platforms and anything else falls back to WEIXIN; for example
        // "7" or "abc" shares to WEIXIN.
        SocializeMedia shareType = "6".equals(platform) ? SocializeMedia.SINA :
                "5".equals(platform) ? SocializeMedia.QZONE :
                        "4".equals(platform) ? SocializeMedia.QQ :
                                "3".equals(platform) ? SocializeMedia.WEIXIN_MONMENT :
                                        "2".equals(platform) ? SocializeMedia.WEIXIN :
                                                SocializeMedia.WEIXIN;

        ShareImageContent Content = new ShareImageContent(title, description, targetURL);
        ShareImage shareImage = new ShareImage(bitmap);
        Content.setImage(shareImage);
        // Only onSuccess informs the page; start, progress, error and cancel are only logged.
        shareClient().share(activity, shareType, Content, new ShareCallback.ShareListener() {
            @Override
            public void onStart(SocializeMedia platform) {
                SdkLog.info("shareClient.share onStart");
            }

            @Override
            public void onProgress(SocializeMedia platform, String progress) {
                SdkLog.info("shareClient.share onProgress");
            }

            @Override
            public void onSuccess(SocializeMedia platform, int statusCode) {
                SdkLog.info("shareClient.share onSuccess");
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl("javascript:shareSuccess()");
                        }
                    }
                });
            }

            @Override
            public void onError(SocializeMedia platform, int errorCode, Throwable error) {
                SdkLog.info("shareClient.share onError");
            }

            @Override
            public void onCancel(SocializeMedia platform) {
                SdkLog.info("shareClient.share onCancel");
            }
        });
    }

    /**
     * Every call returns the ShareClient singleton configured in initShare.
     */
    private static ShareClient shareClient() {
        return ShareClient.getInstance();
    }

    @Override
    public void onBackPressed() {
        // Page history is walked back first; the dialog's own back handling runs only when the
        // WebView has no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        Log.e("Tobin", "dismiss");
        super.dismiss();
    }
}

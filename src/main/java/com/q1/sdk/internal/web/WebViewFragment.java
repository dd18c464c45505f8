/*
 * Hosts a web page in a Fragment and gives it a JavaScript bridge, exposed as the global object
 * android, through which the page can close the activity, go back, reload, share images, start
 * WeChat login or mini programs, open other apps and copy text. newInstance stores the address in
 * the arguments and onCreate reads it back. onCreateView then finds the WebView, configures it,
 * loads the page with a session header, and sets up the share client and the static WeChat API.
 * Bridge calls arrive off the main thread, so work that touches the WebView is posted through
 * mainHandler. Results go back to the page by loading javascript: URLs that call shareSuccess() or
 * extractCash(...).
 */
package com.q1.sdk.internal.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.BitmapUtils;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.task.AsyncExecutor;
import com.q1.sdk.internal.task.RequestCallback;
import com.q1.sdk.internal.account.ImageDownloader;
import com.q1.sdk.internal.permission.PermissionRationale;
import com.q1.sdk.permission.Action;
import com.q1.sdk.permission.AndPermission;
import com.q1.sdk.socialize.share.ShareHelper;
import com.q1.sdk.socialize.share.SimpleShareSender;
import com.q1.sdk.socialize.share.core.ShareCallback;
import com.q1.sdk.socialize.share.core.ShareClient;
import com.q1.sdk.socialize.share.core.ShareConfig;
import com.q1.sdk.socialize.share.core.SocializeMedia;
import com.q1.sdk.socialize.share.core.model.ShareContent;
import com.q1.sdk.socialize.share.core.model.ShareImage;
import com.q1.sdk.socialize.share.core.model.ShareImageContent;
import com.q1.sdk.socialize.wxauth.WxAuthManager;
import com.q1.sdk.socialize.wxauth.listener.WxAuthListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web界面
 */
public class WebViewFragment extends Fragment {
    /**
     * activity
     */
    private Activity activity;
    /**
     * url
     */
    private String url;

    /**
     * Static, so one WeChat API instance is shared by every fragment instance. It stays null until
     * initShareSdk succeeds, and login and both mini program launches return silently while it is
     * null.
     */
    private static IWXAPI wxApi;
    /**
     * Web控件
     */
    private WebView webView;
    /**
     * Handed to WebChromeClientImpl in initWebView, which receives the value held at that moment.
     * A listener set after onCreateView doesn't change that argument, so setEventListener must be
     * called before the view is created. Cleared in onDetach.
     */
    private WebEventListener eventListener;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread the
     * JavaScript bridge calls arrive on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 将结果传给页面的extractCash方法
     *
     * @param jsonObject 结果
     */
    public void onCashExtracted(final JSONObject jsonObject) {
        // JSONObject.quote turns the whole JSON text into one JavaScript string literal, so the
        // page's extractCash receives a string it must parse itself; for example {"code":"x"}
        // becomes extractCash("{\"code\":\"x\"}"). A null object becomes the text null before
        // quoting. Reached from wxAuthListener with the WeChat auth result.
        webView.loadUrl("javascript:extractCash(" + JSONObject.quote(String.valueOf(jsonObject)) + ")");
    }


    /**
     * 跳转到主线程上运行。
     *
     * @param runnable
     */
    protected void postToMainThread(final Runnable runnable) {
        // The runnable is queued, not run inline, so the caller returns before it executes.
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    /**
     * JS调用扩展，自定的bridge
     */
    private JavascriptBridge jsInterface = new JavascriptBridge() {

        // Finishes the hosting activity, which also removes this fragment and its page.
        @Override
        @JavascriptInterface
        public void close() {
            Log.e("Rowan", "CustomerJavaScriptObject close");
            getActivity().finish();
        }

        /**
         * share.
         *
         * @param content
         */
        @Override
        @JavascriptInterface
        public void share(final String content) {
            // Expects a JSON object. Missing fields default to empty strings, and platform
            // defaults to "0". Text that is not valid JSON is logged and dropped without telling
            // the page.
            Log.d("Rowan", "CustomerJavaScriptObject share content: " + content);
            String base64pic = "";
            String targetURL = "";
            String title = "";
            String imageURL = "";
            String jsonString = "";
            String platform = "";
            try {
                JSONObject jsonObject = new JSONObject(content);
                platform = jsonObject.optString("platform", "0");
                base64pic = jsonObject.optString("base64pic", "");
                targetURL = jsonObject.optString("targetURL", "");
                title = jsonObject.optString("title");
                jsonString = jsonObject.optString("content");
                imageURL = jsonObject.optString("imageURL");
            } catch (JSONException e) {
                Log.d("Rowan", "CustomerJavaScriptObject JSONException");
                e.printStackTrace();
                return;
            }
            Log.d("Rowan", "CustomerJavaScriptObject share platform: " + platform);
            Log.d("Rowan", "CustomerJavaScriptObject share targetURL: " + targetURL);
            Log.d("Rowan", "CustomerJavaScriptObject share title: " + title);
            Log.d("Rowan", "CustomerJavaScriptObject share imageURL: " + imageURL);
            Log.d("Rowan", "CustomerJavaScriptObject share content: " + jsonString);

            // Platforms "0" and "1" open the share menu, where the user chooses a target. Any
            // other value goes straight to one target chosen in shareToPlatform; for example "4"
            // shares to WeChat moments with no menu.
            if ("0".equals(platform) || "1".equals(platform)) {
                shareViaHelper(base64pic, title, jsonString, targetURL, imageURL);
            } else {
                shareToPlatform(platform, base64pic, title, jsonString, targetURL, imageURL);
            }
        }

        // Posted because WebView navigation must run on the UI thread. The boolean from
        // handleBackPressed is discarded, so on a page with no history the call does nothing and
        // doesn't close the activity.
        @Override
        @JavascriptInterface
        public void back() {
            Log.e("Rowan", "CustomerJavaScriptObject back");
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    handleBackPressed();
                }
            });
        }

        // The reload runs on the UI thread, and the null check skips it when no view is held.
        @Override
        @JavascriptInterface
        public void refresh() {
            Log.e("Rowan", "CustomerJavaScriptObject refresh");
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.reload();
                    }
                }
            });
        }

        // Unlike share, only the image comes from the page; the title, text and link are the fixed
        // values in shareByType.
        @Override
        @JavascriptInterface
        public void shareWithType(int type, String base64pic) {
            Log.e("Rowan", "CustomerJavaScriptObject share Type: " + type + " base64pic" + base64pic);
            shareByType(type, base64pic);
        }

        // Builds a WeChat authorization request with scope snsapi_userinfo and the current time in
        // milliseconds as its state, then sends it on the UI thread. Nothing is sent when wxApi
        // was never created, and a toast is shown when WeChat isn't installed.
        @Override
        @JavascriptInterface
        public void login(int type) {
            Log.e("Rowan", "CustomerJavaScriptObject login Type: " + type);
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = String.valueOf(System.currentTimeMillis());
                    if (wxApi == null) {
                        return;
                    }
                    if (!wxApi.isWXAppInstalled()) {
                        Toast.makeText(activity, ResourceIds.getStringRes("bili_share_sdk_not_install_wechat"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    wxApi.sendReq(req);
                }
            });
            // Runs on the bridge thread right after the request is queued. It registers
            // wxAuthListener so the auth result reaches the page through onCashExtracted and
            // extractCash. It is registered even when the queued request later returns early.
            WxAuthManager.getInstance().setListener(wxAuthListener);
        }

        // Always opens the release build of the mini program named by useName.
        @Override
        @JavascriptInterface
        public void openWeChatApplet(String useName, String path) {
            SdkLog.info("openWeChatApplet useName: " + useName + " //path:" + path);
            launchMiniProgram(useName, path);
        }

        // type picks the build: 1 opens the test build, 2 the preview build, and any other value
        // the release build.
        @Override
        @JavascriptInterface
        public void openWeChatAppletV2(String useName, String path, int type) {
            SdkLog.info("openWeChatAppletV2 useName: " + useName + " //path:" + path);
            launchMiniProgramWithType(useName, path, type);

        }

        // type is matched exactly and case-sensitively in openThirdPartyApp, and unknown values
        // are ignored.
        @Override
        @JavascriptInterface
        public void openAPP(String type) {
            openThirdPartyApp(type);
        }


        // The same text serves as both the clip label and its content, and a toast echoes it.
        // Nothing happens when no activity has been attached.
        @Override
        @JavascriptInterface
        public void copyClipData(String data) {
            SdkLog.info("copyClipData data: " + data);
            if (activity != null) {
                ClipboardManager mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(data, data);
                mClipboardManager.setPrimaryClip(clip);
                String message = "复制成功：" + data;
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

        }
    };


    /**
     * 创建WebView实例
     *
     * @param url 加载的URL
     * @return WebViewFragment实例
     */
    public static WebViewFragment newInstance(String url) {
        // The address travels in the fragment arguments under the key url, which the framework
        // keeps across recreation, and onCreate reads it back from there.
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * 获取当前的WebView
     *
     * @return WebView
     */
    public WebView getWebView() {
        // Null until onCreateView has run.
        return webView;
    }

    /**
     * onCreate.
     *
     * @param savedInstanceState &nbsp;
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments built by newInstance always carry arguments; one built any other way keeps url
        // null.
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }


    /**
     * Keeps the activity for toasts, dialogs and the clipboard. The field is not cleared on
     * detach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * 分享
     *
     * @param base64image
     * @param title
     * @param content
     * @param targetURL
     * @param imageURL
     */
    private void shareViaHelper(final String base64image, final String title, final String content, final String targetURL, final String imageURL) {
        // Shows the share menu anchored on the WebView, and the helper calls createShareData once
        // the user picks a target. Only a successful share calls the page's shareSuccess(), on the
        // UI thread.
        ShareHelper.create(getActivity(), new ShareHelper.Listener() {

            @Override
            public ShareContent createShareData(ShareHelper helper, SocializeMedia type) {
                Bitmap bitmap = null;
                String base64 = "";
                // Only a non-empty string longer than 50 characters is decoded from the page's
                // data. A shorter value, such as a 40-character string, is replaced by the local
                // base64 variable before decoding.
                if (!TextUtils.isEmpty(base64image) && base64image.length() > 50) {
                    bitmap = BitmapUtils.decodeBase64(base64image);
                } else {
                    bitmap = BitmapUtils.decodeBase64(base64);
                }
                Log.d("Rowan", "SocializeMedia target: " + helper.getActivity() + "//" + type.toString());
                // The title, text and link come straight from the page, so the same content is
                // offered whichever target type the user picked.
                ShareImageContent imageContent = new ShareImageContent(title, content, targetURL);
                ShareImage shareImage = new ShareImage(bitmap);
                imageContent.setImage(shareImage);
                return imageContent;

            }

            @Override
            public void onShareStart(ShareHelper helper) {
                Log.d("Rowan", "ShareHelper helper: " + helper.getActivity());

            }

            @Override
            public void onShareComplete(ShareHelper helper, int stCode) {
                Log.e("Rowan", "ShareHelper onShareComplete helper: " + helper.getActivity() + " code" + stCode);
                // Other status codes, and closing the menu, are only logged, so the page hears
                // nothing.
                if (stCode == ShareCallback.ST_CODE_SUCCESS) {
                    postToMainThread(new Runnable() {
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
                Log.e("Rowan", "ShareHelper onDismiss helper: ");

            }
        }).showMenu(webView);

    }

    /**
     * shareToPlatform
     *
     * @param platform
     * @param base64image
     * @param title
     * @param content
     * @param targetURL
     * @param imageURL
     */
    private void shareToPlatform(String platform, String base64image, String title, String content, String targetURL, String imageURL) {
        // Decodes the page's base64 image, maps the platform code to one target, and shares
        // straight to it through the singleton client with no menu. The mapping is "5" SINA, "4"
        // WEIXIN_MONMENT, "3" WEIXIN and "2" QQ; any other value, for example "9", falls back to
        // WEIXIN. Codes "0" and "1" never arrive here because share sends them to the menu.
        Bitmap img = BitmapUtils.decodeBase64(base64image);
        SocializeMedia shareType;
        if ("5".equals(platform)) {
            shareType = SocializeMedia.SINA;
        } else if ("4".equals(platform)) {
            shareType = SocializeMedia.WEIXIN_MONMENT;
        } else if ("3".equals(platform)) {
            shareType = SocializeMedia.WEIXIN;
        } else if ("2".equals(platform)) {
            shareType = SocializeMedia.QQ;
        } else {
            shareType = SocializeMedia.WEIXIN;
        }
        ShareImageContent imageContent = new ShareImageContent(title, content, targetURL);
        ShareImage shareImage = new ShareImage(img);
        imageContent.setImage(shareImage);
        ShareCallback.ShareListener callback = new ShareCallback.ShareListener() {

            @Override
            public void onStart(SocializeMedia type) {
                SdkLog.info("shareClient.share onStart");
            }

            @Override
            public void onProgress(SocializeMedia type, String path) {
                SdkLog.info("shareClient.share onProgress");
            }

            // Only success reaches the page, by calling shareSuccess() on the UI thread; start,
            // progress, error and cancel are just logged.
            @Override
            public void onSuccess(SocializeMedia type, int stCode) {
                SdkLog.info("shareClient.share onSuccess");
                postToMainThread(new Runnable() {
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl("javascript:shareSuccess()");
                        }
                    }
                });
            }

            @Override
            public void onError(SocializeMedia type, int stCode, Throwable t) {
                SdkLog.info("shareClient.share onError");
            }

            @Override
            public void onCancel(SocializeMedia type) {
                SdkLog.info("shareClient.share onCancel");
            }
        };
        // The client is the singleton configured in initShareSdk, so this relies on onCreateView
        // having already run.
        ShareClient client = getShareClient();
        client.share(getActivity(), shareType, imageContent, callback);

    }

    /**
     * 分享
     *
     * @param type
     * @param base64image
     */
    private void shareByType(int type, String base64image) {
        // Uses the same mapping as shareToPlatform, but on integers: 5 SINA, 4 WEIXIN_MONMENT, 3
        // WEIXIN and 2 QQ; anything else, for example 0, becomes WEIXIN.
        Bitmap img = BitmapUtils.decodeBase64(base64image);
        SocializeMedia shareType;

        if (type == 5) {
            shareType = SocializeMedia.SINA;
        } else if (type == 4) {
            shareType = SocializeMedia.WEIXIN_MONMENT;
        } else if (3 == type) {
            shareType = SocializeMedia.WEIXIN;
        } else if (2 == type) {
            shareType = SocializeMedia.QQ;
        } else {
            shareType = SocializeMedia.WEIXIN;
        }

        // The title, text and link are fixed here, so only the image varies between calls.
        ShareImageContent imageContent = new ShareImageContent("合伙赚", "邀请好友下载游戏赚金币", "http://www.game.example/sy/index.html");
        ShareImage shareImage = new ShareImage(img);
        imageContent.setImage(shareImage);
        ShareCallback.ShareListener callback = new ShareCallback.ShareListener() {
            @Override
            public void onStart(SocializeMedia type) {
                SdkLog.info("shareClient.share onStart");
            }

            @Override
            public void onProgress(SocializeMedia type, String path) {
                SdkLog.info("shareClient.share onProgress");
            }

            // As on the other share paths, only success is reported to the page, through
            // shareSuccess().
            @Override
            public void onSuccess(SocializeMedia type, int stCode) {
                SdkLog.info("shareClient.share onSuccess");
                postToMainThread(new Runnable() {
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl("javascript:shareSuccess()");
                        }
                    }
                });
            }

            @Override
            public void onError(SocializeMedia type, int stCode, Throwable t) {
                SdkLog.info("shareClient.share onError");
            }

            @Override
            public void onCancel(SocializeMedia type) {
                SdkLog.info("shareClient.share onCancel");
            }
        };

        ShareClient client = getShareClient();
        client.share(getActivity(), shareType, imageContent, callback);
    }

    /**
     * initWebView
     */
    private void initWebView() {
        // Must run after webView has been found in onCreateView. The bridge is added before the
        // first load, so the initial page can already call window.android methods.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        // The page reaches jsInterface as the global object android, for example
        // android.share(jsonText) or android.back().
        webView.addJavascriptInterface(jsInterface, "android");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The background colour is made transparent and its drawable alpha set to zero, so the
        // host layout shows through until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // WebChromeClientImpl gets the current eventListener value; see that field for the call
        // order this needs.
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebChromeClientImpl(eventListener));
        webView.setOnLongClickListener(longClickListener);

        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);//关闭密码保存

        // Appends the host package to the default agent so the server can see it; for example a
        // default agent followed by ;GameSDK/com.example.game.
        final String agent = webSettings.getUserAgentString();
        if (getActivity() != null) {
            String newAgent = agent + ";GameSDK/" + getActivity().getPackageName();
            webSettings.setUserAgentString(newAgent);//修改agent
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDatabaseEnabled(false);
        webSettings.setAppCacheEnabled(false);

        webSettings.setDomStorageEnabled(true);//开启本地DOM存储

        Log.i("Rowan", "mUrl: " + url);

        // The session token from AccountPrefs is sent as the q1-passport-session header with this
        // load request.
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("q1-passport-session", AccountPrefs.getInstance().getToken());
        webView.loadUrl(url, headerMap);
    }

    /**
     * Acts only on long presses over images, consuming the event by returning true; other targets
     * return false so default handling goes on. With storage permission it asks for confirmation,
     * then downloads hitTestResult.getExtra(), the image address, on a background task. It saves
     * the bitmap to the gallery only when it is non-null, and a failed download just yields false.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                //先读取是否获取了权限
                if (AndPermission.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AsyncExecutor.submit(new Callable<Bitmap>() {
                                @Override
                                public Bitmap call() throws Exception {
                                    return ImageDownloader.download(hitTestResult.getExtra());
                                }
                            }).continueWith(new RequestCallback<Bitmap, Boolean>() {
                                @Override
                                public Boolean execute(AsyncExecutor<Bitmap> task) throws Exception {
                                    if (task.getResult() != null) {
                                        BitmapUtils.saveImageToGallery(activity, task.getResult());
                                        return true;
                                    }
                                    return false;
                                }
                            });


                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    builder.create().show();
                }else{
                    //如果没有权限，先申请
                    AndPermission.with(activity)
                            .runtime()
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .rationale(new PermissionRationale())
                            .onGranted(new Action() {
                                // Granting only logs, so the image isn't saved and the user has to
                                // long-press again.
                                @Override
                                public void onAction(Object data) {
                                    List<String> permissions = (List<String>) data;
                                    SdkLog.info("requestPermissionStorage onAction:" + permissions);
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(Object data) {
                                    List<String> permissions = (List<String>) data;
                                    // A toast appears only when the permission was denied
                                    // permanently; an ordinary denial is just logged.
                                    if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                                        SdkLog.info("requestPermissionStorage hasAlwaysDeniedPermission onDenied:" + permissions);
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "没有权限，无法保存图片到相册", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    SdkLog.info("requestPermissionStorage onDenied:" + permissions);
                                }
                            }).start();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 获取webView
     *
     * @param inflater           &nbsp;
     * @param container          &nbsp;
     * @param savedInstanceState &nbsp;
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout and view are looked up by name in the host package at runtime, so the host
        // app must contain a layout named q1_fragment_web holding a WebView with id wv_content.
        // initShareSdk must run here before any share, because it configures the shared client.
        int resId = getResources().getIdentifier("q1_fragment_web", "layout", getActivity().getPackageName());
        View view = inflater.inflate(resId, container, false);

        int webId = getResources().getIdentifier("wv_content", "id", getActivity().getPackageName());
        webView = view.findViewById(webId);

        initWebView();

        initShareSdk();

        return view;
    }

    /**
     * Configures the singleton share client with the app ids from AppConfig, giving Weibo only its
     * app id and leaving its other two settings null.
     */
    private void initShareSdk() {
        ShareConfig config = new ShareConfig.Builder(getActivity()) //
                .setShareSender(new SimpleShareSender()) //
                .setQqAppId(AppConfig.getQqAppId()) //
                .setWeixinAppId(AppConfig.getWeixinAppId()) //
                .setWeiboConfig(AppConfig.getWeiboAppId(), null, null).build();
        getShareClient().setConfig(config);

        // Class.forName checks that the WeChat SDK class exists before WXAPIFactory is touched.
        // When it doesn't, the exception is printed and wxApi keeps its previous value, which is
        // null on first use.
        try {
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            wxApi = WXAPIFactory.createWXAPI(getActivity(), AppConfig.getWeixinAppId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * wxAuthListener
     */
    private WxAuthListener wxAuthListener = new WxAuthListener() {
        // Forwards the WeChat auth result to the page through onCashExtracted, which calls
        // extractCash. The login bridge call registers it.
        @Override
        public void onAuthCode(JSONObject result) {

            WebViewFragment.this.onCashExtracted(result);
        }
    };


    private void launchMiniProgram(String useName, String path) {
        // Does nothing when wxApi is null, and the target is always the release build.
        if (wxApi == null) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = useName; // 填小程序原始id
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
        wxApi.sendReq(req);
    }

    /**
     * @param useName
     * @param path
     * @param type
     */
    private void launchMiniProgramWithType(String useName, String path, int type) {
        // Sends nothing when wxApi is null or when registerApp with the WeChat id from AppConfig
        // returns false; neither case is reported to the page.
        if (wxApi != null) {
            if (wxApi.registerApp(AppConfig.getWeixinAppId())) {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = useName; // 填小程序原始id
                req.path = path;
                // 可选打开 开发版，体验版和正式版
                if (type == 1) {
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
                } else if (type == 2) {
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
                } else {
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                }
                wxApi.sendReq(req);
            }
        }
    }

    /**
     * 打开三方app，没有安装则返回
     *
     * @param type type of app
     */
    private void openThirdPartyApp(String type) {
        // Each branch starts a fixed launcher activity in a fixed package as a new task. If that
        // app is missing, the ActivityNotFoundException is printed and nothing else happens.
        // Values other than weixin, QQ and zhifubao are ignored.
        if ("weixin".equals(type)) {
            //打开微信
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("QQ".equals(type)) {
            //打开QQ
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName componentName = new ComponentName("com.tencent.mobileqq",
                        "com.tencent.mobileqq.activity.SplashActivity");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("zhifubao".equals(type)) {
            //打开支付宝
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName componentName = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Gives static access to the process-wide ShareClient singleton, so the config set in
     * initShareSdk applies to every caller.
     */
    public static ShareClient getShareClient() {
        return ShareClient.getInstance();
    }

    /**
     * 设置页面事件的监听
     *
     * @param listener &nbsp;
     */
    public void setEventListener(WebEventListener listener) {
        // Call this before the view is created; see eventListener.
        eventListener = listener;
    }

    /**
     * onDetach
     */
    @Override
    public void onDetach() {
        // Drops the listener so this fragment no longer refers to the host through that field.
        super.onDetach();
        eventListener = null;
    }

    /**
     * onBackPressed.
     *
     * @return &nbsp;
     */
    public boolean handleBackPressed() {
        // Returns true when the WebView had history and went back. Otherwise it returns false so
        // the host can handle back itself, for example by finishing the activity. Needs the view
        // created in onCreateView.
        Log.e("Rowan", "onBackPressed canGoBack:" + webView.canGoBack());
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * WebEventListener
     */
    public interface WebEventListener {

        /**
         * Title回调
         *
         * @param title WebView的标题
         */
        void onTitleReceived(String title);

        /**
         * 进度回调
         *
         * @param newProgress 新的进度
         */
        void onProgressChanged(int newProgress);

    }
}

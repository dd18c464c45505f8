/*
 * Hosts a payment web page in a Fragment. onCreate reads the page URL from the arguments bundle.
 * onAttach makes the host activity the result listener when it implements RechargeCallback.
 * onViewCreated configures the WebView, shows the loading dialog, attaches the JS bridge and loads
 * the page. When progress reaches 100, the loading dialog is hidden and the payment script is
 * injected. A window close from the page reports onClose(true) to the listener.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;

public class RechargeFragment extends Fragment {

    private String url;
    private WebView webView;
    protected Activity activity;
    /**
     * Set in onAttach only when the activity implements RechargeCallback and cleared in onDetach,
     * so each use checks it for null.
     */
    private RechargeCallback listener;

    /**
     * The arguments should hold the URL under PayWebHelper.pufName; without them url stays null.
     */
    static Fragment newInstance(Bundle args) {
        RechargeFragment rechargeFragment = new RechargeFragment();
        rechargeFragment.setArguments(args);
        return rechargeFragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments(getArguments());
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (activity instanceof RechargeCallback) {
            this.listener = (RechargeCallback) activity;
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Returns whether a bundle was present. A bundle that lacks the key still returns true and
     * leaves url null.
     */
    private boolean loadArguments(Bundle args) {
        if (args != null) {
            url = args.getString(Q1RechargeView.PayWebHelper.pufName);
            SdkLog.infoWithTag("aq", "Q1RechargeSys url: " + url);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.getLayoutRes("q1_activity_recharge_view_sys"), container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(ResourceIds.getIdRes("webView1"));
        WebSettings setting = webView.getSettings();
        setting.setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        AccountUtils.configureWebView(webView);
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);

        webView.setWebChromeClient(new SdkWebChromeClient() {
            @Override public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                if (null != listener) listener.onClose(true);
            }

            // Loading ends only at 100 percent. The payment script is injected then and again on
            // each title received, so it can run more than once per page.
            @Override public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    DialogManager.dismissLoading();
                    webView.loadUrl(Q1RechargeView.PayWebHelper.payJsScript());
                }
            }

            @Override public void onReceivedTitle(WebView view, String title) {
                webView.loadUrl(Q1RechargeView.PayWebHelper.payJsScript());
            }
        });
        webView.setWebViewClient(new SdkWebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SdkLog.infoWithTag("Q1Recharge", "url:" + url);
                boolean httpUrl = url.startsWith("http://") || url.startsWith("https://");
                if (httpUrl) {
                    view.loadUrl(url, Q1RechargeView.PayWebHelper.refererHeaders());
                } else {
                    // non-http schemes are handed to an installed app
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The intent starts only if the activity is still set and some app can handle
                    // it. A failing start is caught and printed.
                    try {
                        if (RechargeFragment.this.activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override public void onPageFinished(WebView view, String url) {
            }
        });
        try {
            webView.getSettings().setDomStorageEnabled(true);
            // The loading message appears before the bridge is attached and the page loads;
            // onProgressChanged dismisses it at 100.
            DialogManager.showLoadingMessage(ResourceIds.getStringRes("Q1_Loading"));
            // The bridge gets the listener value as it is now. onAttach has already run at this
            // point, so the value is set when the activity implements RechargeCallback.
            Q1RechargeView.PayWebHelper.attachJsBridge(webView, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (webView != null) {
            Q1RechargeView.PayWebHelper.loadPayPage(webView, url);
        }
    }
}

/*
 * A WebView base class that enables JavaScript, keeps same-host http(s) links in the view and
 * sends every other link to an outside activity. It also exposes a JsBridge named "android" whose
 * calls forward to abstract hooks that subclasses implement. Setup runs inside the constructor, so
 * the clients and the bridge are installed before a subclass constructor body runs. Bridge
 * registration uses a reflected addJavascriptInterface handle, cached in a static field shared by
 * all instances.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.q1.sdk.internal.AccountUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract class DefaultWebView extends WebView {

	protected Context context;

	/**
	 * Looked up on the first bridge injection and reused by every later instance.
	 */
	static Method addJavascriptInterfaceMethod;

	DefaultWebView(Context context) {
		super(context);
		this.context = context;
		setupWebView(context);
	}

	private void setupWebView(Context context) {
		AccountUtils.configureWebView(this);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSavePassword(false);
		setWebViewClient(createWebViewClient());
		setWebChromeClient(createChromeClient());
		// Removes this interface name before the class's own bridge is added under "android".
		removeJavascriptInterface("searchBoxJavaBridge_");
		injectJsInterface(new JsBridge() {

			@Override
			@JavascriptInterface
			public void close() {
				// close and share run the base JsBridge behaviour first and then the subclass
				// hook. The other bridge methods call only the hook.
				super.close();
				DefaultWebView.this.doClose();
			}

			@Override
			@JavascriptInterface
			public void share(String shareInfo) {
				super.share(shareInfo);
				onShare(shareInfo);
			}

			@Override
			@JavascriptInterface
			public void back() {
				navigateBack();
			}

			@Override
			@JavascriptInterface
			public void refresh() {
				onRefresh();
			}

			@Override
			@JavascriptInterface
			public void login(int type) {
				onLogin(type);
			}

			@Override
			@JavascriptInterface
			public void openWeChatApplet(String appTag, String appPath, int miniProgramType) {
				onOpenWeChatApplet(appTag, appPath, miniProgramType);
			}

			@Override
			@JavascriptInterface
			public void openWeChatApplet(String appTag, String appPath) {
				// The two-argument form forwards with a program type of 0.
				onOpenWeChatApplet(appTag, appPath, 0);
			}

			@Override
			@JavascriptInterface
			public void openAPP(String url) {
				onOpenApp(url);
			}

			@Override
			@JavascriptInterface
			public void copyClipData(String text) {
				onCopyClipData(text);
			}
		}, "android");
	}

	private WebChromeClient createChromeClient() {
		return new SdkWebChromeClient();
	}

	private void injectJsInterface(Object object, String name) {
		try {
			resolveInjectMethod();
			// Any reflection failure is printed and swallowed, which leaves the page with no
			// "android" object.
			addJavascriptInterfaceMethod.invoke(this, object, name);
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

	private void resolveInjectMethod() throws NoSuchMethodException {
		if (null == addJavascriptInterfaceMethod) {
			addJavascriptInterfaceMethod = WebView.class.getDeclaredMethod(
					"addJavascriptInterface", Object.class, String.class);
		}
	}

	private WebViewClient createWebViewClient() {
		return new WebViewClient() {
			// Always returns true, so the WebView never handles a navigation on its own. Every
			// link is either reloaded explicitly here or handed off.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// only the current page's host loads in the view and its bridge; other sites go to
				// the browser
				if (isHttpUrl(url) && AccountUtils.isSameHost(view.getUrl(), url)) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					// A start from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					// When no activity can handle the URI, the click is dropped without any
					// message.
					if (null != context
							&& intent.resolveActivity(context
									.getPackageManager()) != null) {
						getContext().startActivity(intent);
					}
				}
				return true;
			}
		};
	}

	private boolean isHttpUrl(String url) {
		// An empty or null URL counts as not http, so it takes the outside-activity path.
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return "http".compareToIgnoreCase(scheme) == 0
				|| "https".compareToIgnoreCase(scheme) == 0;
	}

	abstract void navigateBack();

	abstract void onLogin(int type);

	abstract void onShare(String json);

	abstract void onOpenWeChatApplet(String appTag, String appPath, int miniProgramType);

	abstract void onRefresh();

	abstract void onOpenApp(String url);

	abstract void onCopyClipData(String text);

	abstract void doClose();

}

/*
 * Shows a full-screen web page in a WebViewFragment and listens to its events. onCreate builds the
 * fragment from the url extra and registers this activity as its listener. Each title event runs a
 * javascript: URL that defines escaped account and app values as page variables. Progress events
 * drive the progress bar, back presses go to the fragment first, and immersive mode is applied
 * again one second after focus returns.
 */
package com.q1.sdk.internal.web;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.util.Locale;

import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.IdentityPrefs;
import com.q1.sdk.internal.SdkLog;

public class WebActivity extends Activity implements WebViewFragment.WebEventListener {

  private ProgressBar progressBar;
  private WebViewFragment webFragment;

  public static void start(Activity activity, String url, String name) {
    Intent intent = new Intent(activity, WebActivity.class);
    intent.putExtra("title", name);
    intent.putExtra("url", url);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Layouts and ids are looked up by name at runtime, not through R constants. A name that does
    // not exist gives id 0.
    setContentView(getResources().getIdentifier("q1_activity_web", "layout", getPackageName()));
    setFullscreen();
    progressBar = findViewById(getResourceId(this, "q1_web_progressbar", "id"));
    webFragment = WebViewFragment.newInstance(getIntent().getStringExtra("url"));
    webFragment.setEventListener(this);
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // commit() runs later, not right away, so the fragment's WebView may not exist yet. That is
    // why onTitleReceived checks it for null.
    fragmentTransaction.replace(getResourceId(this, "activity_web", "id"), webFragment);
    fragmentTransaction.commit();
  }

  @Override
  public void onTitleReceived(String title) {
    setTitle(title);
    SdkLog.info("onWebViewTitleChanged title:" + title);
    if (webFragment != null && webFragment.getWebView() != null) {
      // The script runs on every title change, so the variables are defined again on each page
      // that reports a title.
      webFragment.getWebView().loadUrl(getInjectScript());
    }
  }

  @Override
  public void onProgressChanged(int newProgress) {
    SdkLog.info("onWebViewProgressChanged newProgress:" + newProgress);

    // At 100 or more the bar is hidden. A later value below 100, for example 30 on the next page,
    // shows it again at 30.
    if (newProgress >= 100) {
      progressBar.setVisibility(View.GONE);
      return;
    }
    if (progressBar.getVisibility() == View.GONE) {
      progressBar.setVisibility(View.VISIBLE);
    }
    progressBar.setProgress(newProgress);
  }

  /**
   * Builds a javascript: URL whose statements run in the current page when it is loaded. Every
   * value goes through jsString inside single quotes, so a quote in a value stays inside its
   * string literal.
   */
  static String getInjectScript() {
    StringBuilder sb = new StringBuilder();
    sb.append("javascript:");
    sb.append("var uuid=('").append(jsString(AccountUtils.getUuid())).append("');");
    sb.append("var appid=('").append(jsString(AppConfig.getAppId())).append("');");
    sb.append("var puid=('").append(jsString(AppConfig.getPuid())).append("');");
    sb.append("var pid=('").append(jsString(AppConfig.getPid())).append("');");
    sb.append("var radid=('").append(jsString(AppConfig.getRadId())).append("');");
    sb.append("var rsid=('").append(jsString(AppConfig.getRsId())).append("');");
    sb.append("var rolename=('").append(jsString(IdentityPrefs.getRecordName())).append("');");
    sb.append("var roleid=('").append(jsString(IdentityPrefs.getRecordId())).append("');");
    sb.append("var q1session='").append(jsString(AccountPrefs.getInstance().getToken())).append("'");
    return sb.toString();
  }

  private static String jsString(Object value) {
    String s = String.valueOf(value);
    StringBuilder out = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == '_' || c == '-' || c == '.') {
        out.append(c);
      } else {
        // Locale.ROOT keeps the hex digits ASCII on any device. A char is at most 0xFFFF, so four
        // digits always fit.
        out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
      }
    }
    return out.toString();
  }

  @Override
  public void onBackPressed() {
    // The fragment handles back first. The default action, which finishes the activity, runs only
    // when it returns false.
    if (!webFragment.handleBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      // The Handler is created on the UI thread, so the flags are applied again there after 1000
      // ms. This hides any system bars shown while the window lacked focus.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          setFullscreen();
        }
      }, 1000);
    }
  }

  /**
   * Returns 0 when no resource matches the name and type.
   */
  private int getResourceId(Context context, String name, String type) {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  private void setFullscreen() {
    View decorView = getWindow().getDecorView();
    // With sticky immersive mode, a swipe from the edge shows the bars only for a moment. The
    // layout flags let content sit behind the bars without resizing.
    int uiOptions =
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;
    decorView.setSystemUiVisibility(uiOptions);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
  }
}

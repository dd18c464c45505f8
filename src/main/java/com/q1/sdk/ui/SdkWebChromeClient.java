/*
 * A WebChromeClient that answers JavaScript alert, confirm and prompt with native AlertDialogs
 * titled with the SDK hint string. Each handler first checks that the WebView sits in a live
 * Activity and cancels the call if not. Each dialog gets a key listener that consumes every key,
 * back included. Alert confirms at once. Confirm and prompt leave the result pending until a
 * button or a cancel answers it. Each other override only calls the base class.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;

public class SdkWebChromeClient extends WebChromeClient {
    
    /**
     * These overrides pass straight to the base class and add no behaviour.
     */
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    // Alert对话框
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true tells the WebView this client answers the call. Cancelling here still
        // gives the page a reply, so the script does not stay waiting.
        if (isUnavailable(view)) {
            result.cancel();
            return true;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext())
            .setTitle(ResourceIds.getStringRes("Q1_Hint"))
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null);
        // Consumes every key, back included, and only logs it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                SdkLog.infoWithTag("onJsAlert","keyCode=="+keyCode+"event="+event);
                return true;
            }
        });
        // Not cancelable, so only OK closes the alert.
        dialog.setCancelable(false);
        dialog.create().show();
        // The alert is confirmed as soon as it is shown, so the script goes on without waiting for
        // OK.
        result.confirm();
        return true;
    }

    // Prompt对话框
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // Same guard as for alerts. After this the result stays pending until OK confirms it with
        // the typed text, or Cancel or a tap outside cancels it. Only the default value is shown;
        // the page message is not.
        if (isUnavailable(view)) {
            result.cancel();
            return true;
        }
        final AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext())
            .setTitle(ResourceIds.getStringRes("Q1_Hint"));
        // Single line, prefilled with the page's default value.
        final EditText editText = new EditText(view.getContext());
        editText.setSingleLine();
        editText.setText(defaultValue);
        dialog.setView(editText)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm(editText.getText().toString());
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
        // A tap outside cancels the prompt, so the page still gets an answer.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        // Consumes every key, back included, so back does not close the prompt.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                SdkLog.infoWithTag("onJsPrompt","keyCode=="+keyCode+"event="+event);
                return true;
            }
        });
        dialog.create().show();
        return true;
    }

    // Confirm对话框
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (isUnavailable(view)) {
            result.cancel();
            return true;
        }
        // OK confirms, which JavaScript confirm() sees as true; Cancel or any cancel of the dialog
        // answers false.
        AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext())
            .setTitle(ResourceIds.getStringRes("Q1_Hint"))
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        // As in the other dialogs, keys are consumed and logged.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                SdkLog.infoWithTag("onJsConfirm","keyCode=="+keyCode+"event="+event);
                return true;
            }
        });
        dialog.create().show();
        return true;
    }

    /**
     * True when the context is not an Activity, such as the application context or a plain wrapper
     * around one, or when the Activity is finishing. A dialog needs a live Activity window to
     * show.
     */
    private boolean isUnavailable(View view) {
        Context context = view.getContext();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return true;
        }
        return false;
    }
}

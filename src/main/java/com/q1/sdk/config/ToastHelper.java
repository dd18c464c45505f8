/*
 * Keeps one shared Toast so each new message replaces the shown text instead of queueing another
 * toast.
 */
package com.q1.sdk.config;

import android.widget.Toast;

import com.q1.sdk.internal.SdkManager;

/**
 * 单例toast
 */

public class ToastHelper {

    /**
     * Created when the class first loads, so SdkManager must already have an app context before
     * showToast is first called.
     */
    static Toast toast = Toast.makeText(SdkManager.getInstance().getAppContext(), "", Toast.LENGTH_SHORT);

    public static void showToast(String msg) {
        toast.setText(msg);
        toast.show();
    }
}

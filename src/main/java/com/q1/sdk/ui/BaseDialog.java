/*
 * Base for the SDK's dialogs. Every instance starts non-cancelable by back key and by outside
 * touch. A show call is dropped unless the context is an Activity that is not finishing.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        setContext(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        if (shouldSkipShow()) {
            return;
        }
        super.show();
    }

    /**
     * Returns true, meaning skip, for a finishing Activity and for any context that is not an
     * Activity at all.
     */
    private boolean shouldSkipShow() {
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return true;
    }
}

/*
 * Base for each dialog page. It binds the shared toolbar when the page's view is attached and
 * cancels the page's pending requests when the view is detached. Subclasses extend bindView to
 * wire their own widgets and take RequestOptions from getCallbacks. They override close, onBack
 * and the enable flags to change toolbar behavior. DialogManager calls setDialog before showing,
 * so dismissDialog affects only that one dialog.
 */
package com.q1.sdk.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.task.RequestOptions;

/**
 * 视图逻辑转发器，用于拦截dialog Attach/Detach, 关闭/返回事件，以确定dialog类的时机
 */
public abstract class DialogViewHandler implements ViewHandler {
    private Dialog dialog;

    /**
     * getCallbacks replaces this once it is cancelled, so a page that is detached and attached
     * again gets a fresh, uncancelled instance.
     */
    private RequestOptions requestOptions = new RequestOptions();
    private View view;

    public void release() {
        requestOptions.cancel();
    }

    protected RequestOptions getCallbacks() {
        if (requestOptions.isCancelled()) {
            requestOptions = new RequestOptions();
        }
        return requestOptions;
    }

    /**
     * Each toolbar view is optional, and a missing one is skipped. Hidden buttons use INVISIBLE,
     * which keeps their space in the layout. The title is set only for an id above 0, so a page
     * that returns 0 keeps the layout's own text.
     */
    public void bindView(View contentView) {
        view = contentView;
        View closeButton = contentView.findViewById(ResourceIds.getIdRes("q1toolbar_close"));
        View backButton = contentView.findViewById(ResourceIds.getIdRes("q1toolbar_back"));
        TextView textView = contentView.findViewById(ResourceIds.getIdRes("q1toolbar_title"));
        if (backButton != null) {
            backButton.setVisibility(isBackEnabled() ? View.VISIBLE : View.INVISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onBack();
                }
            });
        }

        if (closeButton != null) {
            closeButton.setVisibility(isCloseEnabled() ? View.VISIBLE : View.INVISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkLog.info("Q1ViewHandlerAdapter attach close setOnClickListener");
                    DialogViewHandler.this.close();
                }
            });
        }

        if (getTitleId() > 0 && textView != null) {
            textView.setText(getTitleId());
        }
    }

    /**
     * The default close clears the whole DialogManager stack; subclasses may narrow this.
     */
    protected void close() {
        SdkLog.info("Q1ViewHandlerAdapter doClose");
        DialogManager.dismissAll();
    }

    /**
     * Returns to the dialog below; does nothing when this is the only one.
     */
    protected void onBack() {
        DialogManager.showPreviousDialog();
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        bindView(v);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        release();
    }

    protected void dismissDialog() {
        if (null != this.dialog) {
            this.dialog.dismiss();
        }
    }

    public boolean isBackEnabled() {
        return true;
    }

    public boolean isCloseEnabled() {
        return true;
    }

    protected <T extends View>T findView(View view, String name) {
        return view.findViewById(ResourceIds.getIdRes(name));
    }

    /**
     * Searches the view saved by bindView, so it works only after bindView has run.
     */
    protected <T extends View> T findViewByName(String name) {
        return view.findViewById(ResourceIds.getIdRes(name));
    }

    protected String getText(EditText edt) {
        return edt.getText().toString().trim();
    }

    /**
     * The named view must exist in the bound layout, or findViewById returns null and the listener
     * call throws.
     */
    protected void setClickListener(String name, View.OnClickListener listener) {
        findViewByName(name).setOnClickListener(listener);
    }
}

/*
 * Dialog window that hosts one DialogViewHandler page and logs its lifecycle steps. setPage
 * inflates the page's layout and makes it the content view. It keeps the page in the public field
 * and as the view's tag, and registers the page for the view's attach and detach events.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;

/**
 * 主页面Dialog, 对话框主体
 */
class MainDialog extends BaseDialog {
    public DialogViewHandler page;

    public MainDialog(Context context) {
        super(context, ResourceIds.getStyleRes("Q1MainDialog"));
    }

    public void setPage(DialogViewHandler page) {
        this.page = page;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The page layout is inflated against the decor view with attachToRoot false, so
        // setContentView does the attaching.
        View pageView = inflater.inflate(page.getLayoutId(), (ViewGroup) getWindow().getDecorView(), false);
        pageView.addOnAttachStateChangeListener(page);
        pageView.setTag(page);
        setContentView(pageView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkLog.infoWithTag("aj", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkLog.infoWithTag("aj", "onStop");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SdkLog.infoWithTag("aj", "onDetach");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key does not close this dialog.
        SdkLog.infoWithTag("aj", "onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
    }
}

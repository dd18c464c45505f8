package com.q1.sdk.ui;

import android.view.View;

import com.q1.sdk.internal.ResourceIds;

/**
 * Terminal hint page with no back or close. q1_tv_return restarts from the binding page after
 * closing every dialog.
 */
public class VerifyFailHintPage extends DialogViewHandler {

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_binding_verify_hint2");
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        setClickListener("q1_tv_return", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissAll();
                DialogManager.showBindingDialog();
            }
        });
    }

    @Override
    public int getTitleId() {
        return 0;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public boolean isCloseEnabled() {
        return false;
    }
}

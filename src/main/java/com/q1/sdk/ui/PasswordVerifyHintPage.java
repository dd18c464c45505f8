package com.q1.sdk.ui;

import android.view.View;

import com.q1.sdk.internal.ResourceIds;

/**
 * Hint page with no back or close. Its only button closes every dialog and restarts at the binding
 * page so another account can be bound.
 */
public class PasswordVerifyHintPage extends DialogViewHandler {

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_binding_verify_pwd_hint2");
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);

        setClickListener("q1_btn_bind_other", new View.OnClickListener() {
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

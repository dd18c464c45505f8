package com.q1.sdk.ui;

import android.view.View;

import com.q1.sdk.internal.ResourceIds;

class BindOtherHintPage extends DialogViewHandler {
    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_bound_hint");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_title_binding");
    }

    @Override
    public boolean isCloseEnabled() {
        // The close button is disabled, so this page can be left only through its button.
        return false;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setClickListener("q1_btn_bind_other", new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // All open dialogs are dismissed before the binding page is shown, so the new
                // dialog is not closed with them.
                DialogManager.dismissAll();
                DialogManager.showBindingDialog();
            }
        });
    }
}

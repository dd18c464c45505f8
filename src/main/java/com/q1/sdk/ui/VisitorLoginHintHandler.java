/*
 * Hint page with two choices: cancel dismisses just this dialog, while confirm clears every dialog
 * and opens the binding page. It has no title and no toolbar buttons.
 */
package com.q1.sdk.ui;

import android.view.View;

import com.q1.sdk.internal.ResourceIds;

class VisitorLoginHintHandler extends DialogViewHandler {

    private View cancelButton;
    private View confirmButton;

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_visitor_login_hint");
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        cancelButton = view.findViewById(ResourceIds.getIdRes("q1visitorhint_cancel"));
        confirmButton = view.findViewById(ResourceIds.getIdRes("q1visitorhint_confirm"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this dialog is dismissed, and it stays on DialogManager's stack. A later
                // back from a page pushed above it can show it again.
                dismissDialog();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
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

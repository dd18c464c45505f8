/*
 * Shows a hint page with two buttons. Cancel launches the stored Intent for a result and clears
 * every dialog; confirm clears them and opens the binding page. There is no title, and both
 * toolbar buttons are hidden.
 */
package com.q1.sdk.ui;

import android.content.Intent;
import android.view.View;

import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;

class VisitorHintHandler extends DialogViewHandler {

    private View cancelButton;
    private View confirmButton;
    private Intent intent;

    public VisitorHintHandler(Intent intent) {
        this.intent = intent;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_visitor_hint");
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        cancelButton = view.findViewById(ResourceIds.getIdRes("q1visitorhint_cancel"));
        confirmButton = view.findViewById(ResourceIds.getIdRes("q1visitorhint_confirm"));

        // When the remote setting returns 2, the cancel button is hidden, which leaves confirm as
        // the only button on the page.
        if (RemoteConfig.getTryBindBeforePay() == 2) {
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches with request code 1 before clearing the stack, so the result arrives in
                // that activity's onActivityResult.
                SdkManager.getInstance().getActivity().startActivityForResult(intent, 1);
                DialogManager.dismissAll();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Clears the stack first, so the binding page becomes the only
                // dialog.
                DialogManager.dismissAll();
                DialogManager.showBindingDialog();
            }
        });
    }

    /**
     * Returning 0 makes the base bindView leave the layout's title text unchanged.
     */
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

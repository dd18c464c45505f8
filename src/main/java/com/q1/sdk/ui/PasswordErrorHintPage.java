/*
 * Hint dialog for a rejected password in the binding flow. The error code from the caller picks
 * the message, and the single button returns to the dialog shown before this one.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.TextView;

import com.q1.sdk.R;
import com.q1.sdk.internal.ResourceIds;

public class PasswordErrorHintPage extends DialogViewHandler {
    private int errorType;

    public PasswordErrorHintPage(int errorType) {
        this.errorType = errorType;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_binding_verify_pwd_hint1");
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);

        TextView hintTextView = findViewByName("q1_tv_hint");
        // 5: format error, 7: passwords do not match
        if (errorType == 5) {
            hintTextView.setText(R.string.q1_str_pwd_format_error);
        } else if (errorType == 7) {
            hintTextView.setText(R.string.q1_str_pwd_unmatched);
        }

        setClickListener("q1_btn_confirm", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and close are both disabled below, so this button is the page's own way
                // back to the dialog that reported the error.
                DialogManager.showPreviousDialog();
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

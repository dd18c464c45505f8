/*
 * Shows the binding-success page: the bound user name after a localized label, with the user name
 * and password saved to the account history as the view is bound. Close and back are both
 * disabled, so the only way out is the relogin button, which dismisses every open dialog and opens
 * the login dialog.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.TextView;

import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;

class BoundSuccessPage extends DialogViewHandler {

    private String userName, password;

    public BoundSuccessPage(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_bound_succeed");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_title_binding");
    }

    @Override
    public boolean isCloseEnabled() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        TextView tvAccount = findViewByName("q1_tv_account");
        String accountText = SdkManager.getInstance().getString(
                ResourceIds.getStringRes("q1_str_username")) + userName;
        // Runs on every bindView call, so rebinding the page saves the same entry again.
        AccountPrefs.saveAccountHistory(userName, password);
        tvAccount.setText(accountText);
        setClickListener("q1_btn_relogin", new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                DialogManager.dismissAll();
                DialogManager.showLoginDialog();
            }
        });
    }
}

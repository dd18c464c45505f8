/*
 * Shows the change-password dialog for a fixed user name, checks the three password fields
 * locally, and calls AccountApi.changePassword only when every check passes. bindView must run
 * first, because it looks up the inputs and wires the confirm button to submit. On a successful
 * JSON response the dialog goes back, the new password is saved for the user in AccountPrefs, and
 * a success toast is shown on the SDK activity. Other outcomes are left to DefaultResultListener.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;

import org.json.JSONObject;

/**
 * 改密
 */
public class ChangePwdHandler extends DialogViewHandler {
    /**
     * These password fields are looked up in bindView and stay null until it runs, so submit
     * depends on that call order.
     */
    private Q1PasswordInput oldPwdInput, newPwdInput, confirmPwdInput;
    private String userName;
    private boolean keepOpen;

    ChangePwdHandler(String userName, boolean keepOpen) {
        this.userName = userName;
        this.keepOpen = keepOpen;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_change_password");
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        oldPwdInput =  v.findViewById(ResourceIds.getIdRes("q1Change_old_pwd"));
        newPwdInput = v.findViewById(ResourceIds.getIdRes("q1Change_new_pwd"));
        confirmPwdInput =  v.findViewById(ResourceIds.getIdRes("q1Change_new_pwd1"));

        oldPwdInput.setHint(ResourceIds.getStringRes("q1_change_hint_pwd_old"));
        newPwdInput.setHint(ResourceIds.getStringRes("q1_change_hint_pwd_new"));
        confirmPwdInput.setHint(ResourceIds.getStringRes("q1_change_hint_pwd_new_again"));

        v.findViewById(ResourceIds.getIdRes("q1Change_confirm")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });

    }
    /**
     * The checks run in a fixed order and stop at the first failure with one toast: old password,
     * then new, then repeated, each for emptiness and then for a length of 6 to 16 inclusive, and
     * the match last. For example, a 5-character old password stops at its length check before the
     * new password is looked at.
     */
    private void submit() {
        final String userName = this.userName;
        final String oldPwd = oldPwdInput.getText().toString();
        final String newPwd = newPwdInput.getText().toString();
        final String againPwd = confirmPwdInput.getText().toString();

        if (TextUtils.isEmpty(oldPwd)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt"));
            return;
        }
        if (oldPwd.length() < 6 || oldPwd.length() > 16) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt2"));
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt"));
            return;
        }
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt2"));
            return;
        }
        if (TextUtils.isEmpty(againPwd)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt1"));
            return;
        }
        if (againPwd.length() < 6 || againPwd.length() > 16) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt2"));
            return;
        }
        // Equality is checked only after both lengths pass, so a mismatch message never hides a
        // length problem.
        if (!newPwd.equals(againPwd)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Equals"));
            return;
        }
        // againPwd is sent as the new password; it equals newPwd at this point because of the
        // check above.
        AccountApi.changePassword(userName, oldPwd, againPwd, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject response) {
                super.onJson(response);
                onBack();
                // This runs only on success, so the stored password is replaced only after the
                // server accepted the change.
                AccountPrefs.getInstance().saveAccount(userName, againPwd, false);
                Toast.makeText(SdkManager.getInstance().getActivity(),
                        ResourceIds.getStringRes("q1_Tips_change_pwd_success"),
                        Toast.LENGTH_SHORT).show();
            }
        }, getCallbacks());
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_action_changepwd");
    }

    @Override
    public boolean isCloseEnabled() {
        return true;
    }
}

/*
 * Builds the user center page from the stored account in AccountPrefs. It shows the current
 * account and wires buttons that open the login, registration, phone, email, real-name and
 * password pages. Items that are already bound or verified get a different label. A guest account
 * sees a trial hint in place of the buttons. Closing dismisses only this dialog, and the back
 * button is always hidden.
 */
package com.q1.sdk.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;

/**
 * 用户中心控件逻辑
 */
class UserCenterHandler extends DialogViewHandler {

    private View contentView;
    private View trialHintView;
    private int mode;
    /**
     * AccountPrefs singleton cached in bindView. The click handlers read its phone-bound and guest
     * flags when clicked, not when bound.
     */
    private AccountPrefs accountInfo;
    /**
     * Drives the close button's visibility through isCloseEnabled.
     */
    private boolean closeable;

    private AccountDialogTextView emailButton;
    private AccountDialogTextView phoneButton;
    private AccountDialogTextView realNameButton;
    private AccountDialogTextView setPasswordButton;
    private TextView accountText;
    private TextView updateAccountButton;
    private TextView registerButton;

    UserCenterHandler(int mode, boolean closeable) {
        this.closeable = closeable;
        this.mode = mode;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        accountInfo = AccountPrefs.getInstance();

        emailButton = findView(view, "btn_user_center_bind_email");
        phoneButton = findView(view, "btn_user_center_bind_phone");
        realNameButton = findView(view, "btn_user_center_author");
        setPasswordButton = findView(view, "btn_user_center_set_pwd");
        accountText = findView(view, "login_account_text");
        updateAccountButton = findView(view, "btn_user_center_update_account");
        registerButton = findView(view, "btn_user_center_register_account");
        contentView = findView(view, "q1_user_center_content");
        trialHintView = findView(view, "ll_trial_hint_view");

        String account = AccountPrefs.getInstance().getAccount();
        String userId = AccountPrefs.getInstance().getUserId();

        // An empty stored account falls back to the user id. Example: account "" and user id
        // "1001" shows 1001.
        if (TextUtils.isEmpty(account)) {
            account = userId;
        }

        accountText.setText(SdkManager.getInstance().getAppContext().getResources().getString(ResourceIds.getStringRes("q1_user_center_current"), account));

        updateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login page on top; the user center stays on the stack beneath it.
                DialogManager.showLoginDialog();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the phone registration page directly with fromLogin false. It skips the
                // AppConfig.isHideMobile check that showRegisterDialog makes.
                DialogManager.showPhoneRegisterDialog(false);
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bound phone only shows a toast. The bind page opens only when the phone is
                // not bound and the account is not a guest; otherwise the click does nothing.
                if (accountInfo.isPhoneBound()) {
                    Toast.makeText(SdkManager.getInstance().getAppContext(), "该账号已绑定手机", Toast.LENGTH_SHORT).show();
                } else if (!accountInfo.isGuest()) {
                    DialogManager.showBindPhoneDialog();
                }
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A bound email only shows a toast; otherwise the bind email page opens.
                if (!AccountPrefs.getInstance().isEmailBound()) {
                    DialogManager.showBindEmailDialog();
                } else {
                    Toast.makeText(SdkManager.getInstance().getActivity(), "该账号已绑定邮箱", Toast.LENGTH_SHORT).show();
                }
            }
        });

        realNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 opens real-name verification as a closeable page; any other status only
                // shows a toast.
                if (AccountPrefs.getInstance().getStatus() == 0) {
                    DialogManager.showRealNameVerify(true);
                } else {
                    Toast.makeText(SdkManager.getInstance().getActivity(), "该账号已实名认证", Toast.LENGTH_SHORT).show();
                }
            }
        });

        setPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = AccountPrefs.getInstance().getAccount();

                // Needs a stored account or isPhoneBound. With isPhoneBound alone, the change
                // password page receives an empty or null account.
                if (TextUtils.isEmpty(account) && !accountInfo.isPhoneBound()) {
                    Toast.makeText(SdkManager.getInstance().getActivity(), "请先绑定手机", Toast.LENGTH_SHORT).show();
                } else {
                    DialogManager.showChangePwdDialog(account);
                }
            }
        });

        // A guest login hides every user center button and shows the trial hint instead.
        if (accountInfo.isGuest()) {
            contentView.setVisibility(View.GONE);
            trialHintView.setVisibility(View.VISIBLE);
        }

        // A nonzero status, a bound phone and a bound email each get their bound label and an
        // opaque grey text color. These match the toast branches in the click handlers.
        if (accountInfo.getStatus() != 0) {
            realNameButton.setText(ResourceIds.getStringRes("q1_binding_id_card_true"));
            realNameButton.setTextColor(Color.parseColor("#ff4d4d4d"));
        }

        if (accountInfo.isPhoneBound()) {
            phoneButton.setText(ResourceIds.getStringRes("q1_binding_phone_true"));
            phoneButton.setTextColor(Color.parseColor("#ff4d4d4d"));
        }

        if (accountInfo.isEmailBound()) {
            emailButton.setText(ResourceIds.getStringRes("q1_binding_email_true"));
            emailButton.setTextColor(Color.parseColor("#ff4d4d4d"));
        }
    }

    /**
     * Adds nothing to the base release, which cancels the page's pending requests.
     */
    @Override
    public void release() {
        super.release();
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_user_center");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_title_user_center");
    }

    @Override
    public boolean isCloseEnabled() {
        return closeable;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Dismisses only this dialog and leaves it on DialogManager.dialogStack. The base close clears
     * the whole stack instead.
     */
    @Override
    protected void close() {
        dismissDialog();
    }
}

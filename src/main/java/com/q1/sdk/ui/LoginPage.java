/*
 * Login page that checks the typed account and password and starts a login through AccountApi. The
 * saved account history feeds two paths. bindView fills in its first entry, and a dropdown popup
 * lists the entries so that picking one fills both fields with the decoded password. The popup is
 * built on the first dropdown tap and kept in historyPopup, so later taps reuse the same list.
 * Back returns to the entry dialog, and the close control is turned off.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.CodecUtils;
import com.q1.sdk.internal.LoginListener;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.database.dao.AccountHistoryManager;
import com.q1.sdk.internal.database.bean.AccountHistory;

import java.util.List;

/**
 * 登录界面
 */
class LoginPage extends DialogViewHandler {

    /**
     * These fields are only assigned in bindView, so the listeners and helpers below rely on
     * bindView having run first.
     */
    private EditText accountInput;
    private Q1PasswordInput passwordInput;
    private View loginButton, findPwdView, dropdownView;
    private TextView registerView;
    /**
     * Null until the first dropdown tap with history present, then reused; dismissHistory allows
     * for the null case.
     */
    private PopupWindow historyPopup;

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_login");
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // Views are resolved by resource name at runtime through ResourceIds.
        accountInput = view.findViewById(ResourceIds.getIdRes("q1login_account"));
        passwordInput = view.findViewById(ResourceIds.getIdRes("q1login_pwd"));
        dropdownView = view.findViewById(ResourceIds.getIdRes("q1login_dropdown"));
        loginButton = view.findViewById(ResourceIds.getIdRes("q1login_login"));
        findPwdView = view.findViewById(ResourceIds.getIdRes("q1login_findpwd"));
        registerView = view.findViewById(ResourceIds.getIdRes("q1login_register"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });
        findPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever is typed, even an empty string, is handed to the find-password dialog
                // as its starting account.
                String account = accountInput.getText().toString();
                DialogManager.showFindPwdDialog(account);
            }
        });

        dropdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHistory();
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showRegisterDialog();
            }
        });

        // Runs after every listener is wired, so the page opens with the fields already filled
        // when any history exists.
        fillLastAccount();
    }

    private void toggleHistory() {
        // With no saved accounts the dropdown tap does nothing, and no popup is ever created.
        if (!hasHistory()) {
            return;
        }

        if (historyPopup == null) {
            historyPopup = createHistoryPopup();
        }

        if (historyPopup.isShowing()) {
            historyPopup.dismiss();
        } else {
            // The popup is anchored under the account field's parent row and shifted 4 pixels
            // down.
            historyPopup.showAsDropDown((View) accountInput.getParent(), 0, 4);
        }
    }

    private boolean hasHistory() {
        // The history store is queried again on each tap, so the check reflects the stored list at
        // that moment.
        return !AccountHistoryManager.getInstance().getAll().isEmpty();
    }

    /**
     * The adapter gets the list that getAll returns at this moment, and since the popup is cached
     * this runs at most once per page.
     */
    private PopupWindow createHistoryPopup() {
        Context context = SdkManager.getInstance().getAppContext();
        ListView historyListView = (ListView) LayoutInflater.from(context).inflate(ResourceIds.getLayoutRes("q1_layout_account_history"), null);
        AccountHistoryAdapter adapter = new AccountHistoryAdapter(AccountHistoryManager.getInstance().getAll());
        // After a delete, this listener only closes the popup.
        adapter.setListener(new AccountHistoryAdapter.AccountDeleteListener() {
            @Override
            public void onDelete(AccountHistory account) {
                dismissHistory();
            }
        });
        historyListView.setAdapter(adapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is ignored and leaves the popup open.
                AccountHistory item = (AccountHistory) parent.getAdapter().getItem(position);
                if (item != null) {
                    accountInput.setText(item.getAccount());
                    // The stored password passes through CodecUtils.decode before it is put in the
                    // field, the same as in fillLastAccount.
                    passwordInput.setText(CodecUtils.decode(item.getPassword()));
                    dismissHistory();
                }
            }
        });

        // The popup width copies the password input's current width, which is only known after
        // layout, so it is read when the popup is first built. The height wraps the list.
        PopupWindow popup = new PopupWindow(historyListView, passwordInput.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        historyListView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popup.setOutsideTouchable(true);
        return popup;
    }

    /**
     * Can be called before the popup exists or while it is hidden; either case is a no-op.
     */
    private void dismissHistory() {
        if (historyPopup != null) {
            if (historyPopup.isShowing()) {
                historyPopup.dismiss();
            }
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast. For example "ab" is
     * non-empty but shorter than 4, so it gets the Q1_Tips_UserInfo_Edit toast and isValidAccount
     * is never called.
     */
    private void submitLogin() {
        String account = accountInput.getText().toString();
        String pwd = passwordInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_UserInfo"));
            return;
        }
        if (account.length() < 4) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_UserInfo_Edit"));
            return;
        }
        if (!AccountUtils.isValidAccount(account)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_Account_Error"));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo"));
            return;
        }

        //正式模式密码要求6位及以上
        if (!SdkManager.getInstance().isDebug() && pwd.length() < 6) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt"));
            return;
        }
        // Reached only when every check passes. For example, account "abcd" with password "12345"
        // stops at the length check in a release build but is sent in a debug build.
        // getCallbacks() is passed on with the request.
        AccountApi.login(account, pwd, new LoginListener(), getCallbacks(),false);
    }

    private void fillLastAccount() {
        List<AccountHistory> items = AccountHistoryManager.getInstance().getAll();
        if (!items.isEmpty()) {
            //有历史用户，默认填充第一个账号
            accountInput.setText(items.get(0).getAccount());
            // The stored password is decoded in the same way as in the history popup.
            passwordInput.setText(CodecUtils.decode(items.get(0).getPassword()));

            //光标置于末尾
            accountInput.setSelection(accountInput.getText().length());
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_action_login_short");
    }

    /**
     * Back shows the entry dialog instead of closing.
     */
    @Override
    protected void onBack() {
        DialogManager.showEntryDialog();
    }

    @Override
    public boolean isCloseEnabled() {
        // No close control is offered, so the only way out is back, which leads to the entry
        // dialog.
        return false;
    }
}

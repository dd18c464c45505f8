/*
 * Second step of registration: the account and bind value come from the constructor, and the user
 * types a password twice. After local checks, the page calls the server register API. The
 * constructor's flow flag decides whether success finishes a guest binding or logs in. Any failure
 * is also dispatched as a register error. Back returns to the account page in the same flow, and
 * the close button is disabled.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;

import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.CallbackRegistry;
import com.q1.sdk.internal.RegisterListener;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;

import org.json.JSONObject;

public class SetPasswordPage extends DialogViewHandler {
	private String account;
	private int userBind;
	private Q1PasswordInput passwordInput;
	private Q1PasswordInput confirmPasswordInput;
	private boolean fromLogin;

	/**
	 * userBind is sent to the server unchanged as the bind flag. fromLogin decides what
	 * happens after a successful register.
	 */
	SetPasswordPage(String account, int userBind, boolean fromLogin) {
		this.account = account;
		this.userBind = userBind;
		this.fromLogin = fromLogin;
	}

	@Override
	public int getLayoutId() {
		return ResourceIds.getLayoutRes("q1_layout_account_setpwd");
	}

	@Override
	public void bindView(View view) {
		super.bindView(view);
		passwordInput = view.findViewById(ResourceIds.getIdRes("q1register_pwd"));
		confirmPasswordInput = view.findViewById(ResourceIds.getIdRes("q1register_pwd1"));
		passwordInput.setHint(ResourceIds.getStringRes("q1_hint_pwd"));
		confirmPasswordInput.setHint(ResourceIds.getStringRes("q1_hint_pwd_again"));
		view.findViewById(ResourceIds.getIdRes("q1register_confirm")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPassword();
			}
		});
	}

	/**
	 * Checks run in order: first password empty, its length from 6 to 16 inclusive, second
	 * password empty, its length, then equality. The first failure shows its toast and stops. For
	 * example, "12345" fails the length check before any comparison.
	 */
	private void submitPassword() {
		final String username = this.account;
		final String password = passwordInput.getText().toString();
		final String password1 = confirmPasswordInput.getText().toString();
		if (TextUtils.isEmpty(password)) {
			AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt"));
		} else {
			if (password.length() < 6 || password.length() > 16) {
				AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt2"));
			} else {
				if (TextUtils.isEmpty(password1)) {
					AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt1"));
				} else {
					if (password1.length() < 6 || password1.length() > 16) {
						AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt2"));
					} else {
						// Comparison is exact and case-sensitive, so "abc123" and "ABC123" do not
						// match.
						if (!password.equals(password1)) {
							AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Equals"));
						} else {
							AccountApi.register(username, password, userBind, new DefaultResultListener() {
								@Override
								public void onJson(JSONObject data) {
									super.onJson(data);
									// A guest binding stores the credentials, closes all dialogs
									// and reports success with the response text, or "" when there
									// is none. From the login flow it logs in with the new credentials
									// instead.
									if (!fromLogin) {
										// The account and password are stored locally before
										// dialogs close and success is reported.
										AccountPrefs.getInstance().saveAccount(username, password, false);
										DialogManager.dismissAll();
										CallbackRegistry.getInstance().dispatchRegisterSuccess(data == null ? "" : data.toString());
									} else {
										// Logs in with the new credentials through a
										// RegisterListener, passing true as the last argument.
										AccountApi.login(username, password, new RegisterListener(), getCallbacks(), true);
									}
								}

								@Override
								public void onResult(int code, int resId) {
									// Base handling runs first, then every failure code also
									// reaches the registered register-error callbacks.
									super.onResult(code, resId);
									CallbackRegistry.getInstance().dispatchRegisterError(code, resId);
								}
							}, getCallbacks());
						}
					}
				}
			}
		}
	}

	@Override
	public int getTitleId() {
		return ResourceIds.getStringRes("q1_action_setpwd");
	}

	@Override
	protected void onBack() {
		// Goes back to the account page in the same flow.
		DialogManager.showRegisterAccountDialog(fromLogin);
	}

	@Override
	public boolean isCloseEnabled() {
		// The close button is disabled, so this page is left through back or a successful
		// register.
		return false;
	}
}

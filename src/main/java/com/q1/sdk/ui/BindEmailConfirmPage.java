/*
 * Second step of binding an email: the address comes in through the constructor and the user types
 * the code that was sent to it. When the stored account status is 0, the page also asks for an ID
 * card number. Confirm sends the email, code and ID number to the server. On success it marks the
 * email as bound in the stored preferences and goes back. Resend asks the server for a new code
 * for the same address.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;

import org.json.JSONObject;

class BindEmailConfirmPage extends DialogViewHandler {
	private String bindEmail;

	private EditText codeInput;
	private EditText idCardInput;

	private Button resendButton;

	BindEmailConfirmPage(String email) {
		this.bindEmail = email;
	}

	@Override
	public int getLayoutId() {
		return ResourceIds.getLayoutRes("q1_layout_bind_email_confirm");
	}

	@Override
	public int getTitleId() {
		return ResourceIds.getStringRes("q1_title_binding_email");
	}

	@Override
	public void bindView(View view) {
		super.bindView(view);
		codeInput = findView(view, "q1emailconfirm_code");
		idCardInput = findView(view, "q1bindemail_idauth_id");

		resendButton = findView(view, "q1bindemailconfirm_resend");

		// Status 0 shows the ID field. Any other status hides it, so its text is normally empty
		// and is sent as an empty string.
		int status=AccountPrefs.getInstance().getStatus();
		if (status == 0) {
			idCardInput.setVisibility(View.VISIBLE);
		} else {
			idCardInput.setVisibility(View.GONE);
		}

		resendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重发验证码
				resendCode();
			}
		});

		findView(view, "q1bind_email_request_captcha").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeInput.getText().toString().trim();
				String idCard = idCardInput.getText().toString().trim();
				// The ID number is checked only when non-empty and only for a length of at least
				// 15. A 14-character entry shows a toast and stops, while an empty one goes
				// through. The code itself is not checked here.
				if(!TextUtils.isEmpty(idCard)){
					if(idCard.length()<15){
						AccountUtils.showToast(ResourceIds.getStringRes("q1_Tips_id_card_number_check"));
						return;
					}
				}
				AccountApi.verifyEmailCode(bindEmail, code,idCard, new DefaultResultListener() {
					@Override
					public void onJson(JSONObject data) {
						super.onJson(data);
						// A successful check marks the email as bound and returns to the previous
						// page.
						AccountPrefs.getInstance().setEmailBound(true);
						onBack();
					}
				}, getCallbacks());
			}
		});
	}

	@Override
	public void release() {
		// Only the base cleanup runs; this page holds no timer or request of its own.
		super.release();
	}

	private void resendCode() {
		// Resending asks for a new email code.
		AccountApi.requestEmailBind(bindEmail, new DefaultResultListener(), getCallbacks());
	}
}

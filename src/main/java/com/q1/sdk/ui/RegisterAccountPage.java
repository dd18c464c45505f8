/*
 * The constructor flag sets three things: how the bind checkbox is set up, which bind value goes
 * to the password step, and where back leads. bindView wires the agreement link and confirm
 * button, sets up the bind checkbox and hides the agreement row when it is turned off remotely.
 * Confirm needs the agreement box checked, then submitRegister checks the name locally and with
 * the server. Only then does it open the set-password dialog.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;
import com.q1.sdk.internal.account.ResponseParser;

import org.json.JSONObject;

/**
 * First step of account registration. It checks the account name, asks the server whether it can
 * be registered, then opens the set password dialog.
 */
class RegisterAccountPage extends DialogViewHandler {

    /**
     * True means register mode: the bind box follows the server and back leads to the entry
     * dialog. False forces bind value 1 and leads back to the phone register dialog.
     */
    private boolean registerMode;
	private EditText accountInput;
	private LinearLayout agreementLayout;
	private TextView agreementText;
	private CheckBox agreementCheck;
	private CheckBox bindCheckBox;

	RegisterAccountPage(boolean openMode) {
		this.registerMode = openMode;
	}

	@Override
	public int getLayoutId(){
		return ResourceIds.getLayoutRes("q1_layout_register_account");
	}

	@Override
	public void bindView(View view) {
		super.bindView(view);
		accountInput = view.findViewById(ResourceIds.getIdRes("q1register_account"));

		agreementLayout=view.findViewById(ResourceIds.getIdRes("q1agreement_ll"));
		agreementText=view.findViewById(ResourceIds.getIdRes("q1agreement_text"));
		agreementText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogManager.showWebPage(RemoteConfig.getUserProtocolUrl());
			}
		});
		agreementCheck=view.findViewById(ResourceIds.getIdRes("q1agreement_check"));
		bindCheckBox = view.findViewById(ResourceIds.getIdRes("q1register_bind"));

		view.findViewById(ResourceIds.getIdRes("q1register_confirm")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing or unchecked agreement box blocks registration and shows the agreement
				// toast.
				if(agreementCheck!=null&&agreementCheck.isChecked()){
					submitRegister();
				}else{
					Toast.makeText(SdkManager.getInstance().getAppContext(),
							ResourceIds.getStringRes("Q1_Agreement_Toast"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Three cases. With the trial off, the box is unchecked and left visible. With the trial
		// on and register mode off, it is hidden, checked and disabled. With the trial on and
		// register mode on, the server decides.
		if (AppConfig.isTrialActive()) {
			if (!registerMode) {
				// 不显示推荐关联
				bindCheckBox.setVisibility(View.GONE);
				bindCheckBox.setChecked(true);
				bindCheckBox.setEnabled(false);
			} else {
				// 根据配置动态生成
				AccountApi.checkCanBind(new DefaultResultListener() {
					@Override
					public void onJson(JSONObject data) {
						super.onJson(data);
						// A parsed value of 1 shows and checks the box; any other value hides and
						// unchecks it. Until the response arrives, the box keeps its layout
						// default.
						bindCheckBox.setVisibility(ResponseParser.parseCanBind(data) == 1 ? View.VISIBLE : View.GONE);
						bindCheckBox.setChecked(ResponseParser.parseCanBind(data) == 1);
					}
				}, getCallbacks());
			}
		} else {
			bindCheckBox.setChecked(false);
		}

		// The row stays only when the show flag is 1 and the URL has at least 4 characters, so
		// flag 1 with a 3-character URL hides it. Hiding the row does not change the agreement
		// check in the confirm handler.
		if(RemoteConfig.getShowUserProtocolUrl()==1&&RemoteConfig.getUserProtocolUrl().length()>=4){

		}else{
			agreementLayout.setVisibility(View.GONE);
		}
	}

    /**
     * Checks run in order: empty, length from 4 to 30 inclusive, then format. Each failure shows
     * its toast and stops, so "abc" fails on length before the format check.
     */
    private void submitRegister() {
		final String account = accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_UserInfo_Edit"));
        } else {
            if (account.length() < 4 || account.length() > 30) {
                AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_UserInfo_Edit"));
            } else {
                if (!AccountUtils.isValidAccount(account)) {
                    AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_Account_Error"));
                } else {
					AccountApi.checkUserNameExists(account, new DefaultResultListener() {
						@Override
						public void onJson(JSONObject data) {
							super.onJson(data);
                            // Only "0" stops registration. Any other value, including a missing
                            // key (optString returns ""), goes on to the password step.
                            if(data.optString("canreg").equals("0")){
                                AccountUtils.showToast(ResourceIds.getStringRes("Q1_Resp_Register_10"));
                            }else {
								SdkLog.info("binding.isChecked()?" + (bindCheckBox.isChecked() ? 1 : 0));
                                // Outside register mode the bind value is always 1 and the flow
                                // flag false, even when the trial is off and the box is unchecked.
                                if(registerMode==false){
                                    DialogManager.showSetPasswordDialog(account, 1, false);
                                }else {
                                    DialogManager.showSetPasswordDialog(account, bindCheckBox.isChecked() ? 1 : 0, registerMode);
                                }
                            }
                        }
					}, getCallbacks());
				}
			}
		}
	}

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_action_register_account");
    }

    @Override
    protected void onBack() {
    	// Register mode goes back to the entry dialog, otherwise to the phone register dialog.
    	if(registerMode) {
            DialogManager.showEntryDialog();
        }else {
            // registerMode is always false on this branch.
            DialogManager.showPhoneRegisterDialog(registerMode);
        }
    }
}

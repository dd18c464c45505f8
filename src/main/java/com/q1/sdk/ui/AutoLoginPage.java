/*
 * Shows a welcome line for the last stored account, or its user id when no account name is stored,
 * then counts down about three seconds and logs in with the stored token. The switch button
 * instead dismisses all dialogs, clears the stored session and opens the register dialog for a
 * guest or the login dialog otherwise. When the countdown ends, the login is dispatched to the
 * registered callbacks. After that, a guest may get the visitor hint and any other user goes
 * through a LoginListener. release cancels the timer so it does not fire after the page is torn
 * down.
 */
package com.q1.sdk.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.CallbackRegistry;
import com.q1.sdk.internal.LoginListener;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;

class AutoLoginPage extends DialogViewHandler {
	private TextView accountText;
	private TextView labelText;
	private boolean isVisitor;
	private CountDownTimer countDownTimer;
	/**
	 * Countdown length in milliseconds.
	 */
	private static final int AUTO_LOGIN_DELAY = 3000;
	private Button switchButton;

	@Override
	public int getLayoutId() {
		return ResourceIds.getLayoutRes("q1_layout_auto_login");
	}

	@Override
	public void bindView(View view) {
		super.bindView(view);
		// Read once when the view is bound; it picks the label, the button text and the switch
		// target, while onFinish checks guest status again.
		isVisitor = AccountUtils.isGuest();
		accountText = view.findViewById(ResourceIds.getIdRes("q1auto_account"));
		labelText = view.findViewById(ResourceIds.getIdRes("q1auto_label"));
		if (isVisitor) {
			labelText.setText(ResourceIds.getStringRes("q1_auto_login_visitor"));
		}

		switchButton = view.findViewById(ResourceIds.getIdRes("q1auto_switch"));

		// 获取上一次记录
		String account = AccountPrefs.getInstance().getAccount();
		String userId = AccountPrefs.getInstance().getUserId();
		// An empty or null stored account falls back to the user id, so the welcome text always
		// has a name to format.
		String displayName = TextUtils.isEmpty(account) ? userId : account;
		accountText.setText(SdkManager.getInstance().getAppContext().getResources()
				.getString(ResourceIds.getStringRes("Q1_Hint_welcome"), displayName));
		switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogManager.dismissAll();
				// Clearing the session with an empty value and zero before the login or register
				// dialog opens makes the user sign in again.
				AccountPrefs.getInstance().saveSession("", 0);
				// 展示登录界面
				if (isVisitor) {
					DialogManager.showRegisterDialog();
				}else{
					DialogManager.showLoginDialog();
				}
			}
		});
		// The timer runs 3050 ms with 1 s ticks. Ticks near 3050, 2050 and 1050 ms left round to
		// 3, 2 and 1, so the button counts 3, 2, 1.
		countDownTimer = new CountDownTimer(AUTO_LOGIN_DELAY + 50, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				long second = Math.round((double)millisUntilFinished / 1000);
				switchButton.setText(SdkManager.getInstance().getAppContext().getResources()
						.getString(ResourceIds.getStringRes(isVisitor ? "q1_auto_login_register" : "q1_auto_login_switch"), second));
			}

			@Override
			public void onFinish() {
				DialogManager.dismissAll();
				CallbackRegistry.getInstance().dispatchLogin(Q1UserInfo.create(
						AccountPrefs.getInstance().getToken(),
						AccountUtils.formatUserId(AccountPrefs.getInstance().getUserId()),
						AppConfig.getPid()));
				// Guest status is read again here rather than taken from isVisitor. The hint shows
				// only when the remote try-register tip value is non-zero.
				if(AccountUtils.isGuest()) {
					if (RemoteConfig.getTryRegTip() != 0) {
						DialogManager.showVisitorLoginHint();
					}
				}else {
					// LoginListener gets a null object; any exception it throws is caught and
					// ignored, so the dialogs stay dismissed either way.
					try {
						new LoginListener().onJson(null);
					} catch (Exception e) {

					}
				}
			}
		};
		countDownTimer.start();
	}

	@Override
	public void release() {
		super.release();
		// The timer is created only in bindView, so it may be null if release runs first.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public int getTitleId() {
		return 0;
	}

	// 自动登录界面禁止返回
	@Override
	public boolean isBackEnabled() {
		return false;
	}

	@Override
	public boolean isCloseEnabled() {
		return false;
	}
}

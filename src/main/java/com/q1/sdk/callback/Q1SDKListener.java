/*
 * Base listener whose callbacks only log by default, so subclasses override just the auth and
 * state-change callbacks they need.
 */
package com.q1.sdk.callback;

import com.q1.sdk.internal.SdkLog;

public abstract class Q1SDKListener {

	public void onAuthSuccess(int age) {
		SdkLog.infoWithTag("Q1SDKListener", "Q1SDKListener onAuthSuccess");
	}

	public void onAuthFail() {
		SdkLog.infoWithTag("Q1SDKListener", "Q1SDKListener onAuthFail");
	}

	public void sdkChange(int state) {
		SdkLog.infoWithTag("Q1SDKListener", "Q1SDKListener sdkChange");
	}
}

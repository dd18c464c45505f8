/*
 * Holds a session, user id and pid fixed at creation, plus an openInfo that can be set later.
 * Instances come from create or from createFromExisting, which rebuilds one from values saved in
 * AccountPrefs and AppConfig.
 */
package com.q1.sdk.callback;

import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.AppConfig;

public class Q1UserInfo {

	/**
	 * 用户session
	 */
	private String session;
	/**
	 * 用户ID
	 */
	private int userId;
	/**
	 * 平台ID
	 */
	private int pid;
	private String openInfo;

	private Q1UserInfo(String session, int userId, int pid) {
		this.session = session;
		this.userId = userId;
		this.pid = pid;
	}

	public static Q1UserInfo create(String session, int userId, int pid) {
		return new Q1UserInfo(session, userId, pid);
	}

	public String getOpenInfo() {
		return openInfo;
	}

	public void setOpenInfo(String openInfo) {
		this.openInfo = openInfo;
	}

	/**
	 * 获取用户session
	 *
	 * @return 用户session
	 */
	public String getSession() {
		return session;
	}

	/**
	 * 获取用户id
	 *
	 * @return 用户id
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * 获取平台id
	 *
	 * @return 平台id
	 */
	public int getPid() {
		return pid;
	}

	/**
	 * With no saved session, getUserId gives "0", so parseInt cannot fail and the result has
	 * userId 0 and the token default from getToken.
	 */
	public static Q1UserInfo createFromExisting() {
		return create(
				AccountPrefs.getInstance().getToken(),
				Integer.parseInt(AccountPrefs.getInstance().getUserId()),
				AppConfig.getPid()
		);
	}
}

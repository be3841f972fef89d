/*
 * Public fields only, with no logic of its own.
 */
package com.soldevel.passport.sdk;

/**
 * The signed-in session, as getPassportInfo fills it.
 */
public class SDKTxwyPassportInfo {
	public String sid;
	/**
	 * An int here, while PassportHelper keeps the uid as a string.
	 */
	public int uid;
	public String uname;
	public String fuid;
	public boolean isGuest;
	public String data;
	public int inviter_uid;
	public String nickname;
	public long facebookid;
	public String facebookAccessToken;
	public boolean isBindPhoneNum;
}

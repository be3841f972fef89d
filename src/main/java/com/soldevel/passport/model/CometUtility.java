package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

public class CometUtility {

	/** The sig of the service pages: md5 over the arguments and the app key. */
	public static String getBugReportSig(Context ctx, String svrId, String nickname, long time, String appid,
			String uid, String username) {
		String appkey = PassportHelper.model(ctx).m_appkey;
		return CometPassport.md5(String.format(Locale.CHINESE, "%s%s%s%d%s%s%s", appid, svrId, uid, time, username,
				nickname, appkey));
	}

	/** The page language follows the SDK's language unless the game set one. */
	public static void setDefaultLanguage(Activity activity) {
		PassportHelper helper = PassportHelper.model(activity);
		if (helper.m_set_language.isEmpty()) {
			helper.m_set_language = CometOptions.lang.toString().toLowerCase(Locale.ENGLISH);
		}
	}
}

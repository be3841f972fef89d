package com.talrivel.accountkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.InputStream;

/**
 * Contract for a platform account/payment bridge. Callers reach it through the static
 * accountCenter.
 */
public abstract class AccountCenterBase {
	
	public static AccountCenterBase accountCenter;
	
	/**
	 * Returns whatever is stored in accountCenter, which is null until it is assigned.
	 */
	public static AccountCenterBase getInstance() {
		return accountCenter;
	}
	
	/**
	 * Reads at most 256 bytes of the "adpath" asset in a single read, closes it and trims them. A
	 * missing or empty asset throws inside the try, so the method returns null.
	 */
	public static String getAdpath(Context context) {
    	String ret = null;
    	try 
    	{
    		InputStream in = context.getAssets().open("adpath");
    		byte[] buffer = new byte[256];
    		int len = in.read(buffer);
    		in.close();
    	    ret = new String(buffer,0, len);
    	    ret = ret.trim();
    	} 
    	catch(Exception e) 
    	{
    		  
    	}
    	return ret;
	}
	
	public abstract void init(Activity activity,Handler handler);
	public abstract void unityInit(String str);
	public abstract void onCreate();
	public abstract void onStart();
	public abstract void onPause();
	public abstract void onResume();
	public abstract void onStop();
	public abstract void onDestroy();
    public abstract void onRestart();
    public abstract void onNewIntent(Intent intent);
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    // 退出游戏
	public abstract void onKeyback(String str);
	//获取appversion
	public abstract String getAppVersion();
	//获取渠道信息
	public abstract String getAppChannel();
	//获取包名信息
	public abstract String getPackageName();
	// 登录
	public abstract void login(String str);
	// 注销
	public abstract void logout();
	public abstract void openWeb();
	// 切换账号
	public abstract void accountswitch();
	// 修改密码
	public abstract void changePassword();
	/**
	 * Reports account status. The implementation only posts message 1001.
	 */
	public abstract void accountStatus();	 
	//获取本地货币价格
	public abstract String getLocalCurrency(int id);
	//支付
    public abstract void pay(int productID, int num,String roleID, String serverID);
	//dopay方法
	public abstract void dopay(int productID,int num,String roleID, String serverID,String extra);
	//其他类型订单
	public abstract void otherOrder(int id);
	//重新登录
	public abstract void relogin(String server, String username, String usertoken);
	//粘贴板
	public abstract void JoinPasteboard(String text);
	//设置用户信息
	public abstract void setUserInfoToApp(String level, String name, String svrID, String yueNum);
	//提交skd角色登陆成功信息
	public abstract void submitLoginGameRole(String time_type, String roleID, String roleName, String level,
											 String svrID, String svrName,String time_stamp);
	public abstract String getFontName();
	public abstract void screenShotToShare(String imgPath,String text1,String text2,String text3,String text4,String text5,int shareType,int shareUiType);
	
	/**
	 * The implementation forwards id, scheme and url to the handler as JSON.
	 */
	public abstract void jumpToUpdate(int id,String scheme,String url);
	
}

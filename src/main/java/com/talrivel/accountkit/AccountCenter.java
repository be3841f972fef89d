/*
 * Connects a Unity game to a passport SDK for sign-in, prices, payment, sharing and exit. init
 * stores the activity and handler and registers the app with the SDK. Unity then calls unityInit,
 * which starts delayLogin. login opens the SDK sign-in; on success it stores the session id, loads
 * local prices into product_map and passes the id to Unity. pay and getLocalCurrency turn the
 * game's numeric product ids into SKU strings. Other actions either post numbered messages to the
 * shared handler or call Unity's XCodeMsgManager object.
 */
package com.talrivel.accountkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talrivel.accountkit.data.JXShareArg;
import com.talrivel.tools.TTFParser;
import com.talrivel.tools.sharetwlib.JXShare;
import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps per-session state in instance fields: the session id from sign-in, the role name from
 * submitLoginGameRole and the SKU-to-details map from the inventory query.
 */
@SuppressLint("NewApi")
public class AccountCenter extends AccountCenterBase{
	
	public static String TAG = "AccountCenter";
	//渠道id
	public static String APP_CHANNEL = "android_tx";
	//渠道名
	public static String CHANNEL_NAME = "天下android";
	
	/**
	 * Both flags are static and are only ever set to true here. delayLogin waits on sdkInit.
	 */
	public static boolean unityInit = false;
	public static boolean sdkInit = false;

	private BroadcastReceiver mBroadcastReceiver;
	
    /**
     * Static guard that stops a second sign-in view from opening. Only the sign-in callback clears
     * it, so if that callback never runs, later login calls do nothing.
     */
    public static boolean isShowSDKLoginView = false;
    
    Activity activity;
    Handler handler;
    
    String account_sid = "";
    String role_name = "";
    /**
     * Filled only by checkProducts, keyed by SKU. getLocalCurrency reads it.
     */
    HashMap<String, SkuDetails> product_map = new HashMap<String, SkuDetails>();
    
	public AccountCenter(Activity activity,Handler handler) { 
		init(activity, handler);
	}
	
	@Override
	public void init(Activity activity,Handler handler) {
		this.activity = activity;
		this.handler = handler;
		String AppID = "YOUR_APP_ID";
		String AppKEY = "YOUR_APP_KEY";
		String Platform = "android_tw_sglms";
		// The app info and language are registered before sdkInit is raised, so delayLogin cannot
		// signal the handler until this has run.
		SDKTxwyPassport.setAppInfo(activity, AppID, AppKEY, Platform);
		SDKTxwyPassport.setLanguage(activity, "tw");
		

		sdkInit = true;
	}

	@Override
    public void unityInit(String str) {
		unityInit = true;
		delayLogin("",1000);
		UnityPlayer.UnitySendMessage("XCodeMsgManager", "DebugCharge", "release");
		// An empty sid means no sign-in has finished yet. Otherwise the sid stored by an earlier
		// sign-in is sent to Unity again.
		if (!account_sid.equals("")) {
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "LoginResultFromTXSDK", account_sid);
		}
    }
    @Override
    public void onCreate() {
    };

    @Override
    public void onStart(){
    	
    };
	@Override
	public void onPause(){
	};
	@Override
	public void onResume(){
	};
	@Override
	public void onStop(){};
	@Override
	public void onDestroy(){
	};
	@Override
    public void onRestart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

	/**
	 * The SKUs listed here should match those in getLocalCurrency. A SKU that the query does not
	 * return never gets a price.
	 */
	public void checkProducts() {
		List<String> product_data_ids = new ArrayList<String>();
		product_data_ids.add("sglms_10");
		product_data_ids.add("sglms_20");
		product_data_ids.add("sglms_30");
		product_data_ids.add("sglms_40");
		product_data_ids.add("sglms_50");
		product_data_ids.add("sglms_60");
		product_data_ids.add("sglms_70");
		product_data_ids.add("sglms_80");
		product_data_ids.add("sglms_81");
		product_data_ids.add("sglms_82");
		product_data_ids.add("sglms_83");
		product_data_ids.add("sglms_84");
		product_data_ids.add("sglms_85");
		product_data_ids.add("sglms_yk");
		product_data_ids.add("sglms_66");
		product_data_ids.add("sglms_67");
		product_data_ids.add("sglms_68");
		SDKTxwyPassportEx.googleInventory(activity,"1", product_data_ids, "Mark 透传参数", new SDKTxwyPassportEx.InventoryDelegete() {
				
			@Override
			public void txwyDidInventory(List<SkuDetails> products)
			{
				// The map is cleared only when a product list arrives, so the no-argument failure
				// callback below leaves earlier prices in place.
				product_map.clear();
				SkuDetails productItem;
				// Uses a 1-based counter with an index of indexNum-1, so a list of 3 covers
				// elements 0, 1 and 2. Null entries are skipped.
				for(int indexNum=1;indexNum<=products.toArray().length;indexNum++)
				{
					productItem = (SkuDetails) products.toArray()[indexNum-1];
					if (productItem != null) {
						
						//保存所有本地货币信息采集到的产品
						 product_map.put(productItem.getSku(),productItem);
						 Log.e("getLocalCurrency", "getLocalCurrency key:"+productItem.getSku()+"  value"+productItem.getDisplayPrice());
					}
				}
			}
			@Override
			public void txwyDidInventory() {
				Log.e("getLocalCurrency", "getLocalCurrency checkProducts null");
			}
		});
	}
	
	// 退出游戏
	public boolean showExitDialog() {
		// Returns true once the dialog is shown and false if building or showing it throws. The
		// user's choice arrives later through the button listeners.
		try {
			new AlertDialog.Builder(activity).setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					UnityPlayer.UnitySendMessage("XCodeMsgManager", "ExitGameApplication", ""); 
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// On cancel, message code 1002 goes to the handler and Unity is not told
					// anything.
					handler.sendEmptyMessage(1002);
				}
			}).setTitle("確定退出遊戲嗎？").setCancelable(true).create().show();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onKeyback(String str) {
		handler.sendEmptyMessage(1000);
	}

	@Override
	public String getAppVersion()
	{
		try
		{
			// get version name and version code to string
			PackageManager pm = activity.getPackageManager();
			// Builds the result from the name and code. For example, versionName "1.2" and
			// versionCode 15 give "v1.2_15", and a null name gives "v_15". If the package lookup
			// fails, the result is "".
			PackageInfo pinfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			String versionname = pinfo.versionName == null ? "" : pinfo.versionName;
			String versioncode = pinfo.versionCode + "";  
			return "v" + versionname + "_" + versioncode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public String getAppChannel() {
		return APP_CHANNEL;
	}
	
	@Override
	public String getPackageName() {
		// With no activity there is nothing to ask, so a fixed fallback name is returned.
		if(activity != null){
			return activity.getApplication().getPackageName();
		}
		return "com.xd.rotk.unknow";
	}

	// 等待SDK初始化完成后再通知登录
	public void delayLogin(final String str,final int delayTime) {
		// Each pass sleeps delayTime ms on a new thread. While sdkInit is false it calls itself
		// again, which starts another thread. Once sdkInit is true it posts code 1003 to the
		// handler exactly once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delayTime);
					if (!sdkInit) {
						delayLogin(str, delayTime);
					}else {
						handler.sendEmptyMessage(1003);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void login(String str) {
		if (!isShowSDKLoginView) {
			isShowSDKLoginView = true;
			SDKTxwyPassport.signIn(activity, new SDKTxwyPassport.SignInDelegete() {
				@Override
				public void txwyDidPassport() {
					isShowSDKLoginView = false;
						// Sign-in can finish without readable passport info. In that case the
						// retry goes through the base-class shared instance rather than this
						// object.
						SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(activity);
						if (info == null){
							// 登录信息读取失败
							((AccountCenter)AccountCenter.getInstance()).delayLogin("",1000);
						}
						else{
							// 登录信息读取成功，直接执行相应登录操作
							account_sid = info.sid;
							// Prices are fetched only after a successful sign-in. Until the query
							// answers, getLocalCurrency returns "".
							checkProducts();
							UnityPlayer.UnitySendMessage("XCodeMsgManager", "LoginResultFromTXSDK", account_sid);
						}
				}
				
			});
		}
	}

	@Override
	public void logout() {
		SDKTxwyPassport.signOut(activity);
	}

	@Override
	public void openWeb(){};

	@Override
	public void accountswitch() {
		// Posts 1005, tells Unity the player has logged out, and then starts delayLogin with a
		// 1500 ms step so that a new login signal follows.
		handler.sendEmptyMessage(1005);
		UnityPlayer.UnitySendMessage("XCodeMsgManager", "LogoutFromSDK", "");
		delayLogin("", 1500);
	}

	@Override
	public void changePassword() {
		
	}

	@Override
	public void accountStatus() {
		handler.sendEmptyMessage(1001);
	}

	public void swithAccount() {
		// role_name is "" until submitLoginGameRole has run.
		SDKTxwyPassport.userCenter(activity,"1",role_name,getAppVersion());
	}
	@Override
	public String getLocalCurrency(int productID)
	{
		String sku_id="";
		
		// Maps a game id to a SKU. For example, 10007 gives "sglms_67". Any id that is not listed,
		// such as 8, leaves sku_id empty and the method returns "".
		switch(productID)
		{
			case 1:
				sku_id="sglms_10";
			break;
			case 2:
				sku_id="sglms_20";
			break;
			case 3:
				sku_id="sglms_30";
			break;
			case 4:
				sku_id="sglms_40";
			break;
			case 5:
				sku_id="sglms_50";
			break;
			case 6:
				sku_id="sglms_60";
			break;
			case 7:
				sku_id="sglms_70";
			break;
			case 10001:
				sku_id="sglms_80";
			break;
			case 10002:
				sku_id="sglms_81";
			break;
			case 10003:
				sku_id="sglms_82";
			break;
			case 10004:
				sku_id="sglms_83";
			break;
			case 10005:
				sku_id="sglms_84";
			break;
			case 10006:
				sku_id="sglms_85";
			break;
			case 10007:
				sku_id="sglms_67";
			break;
			case 10008:
				sku_id="sglms_66";
			break;
			case 10009:
				sku_id="sglms_68";
			break;
			case 10000:
				sku_id="sglms_yk";//月卡
		}
		// A price comes back only if the inventory query returned that SKU. Otherwise the result
		// is "".
		if (!sku_id.equals("") && product_map != null && product_map.containsKey(sku_id)) {
			SkuDetails product_data = product_map.get(sku_id);
			return product_data.getDisplayPrice();
		}
		return "";
	}
	@Override
    public void pay(int productID, int num,String roleID, String serverID) {
		dopay(productID, num, roleID, serverID, "");
    }
	@Override
	public void dopay(int productID,int num,String roleID, String serverID,String extra)
	{
		// Any productID that the switch does not list keeps this initial value and is passed to
		// the SDK as the product id.
		String product_id = "1";
		
		switch(productID)
		{
			case 1:
				product_id = "sglms_10";
			break;
			case 2:
				product_id = "sglms_20";
			break;
			case 3:
				product_id = "sglms_30";
			break;
			case 4:
				product_id = "sglms_40";
			break;
			case 5:
				product_id = "sglms_50";
			break;
			case 6:
				product_id = "sglms_60";
			break;
			case 7:
				product_id = "sglms_70";
			break;
			case 10001:
				product_id = "sglms_80";
			break;
			case 10002:
				product_id = "sglms_81";
			break;
			case 10003:
				product_id = "sglms_82";
			break;
			case 10004:
				product_id = "sglms_83";
			break;
			case 10005:
				product_id = "sglms_84";
			break;
			case 10006:
				product_id = "sglms_85";
			break;
			case 10007:
				product_id = "sglms_67";
			break;
			case 10008:
				product_id = "sglms_66";
			break;
			case 10009:
				product_id = "sglms_68";
			break;
			case 10000:
				product_id = "sglms_yk";//月卡
			break;
			case 10010:
				product_id =  "com.xd.rotk.ingot.newbiepackage1";
			break;
			case 10011:
				product_id =  "com.xd.rotk.ingot.newbiepackage2";
			break;
			case 10012:
				product_id =  "com.xd.rotk.ingot.newbiepackage3";
			break;
		}
		
		String info = "";
		// Builds the pass-through string. For example, serverID "s1" and roleID "r9" give "s1_r9",
		// or "s1_r9_x" when extra is "x". A null or empty extra is treated the same way.
		if (extra == null || extra.equals("")) {
			info = serverID+"_"+roleID; // 透传参数
		}else {
			info = serverID + "_" + roleID + "_" + extra;
		}
		
		SDKTxwyPassport.payWithProductIDv2(activity, product_id, "1", info, 0, new SDKTxwyPassport.PassportPayDelegete() {
			@Override
			public void txwyWillPay(String product_id, Number amount,
					String mark, Number ret_url) {
				
			}
			@Override
			public void txwyDidPay(String product_id,
					Number amount, String mark, Number ret_url, String info)
			{
				// A completed payment, an ad exchange and a cancellation all send
				// DisableChargeCover to Unity. txwyWillPay does nothing.
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "DisableChargeCover", "");
			}
			@Override
			public void txwyDidBindAdExchange(String product_id,
					Number amount, String mark, Number ret_url) {				
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "DisableChargeCover", "");
			}
			@Override
			public void txwyPayCancelled(String info) {
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "DisableChargeCover", "");
			}
		});
	};

	@Override
	public void otherOrder(int id) {
		// Only id 0 triggers an SDK call. Every other id is ignored.
		if (id == 0) { //关注
			SDKTxwyPassport.iLikeWithSvrID(activity, "1",role_name, new SDKTxwyPassport.ILikeDelegete() {
				@Override
				public void islogin(boolean completion) {}
			});
		}
	}

	@Override
	public void relogin(String server, String username, String usertoken) {}

	@Override
	public void JoinPasteboard(String text) {
		ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the system's primary clip with an unlabeled plain-text clip.
		cmb.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	@Override
	public void setUserInfoToApp(String level, String name, String svrID, String yueNum){};

	@Override
	public void submitLoginGameRole(String time_type, String roleID, String roleName, String level,
							   String svrID, String svrName,String time_stamp)
	{
		// Stores the role name used by swithAccount and otherOrder. When time_type is "4", the
		// hosting activity is closed. A null time_type throws here.
		role_name = roleName;
		if (time_type.equals("4")) {
			activity.finish();
		}
	}
	
	@Override
	public String getFontName() {
		String name = "";
		// Reads the name from a fixed system font file. If the file is missing or cannot be
		// parsed, "" is returned.
		try {
			TTFParser ttf = new TTFParser();
    		String path = "/system/fonts/DroidSansFallback.ttf";
			
			ttf.parse(path);
			
			name = ttf.getFontName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return name ;
	}

	@Override
	public void screenShotToShare(String imgPath, String text1, String text2, String text3, String text4,
			String text5, int shareType, int shareUiType) {
		 Log.e("JXShare", "JXShare screenShotToShare");
			String app_channel = getAppChannel();
			// The share argument is built with the channel from getAppChannel and a null first
			// field. JXShare completes it, and the result is posted under code 1010 for the
			// handler to act on.
			JXShareArg jxshareArg = new JXShareArg(null, imgPath, text1, text2, text3, app_channel, shareType, shareUiType);
			Message hmsg = new Message();
			hmsg.what = 1010;
			hmsg.obj = JXShare.getFinalJXShareArg(activity,jxshareArg); //获得
			handler.sendMessage(hmsg);
	};

	public void setLocalNotification(String textStr,int delayTime,int repeatInterval,String distinguishId) {
	}
	
	@Override
	public void jumpToUpdate(int id, String scheme, String url) {
		try {
			Message msg = new Message();
			msg.what = 1004;
			// If building the JSON fails, the exception is caught and no message is posted.
			JSONObject jobj = new JSONObject();
			jobj.put("code", id);
			jobj.put("scheme", scheme);
			jobj.put("url", url);
			msg.obj = jobj;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Runs the first login screen, with Facebook, Google, guest and account login, and registers
 * itself in CometOptions so that other code can reach it. Account login swaps XDLoginFragment into
 * fl_content while ll_mainlogin_content is hidden. On start, an intent extra can trigger an
 * automatic login from saved preferences; once that starts a sign-in, the rest of onStart is
 * skipped. Results from started activities go first to the Facebook helper and, if it does not
 * claim them, to the Google helper. Twenty taps on the logo open a web page built from the app's
 * settings.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Locale;

public class XDMainActivity extends Activity implements View.OnClickListener {

	FragmentTransaction transaction;

	private ImageView fblogin;
	private ImageView gglogin;
	private ImageView yklogin;
	private ImageView xdlogin;
	private ImageView logo;

	private RelativeLayout btn_close;
	Fragment xdregistfragment;
	Fragment xdloginfragment;
	LinearLayout logincontent;
	Context context;
	private static boolean isAutoLogin = true;
	private Activity ctx;

	// Every 20th tap on the logo opens the app check page with the SDK settings.
	private void splashClick(){
		// splashLineClick is static, so the count carries across instances within the process;
		// taps 1 to 19 return at once, and the 20th resets it to 0 and goes on.
		splashLineClick = splashLineClick + 1;
		if(splashLineClick < 20)
			return;
		splashLineClick = 0;
		String appid = PassportHelper.model(this).m_appid;
		String fuid = PassportHelper.model(this).m_fuid;
		String fbappid = PassportHelper.model(this).m_facebook_app_id;
		int ver = CometOptions.version;
		String deviceId = DeviceHelper.getDeviceID();
		String[] tapjoy = Advertise.getTapjoy(appid);
		String tapjoyId = "";
		// The Tapjoy and party lists may be null or empty; only their first entry is sent, and an
		// empty string otherwise.
		if ((null != tapjoy) && tapjoy.length > 0) {
			tapjoyId = tapjoy[0];
		}
		String[] autoappparty = GameInfo.getParty(appid);
		String party = "";
		if ((null != autoappparty) && autoappparty.length > 0) {
			party = autoappparty[0];
		}
		String gaTrackingId = CometPassport.getGaTrackingId(appid);
		String chartboost = "";
		// Any failure reading the Chartboost_id string, such as a missing resource, leaves
		// chartboost empty instead of stopping the page.
		try {
			chartboost = CometOptions.appActivity.getString(getIdentifier("Chartboost_id","string"));
		} catch (Exception e) {
		}
		String afId = GameInfo.getAFId(appid);
		String tyrant = GameInfo.getTyrant(appid);
		String metaps = GameInfo.getMetaps(appid);
		int trole = CometPreferences.getRoleEvt("role.level");
		int ttuto = CometPreferences.getRoleEvt("role.tutorial");
		int tmiss = CometPreferences.getRoleEvt("role.achievement");
		String imei = CometPassport.getIMEI(this);
		String mac = CometPassport.getLocalMacAddress(this);
		String infoInit = "appid=%s&facebookappid=%s&ver=%d&talkingdata=%s&fuid=%s&packagename=%s&gatrackerid=%s&sdkver=%s&device_id=%s&tapjoy=%s&imei=%s&mac=%s&InternalAD=Support&party=%s&ChartboostID=%s&appsflyerid=%s&ShortCut=Support&tyrant=%s&metaps=%s&t1=%d&t2=%d&t3=%d";
		// The fixed locale keeps the %d numbers formatted the same whatever the device language;
		// the talkingdata field is always sent empty.
		String info = String.format(Locale.CHINESE, infoInit, appid, fbappid, ver, "", fuid, CometPassport.urlencode(getPackageName()), CometPassport.urlencode(gaTrackingId), CometPassport.urlencode(CometPassport.SDK_Ver), CometPassport.urlencode(deviceId), CometPassport.urlencode(tapjoyId), CometPassport.urlencode(imei), CometPassport.urlencode(mac), CometPassport.urlencode(party), CometPassport.urlencode(chartboost), CometPassport.urlencode(afId), CometPassport.urlencode(tyrant), CometPassport.urlencode(metaps), trole, ttuto, tmiss);
		// setPost turns the plain query into the parameter string placed after "appcheck?".
		String params = CometPassport.model().setPost(info, this);
		String url = String.format(Locale.CHINESE, "https://%s/internal/appcheck?%s", CometOptions.getHost(), params);
		Log.e("url",url);
		Intent intent = new Intent();
		intent.putExtra("url",url);
		intent.setClass(this,WebViewActivity.class);
		// Started for a result with request code 1, so its return also passes through
		// onActivityResult.
		startActivityForResult(intent,1);
	}


	public boolean autoLogin(){
		// Returns true when a sign-in was started from saved data, and false only when the stored
		// type is neither "fb" nor "guest" and verifyPassword rejects the stored username and
		// password.
		boolean bAutoLogin = true;
		if (CometPreferences.getType().equals("fb")) {
			PassportHelper.model(this).m_facebook_button_login = true;
			CometPassport.model().signWithFbid(CometPreferences.getFacebookID(), "", XDMainActivity.this);
		} else if (CometPreferences.getType().equals("guest")) {
			// A guest value of "login", saved when the guest button was tapped, is cleared before
			// the guest sign-in.
			if(CometPreferences.getGuest().equals("login")){
				CometPreferences.saveGuest("");
			}

			CometPassport.model().signWithGuest(this);
		} else {
			if (CometPassport.verifyPassword(CometPreferences.getUsername(), CometPreferences.getPassword())) {
				CometPassport.model().signWithDevice(this);
			} else {
				bAutoLogin = false;
			}
		}
		return bAutoLogin;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// fblogin is re-enabled for every result; gglogin only when the Facebook helper returns
		// false and the result goes on to the Google helper.
		fblogin.setEnabled(true);
		if (!FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data)){
			gglogin.setEnabled(true);
			GoogleHelper.onActivityResult(this,requestCode,resultCode,data);
		}
	}

	private View findView(String view_name, String type) {
		int view_id = getIdentifier(view_name, type);
		return this.findViewById(view_id);
	}

	/**
	 * Resolves resources by name in this package, so the layout and its views are found at
	 * runtime; an unknown name gives 0.
	 */
	private int getIdentifier(String name, String type) {
		String packageName = this.getPackageName();
		return this.getApplicationContext().getResources().getIdentifier(name, type, packageName);
	}
	public static long lastClick = 0;
	public static long splashLineClick = 0;

	/**
	 * The same three-second, whole-second gate as in XDLoginFragment, but with its own lastClick,
	 * shared by the Facebook, Google and guest buttons here.
	 */
	private static boolean checkLastClickTime(){
		long curClick = System.currentTimeMillis() / 1000;
		if  (( curClick - lastClick ) < 3 ){
			return false;
		}else{
			lastClick = curClick;
			return true;
		}
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Both fields are set before any view is built, so code that reads CometOptions sees this
		// activity from creation on.
		CometOptions.xdMainActivity = this;
		CometOptions.appActivity = this;
		setContentView(getIdentifier("txwy_xd_main", "layout"));
		logincontent = (LinearLayout) findViewById(getIdentifier("ll_mainlogin_content","id"));
		fblogin = (ImageView) findViewById(getIdentifier("iv_fb_login", "id"));
		gglogin = (ImageView) findViewById(getIdentifier("iv_gg_login", "id"));
		yklogin = (ImageView) findViewById(getIdentifier("iv_guest_login", "id"));
		xdlogin = (ImageView) findViewById(getIdentifier("iv_xd_login", "id"));
		logo = (ImageView) findViewById(getIdentifier("iv_logo", "id"));
		btn_close = (RelativeLayout) findViewById(getIdentifier("btn_close", "id"));
		ctx = this;

		fblogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkLastClickTime()) {
					PassportHelper.model(ctx).m_facebook_button_login = true;
					FacebookHelper.model().doLogin(ctx);
				}
			}
		});
		gglogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkLastClickTime()) {
					GoogleHelper.getUsername(ctx);
				}
			}
		});
		yklogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkLastClickTime()) {
					CometPreferences.saveGuest("login");
					// The guest flag and the first-login flag are both saved before the dialog
					// shows, so the explanation appears once and cancelling leaves the guest flag
					// set; later taps sign in at once.
					if(!CometPreferences.getGuestFirstLogin()){
						CometPreferences.saveGuestFirstLogin();
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						builder.setTitle(ctx.getString(getIdentifier("GUEST_FIRST_LOGON_INFO", "string")));
						builder.setMessage(ctx.getString(getIdentifier("GUEST_FIRST_LOGON_TEXT", "string")));
						builder.setCancelable(false);
						builder.setPositiveButton(ctx.getString(getIdentifier("GUEST_QUICK_LOGON", "string")),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										CometPassport.model().signWithGuest(ctx);
									}
								}).setNegativeButton(ctx.getString(getIdentifier("GUEST_FIRST_LOGON_CANEL", "string")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}else {
						CometPassport.model().signWithGuest(ctx);
					}
				}
			}
		});

		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				splashClick();
			}
		});
		xdlogin.setOnClickListener(this);
		btn_close.setOnClickListener(this);

		FacebookHelper.model().onCreate(this, savedInstanceState);
		CometOptions.appActivity = this;
	}

	public void onClick(View v) {
		int id = v.getId();
		// A transaction is begun for every click; only the xdlogin branch commits it.
		transaction = getFragmentManager().beginTransaction();
		if(id == xdlogin.getId()){
			// INVISIBLE keeps the main content's space in the layout while the fragment fills
			// fl_content; XDLoginFragment's back button makes it visible again.
			logincontent.setVisibility(View.INVISIBLE);
			xdloginfragment = new XDLoginFragment();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.replace(getIdentifier("fl_content", "id"), xdloginfragment);
			transaction.commit();
		} else if(id  == btn_close.getId()){
			// txwyDidPassport is called on the delegate, if one is set, before finish.
			if (PassportHelper.model(ctx).m_signin_delegete != null) {
				Log.d("login","sdk txwyDidPassport start");
				PassportHelper.model(ctx).m_signin_delegete.txwyDidPassport();
				Log.d("login","sdk txwyDidPassport end");
			}
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Needs the autologin extra to be true and isAutoLogin to hold; the extra is removed
		// first, so a later onStart of the same activity does not log in again.
		if (bundle != null && bundle.getBoolean("autologin", false) && isAutoLogin) {
			intent.removeExtra("autologin");
			// A started sign-in returns early, so the close-button check and
			// FacebookHelper.onStart are skipped for this start.
			if(autoLogin()){
				return;
			}
		}
		if(GameInfo.isXindongClose(PassportHelper.model(this).m_appid)&& null!=btn_close){
			btn_close.setVisibility(View.INVISIBLE);
		}

		FacebookHelper.model().onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Matches the FacebookHelper.onStart call in onStart, which is skipped when auto-login
		// starts a sign-in.
		FacebookHelper.model().onStop();
	}
	/**
	 * The quit dialog appears only for apps where isXindongClose holds, and only on the first,
	 * non-repeated back press. Confirming finishes the task's activities and ends the process. That
	 * press is consumed so that the screen stays behind the dialog; other key events go on to super.
	 */
	public boolean onKeyDown(  int keyCode, KeyEvent event )  {
		if(GameInfo.isXindongClose(PassportHelper.model(this).m_appid))
			if( keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0 ){
					AlertDialog.Builder builder = new AlertDialog.Builder(XDMainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					builder.setMessage(XDMainActivity.this.getString(getIdentifier("MSG_QUIT_ALERT_INFO","string")));
					builder.setPositiveButton(XDMainActivity.this.getString(getIdentifier("MESSAGE_UPDATE_CONFIRM",  "string")),
							new DialogInterface.OnClickListener(){
								public void onClick( DialogInterface dialog,int which ){
									XDMainActivity.this.finishAffinity();
									System.exit(0);
								}
							}).setNeutralButton(XDMainActivity.this.getString(getIdentifier("MESSAGE_UPDATE_CANCEL", "string")),
							new DialogInterface.OnClickListener(){
								public void onClick( DialogInterface dialog,int which ){
								}
							}).create().show();
					return true;
		}
		return super.onKeyDown(keyCode,event) ;
	}
}

/*
 * Shows the account login form inside the host activity's fl_content container and routes its
 * taps. The Facebook and Google buttons hand off to their helpers, the submit button checks the
 * fields and starts a sign-in, and the register link swaps in a registration fragment. Views are
 * found by resource name at runtime, and ctx comes from the inflater's context in onCreateView, so
 * every handler relies on that method having run. Back hides this fragment and shows
 * XDMainActivity's ll_mainlogin_content again, which that activity hid when it opened this
 * fragment.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class XDLoginFragment extends Fragment implements View.OnClickListener {

	private TextView tv_forget;
	private TextView tv_reg;

	private RelativeLayout btn_close;
	private RelativeLayout btn_back;
	private Button btn_fb;
	private Button btn_gg;
	private Button btn_xd;

	RelativeLayout content;
	/**
	 * Shared by every instance of this fragment but separate from XDMainActivity.lastClick, so the
	 * two screens gate their taps independently.
	 */
	public static long lastClick = 0;
	private Activity ctx;

	static boolean checkLastClickTime(){
		// Counts whole seconds: with lastClick at 100, a tap at 102 gives 2 and is refused without
		// updating lastClick, while a tap at 103 passes and sets lastClick to 103. The initial 0
		// lets the first tap through.
		long curClick = System.currentTimeMillis() / 1000;
		if  (( curClick - lastClick ) < 3 ){
			return false;
		}else{
			lastClick = curClick;
			return true;
		}
	}

	private int getIdentifier(Context context, String name, String type) {
		String packageName = context.getPackageName();
		// Looks up an id by name in this package's resources, so the layout need not be known at
		// compile time; an unknown name gives 0.
		return context.getApplicationContext().getResources().getIdentifier(name, type, packageName);
	}

	public void onClick(View v){
		int id = v.getId();
		// Compares against the stored views' ids, so this listener serves only the four views that
		// register it at the end of onCreateView.
		if(id == tv_reg.getId()){
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			XDRegistFragment registFragment = new XDRegistFragment();
			transaction.replace(getIdentifier(v.getContext(), "fl_content", "id"), registFragment);
			transaction.commit();
		}else if(id  == btn_back.getId()){
			LinearLayout ll = (LinearLayout) ctx.findViewById(getIdentifier(ctx,"ll_mainlogin_content","id"));
			ll.setVisibility(View.VISIBLE);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// Hiding rather than removing keeps the fragment and its views in place.
			transaction.hide(this);
			transaction.commit();
			((InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(content.getWindowToken(), 0);
		}else if(id  == btn_close.getId()){
			if (PassportHelper.model(ctx).m_signin_delegete != null) {
				Log.d("login","sdk txwyDidPassport start");
				PassportHelper.model(ctx).m_signin_delegete.txwyDidPassport();
				Log.d("login","sdk txwyDidPassport end");
			}
			((InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(content.getWindowToken(), 0);
			ctx.finish();
		}else if(id  == content.getId()){
			((InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(content.getWindowToken(), 0);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		int resId = inflater.getContext().getApplicationContext().getResources().getIdentifier("txwy_xd_login_fragment", "layout", inflater.getContext().getPackageName());
		View view = inflater.inflate(resId,container,false);
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		btn_fb = (Button) view.findViewById(getIdentifier(inflater.getContext(), "btn_fb_login", "id"));
		btn_gg = (Button) view.findViewById(getIdentifier(inflater.getContext(), "btn_gg_login", "id"));
		btn_xd = (Button) view.findViewById(getIdentifier(inflater.getContext(), "btn_submit", "id"));
		btn_back = (RelativeLayout) view.findViewById(getIdentifier(inflater.getContext(), "btn_back", "id"));
		btn_close = (RelativeLayout) view.findViewById(getIdentifier(inflater.getContext(), "btn_close", "id"));
		tv_reg = (TextView) view.findViewById(getIdentifier(inflater.getContext(), "tv_register", "id"));
		tv_forget = (TextView) view.findViewById(getIdentifier(inflater.getContext(), "tv_forget_password", "id"));
		content = (RelativeLayout) view.findViewById(getIdentifier(inflater.getContext(), "rl_login_content", "id"));
		// ctx must be set before the listeners below fire and before the check at the end, which
		// reads the app id through it.
		ctx = (Activity) inflater.getContext();
		btn_fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLastClickTime()) {
					PassportHelper.model(ctx).m_facebook_button_login = true;
					FacebookHelper.model().doLogin(ctx);
				}
			}
		});
		btn_gg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLastClickTime()) {
					GoogleHelper.getUsername(ctx);
				}
			}
		});
		btn_xd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the root view, not the button, because xdLogin looks the input fields up
				// inside it.
				xdLogin(view);
			}
		});
		tv_forget.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CometPassport.model().forgetPassword(ctx);
			}
		});
		btn_close.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_reg.setOnClickListener(this);
		content.setOnClickListener(this);
		// Close is made invisible but keeps its space in the layout.
		if(GameInfo.isXindongClose(PassportHelper.model(ctx).m_appid)&& null!=btn_close){
			btn_close.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	public void xdLogin(View v){
		// The submit listener does not gate taps itself, so this check gives account login its
		// three-second guard.
		if (!checkLastClickTime()) {return;}
		EditText username = (EditText) v.findViewById(getIdentifier(v.getContext(), "et_input_username", "id"));
		EditText password = (EditText) v.findViewById(getIdentifier(v.getContext(), "et_input_password", "id"));

		// An empty username stops the login: focus moves to the field and the MSG_INPUT_USERNAME
		// message is shown.
		if (username.getText().length() == 0) {
			username.setFocusable(true);
			username.requestFocus();
			NotifyWnd.show(v.getContext().getString(getIdentifier(v.getContext(), "MSG_INPUT_USERNAME", "string")));
			return;
		}
		// When verifyPassword accepts the pair, the device sign-in runs and the typed values are
		// not stored; otherwise they are saved in the PassportHelper model before signIn is called
		// with an empty last argument.
		if (CometPassport.verifyPassword(username.getText().toString(), password.getText().toString())) {
			CometPassport.model().signWithDevice(ctx);
		} else {
			PassportHelper.model(ctx).m_username = username.getText().toString();
			PassportHelper.model(ctx).m_password = password.getText().toString();
			CometPassport.model().signIn(ctx, username.getText().toString(), password.getText().toString(), "");
		}
	}
}

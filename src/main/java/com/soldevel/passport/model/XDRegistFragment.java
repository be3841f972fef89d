/*
 * Shows the registration screen as a fragment laid over the host activity's login content.
 * onCreateView inflates a layout looked up by name, switches the window to fullscreen, keeps the
 * inflating context as the activity and wires the back, close, terms, background and register
 * views. Register runs reg on the inflated root, which throttles taps, checks the three fields and
 * passes the credentials to the passport model and sign-up call. Back hides the fragment and shows
 * the login content again, while close notifies the sign-in delegate and finishes the activity.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.Fragment;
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

public class XDRegistFragment extends Fragment implements View.OnClickListener {
/**
 * Set in onCreateView from the inflater's context, so onClick and reg only work once the view has
 * been created.
 */
private Activity ctx;
private Button btn_reg;

private RelativeLayout btn_back;
private RelativeLayout btn_close;
private TextView tv_terms;
RelativeLayout content;

/**
 * Looks up a resource id by name in the app's own package at runtime, so layouts, views and
 * strings are found without generated constants; Resources.getIdentifier returns 0 when the name
 * is absent.
 */
private int getIdentifier(Context ctx, String name, String type) {
    return ctx.getApplicationContext().getResources().getIdentifier(name, type, ctx.getPackageName());
}

/**
 * Static, so every instance of this fragment shares one throttle, and it holds whole seconds
 * rather than milliseconds.
 */
public static long lastClick = 0;

// Allows at most one click every 3 seconds
static boolean checkLastClickTime(){
	// Dividing by 1000 makes the check work in whole seconds. Taps at 10.9 s and 13.0 s give 10
	// and 13, a difference of 3, so the second tap passes although it came only 2.1 s later.
	long now = System.currentTimeMillis()/1000;
	
	if(now-lastClick<3){
		return false;
	}
	
	lastClick = now;
	return true;	
}

private void reg(View view) {
	// The throttle runs before validation, so a tap that fails validation still starts the wait
	// for the next attempt.
	if(checkLastClickTime())
	{
	    EditText username = (EditText) view.findViewById(getIdentifier(view.getContext(),"et_input_username","id"));
	    EditText password = (EditText) view.findViewById(getIdentifier(view.getContext(),"et_input_password","id"));
	    EditText confirm = (EditText) view.findViewById(getIdentifier(view.getContext(), "et_input_confirm_password", "id"));
	    // Checks run in the order username, password, then confirmation, and only the first
	    // failing field gets focus and a message.
	    if ( username.getText().length() == 0){            	
	        username.setFocusable(true);
	        username.requestFocus();
	        NotifyWnd.show(getString(getIdentifier(this.ctx, "MSG_INPUT_USERNAME", "string")));

	    } else if ( password.getText().length() == 0 ){
	        password.setFocusable(true);
	        password.requestFocus();
	        NotifyWnd.show(getString(getIdentifier(this.ctx, "MSG_INPUT_PASSWORD", "string")));
	    } else if(!password.getText().toString().equals(confirm.getText().toString())){
	        confirm.setFocusable(true);
	        confirm.requestFocus();
	        NotifyWnd.show(getString(getIdentifier(this.ctx, "MSG_INPUT_CONFIRM", "string")));
	    } else {
	    	PassportHelper.model(ctx).m_username=username.getText().toString();
	    	PassportHelper.model(ctx).m_password=password.getText().toString();
	        CometPassport.model().signUp(username.getText().toString(), password.getText().toString(), ctx,"");
	    }
	}
}

@Override
public void onClick(View view) {
	int id = view.getId();
	
	// One listener serves four views, so the clicked id is compared against the views found in
	// onCreateView.
	if(id == btn_back.getId())
	{
	    LinearLayout main_content = (LinearLayout) this.ctx.findViewById(
	    		this.getIdentifier(this.ctx, "ll_mainlogin_content", "id"));
	    
	    main_content.setVisibility(View.VISIBLE);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();  
		transaction.hide(this);
		transaction.commit(); 
		
		// Closes the keyboard through the content view's window token so it does not stay over the
		// login screen.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
	}
	else if(id == btn_close.getId())
	{
		// The delegate is optional; the activity is finished whether or not it is set.
		if(PassportHelper.model(this.ctx).m_signin_delegete!=null){
			Log.d("login", "sdk txwyDidPassport start");
	    	PassportHelper.model(this.ctx).m_signin_delegete.txwyDidPassport();
	    	Log.d("login", "sdk txwyDidPassport end");
		}
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
		ctx.finish();
	}
	else if(id == tv_terms.getId())
	{
	    CometPassport.model().xdTerms(this.ctx);
	}
	else if(id == content.getId())
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
	}
}

@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,Bundle savedInstanceState) {
    	final View view = inflater.inflate(
    			inflater.getContext().getApplicationContext().getResources().getIdentifier("txwy_xd_register_fragment", "layout",
						inflater.getContext().getPackageName()), container, false);
    	
    	getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	this.ctx = (Activity)inflater.getContext();

	    btn_back = (RelativeLayout) view.findViewById(
	    		this.getIdentifier(inflater.getContext(), "btn_back", "id"));
	    
	    btn_close = (RelativeLayout) view.findViewById(
	    		this.getIdentifier(inflater.getContext(), "btn_close", "id"));
	    btn_reg = (Button) view.findViewById(
	    		this.getIdentifier(inflater.getContext(), "btn_register", "id"));
	    tv_terms = (TextView) view.findViewById(
	    		this.getIdentifier(inflater.getContext(), "tv_xd_terms", "id"));
	    
	    content = (RelativeLayout) view.findViewById(
	    		this.getIdentifier(inflater.getContext(), "rl_regist_content", "id"));
	    btn_back.setOnClickListener(this);
	    btn_close.setOnClickListener(this);
	    tv_terms.setOnClickListener(this);
	    content.setOnClickListener(this);
	    // Register has its own listener that passes the inflated root to reg, so the input fields
	    // are looked up inside this fragment's layout.
	    btn_reg.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				reg(view);
			}
			});

	    
	    // The close button stays visible unless GameInfo.isXindongClose returns true for the
	    // model's app id.
	    if(GameInfo.isXindongClose(PassportHelper.model(this.ctx).m_appid) && this.btn_close!=null){
	    		this.btn_close.setVisibility(View.INVISIBLE);
	    }
		
	    // Inflate the layout for this fragment
	    return view;

    }







}

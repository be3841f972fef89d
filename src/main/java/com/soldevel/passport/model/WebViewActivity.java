package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra. A "pay" page tells the pay delegate when it closes.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PassportHelper helper = PassportHelper.model(this);
		if (getIntent().getBooleanExtra("pay", false) && helper.m_passport_delegete != null) {
			helper.m_passport_delegete.txwyDidPay("", 0, helper.m_mark, 0, "");
		}
	}
}

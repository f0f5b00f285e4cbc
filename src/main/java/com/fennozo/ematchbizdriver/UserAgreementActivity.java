/*
 * Shows the user agreement from an HTML page bundled in the app's assets, loaded into the layout's
 * WebView, so no network is needed.
 */
package com.fennozo.ematchbizdriver;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * 用户协议，随应用附带
 */
public class UserAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_agreement);
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/user_agreement.html");
	}
}

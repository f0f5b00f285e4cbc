/*
 * Shows the about screen with the installed version name, and offers handlers that open the user
 * agreement, open the phone dialer with the support number, or close the screen.
 */
package com.fennozo.ematchbizdriver;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {
	private TextView versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		versionTv = (TextView) findViewById(R.id.versionTv);
		try {
			// Flags 0 fetch basic package info for this app; on failure the version text keeps its
			// layout value.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionTv.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void toUseragreement(View v) {
		Intent intent = new Intent(this, UserAgreementActivity.class);
		startActivity(intent);
	}

	/**
	 * ACTION_DIAL only prefills the dialer, so no call is placed until the user confirms it there.
	 */
	public void tocallcenter(View v) {
		// 用intent启动拨打电话
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:075500000000"));
		startActivity(intent);
	}

	public void back(View view) {
		finish();
	}

}

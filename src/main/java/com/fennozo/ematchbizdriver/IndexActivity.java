/*
 * Acts as the launch entry: makes sure the cache directory exists, then opens LogoActivity and
 * finishes so Back cannot return here.
 */
package com.fennozo.ematchbizdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fennozo.ematchbizdriver.util.EmatchBizDriverUtil;

public class IndexActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.getSharedPreferences("ematch_shared",
				Activity.MODE_PRIVATE);
		// mkdir creates only the last directory level; its result is just logged.
		if (!EmatchBizDriverUtil.baseCache.exists()) {
			boolean status = EmatchBizDriverUtil.baseCache.mkdir();
			Log.i("MKDRI", "" + status);
		}

		startActivity(new Intent(IndexActivity.this, LogoActivity.class));
		this.finish();

	}

}

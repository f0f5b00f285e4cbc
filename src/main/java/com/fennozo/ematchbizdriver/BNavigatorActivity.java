/*
 * Shows a navigation map under a one-line route title, both built in code rather than from a
 * layout. onCreate reads the start and end names and a layer mode from the Intent extras, so the
 * Intent must carry extras. onResume and onPause pass the lifecycle on to BNMapController.
 */
package com.fennozo.ematchbizdriver;

import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

/**
 * 实时导航：显示MapActivity算好的路线(起终点及其名称见Intent的Bundle)
 */
public class BNavigatorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle route = getIntent().getExtras();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView routeName = new TextView(this);
		routeName.setText(route.getString("start_name") + " → " + route.getString("end_name"));
		layout.addView(routeName);
		// Height 0 with weight 1 makes the map fill whatever height the title leaves.
		layout.addView(BaiduNaviManager.getInstance().createNMapView(this),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		BNMapController.getInstance().setLayerMode(route.getInt("routeguide_view_mode"));
	}

	@Override
	public void onResume() {
		super.onResume();
		BNMapController.getInstance().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		BNMapController.getInstance().onPause();
	}
}

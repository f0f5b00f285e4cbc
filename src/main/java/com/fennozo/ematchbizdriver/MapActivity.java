/*
 * Shows a Baidu navigation map and, as the screen is created, plans a route from the stored
 * current position (SystemConfig lat, lon, address) to a destination (lat1, lon1, address1). The
 * route result observer is registered in setViews and again on every resume. When planning
 * succeeds it stores the planned model. The navigation button then reads the start and end nodes
 * from that model and passes them in a Bundle to BNavigatorActivity. The phone button opens the
 * dialer with the "mobile" extra of the launching intent, and the map view sits in the frame only
 * while the activity is resumed.
 */
package com.fennozo.ematchbizdriver;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.comapi.routeplan.IRouteResultObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;
import com.baidu.navisdk.util.common.PreferenceHelper;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.fennozo.ematchbizdriver.util.SystemConfig;

import java.util.ArrayList;

/**
 * 该类主要展示了实时导航的基本使用.包含内容:1.发起导航；2.实时导航
 * 
 */
public class MapActivity extends BaseActivity {
	private MapGLSurfaceView mMapView = null;
	private FrameLayout mFrameLayout = null;
	private RoutePlanModel mRoutePlanModel = null;
	private Button realButton;
	private Button btnPhone;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉应用程序的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);

		// On versions before ICE_CREAM_SANDWICH, any existing navigation map view is destroyed
		// before a new one is created below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			BaiduNaviManager.getInstance().destroyNMapView();
		}

		// 初始化百度地图sdk，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());

		// The view is only created here; it is attached to mFrameLayout in onResume, which runs
		// after onCreate.
		mMapView = BaiduNaviManager.getInstance().createNMapView(this);
		mFrameLayout = (FrameLayout) findViewById(R.id.map_content);
		// Starts route planning, so the result can reach mRouteResultObserver before the buttons
		// are even wired up.
		setViews();
		realButton = (Button) findViewById(R.id.btnNavigation);
		btnPhone = (Button) findViewById(R.id.btnPhone);

		// 实时导航
		realButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the "track_locate_guide" preference to false before every real-GPS
				// navigation start.
				PreferenceHelper.getInstance(getApplicationContext())
						.putBoolean("track_locate_guide", false);
				startNavi(true);
			}
		});

		// 电话联系车主
		btnPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Toast.makeText(MapActivity.this, "联系车主", Toast.LENGTH_LONG)
				.show();
				// ACTION_DIAL opens the dialer prefilled with the number and lets the user place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + mobile));
				startActivity(intent);
			}
		});

	}

	private void setViews() {

		Intent intent = this.getIntent();
		mobile = intent.getExtras().getString("mobile");

		Log.i("XY", SystemConfig.lat + "///" + SystemConfig.lon);
		// 终点
		int endLat = (int) (SystemConfig.lat1 * 1e5);
		int endLon = (int) (SystemConfig.lon1 * 1e5);
		// 起点
		String startPoint = SystemConfig.address;
		int lat = (int) (SystemConfig.lat * 1e5);
		int lon = (int) (SystemConfig.lon * 1e5);
		// 起点和终点添加
		RoutePlanNode startPlanNode = new RoutePlanNode(lat, lon,
				4, startPoint, startPoint);
		RoutePlanNode endPlanNode = new RoutePlanNode(endLat, endLon,
				4, SystemConfig.address1, SystemConfig.address1);
		ArrayList<RoutePlanNode> list = new ArrayList<RoutePlanNode>(2);
		list.add(startPlanNode);
		list.add(endPlanNode);

		BNRoutePlaner.getInstance().setObserver(
				new RoutePlanObserver(this, null));
		BNRoutePlaner.getInstance().setCalcMode(2);
		BNRoutePlaner.getInstance().setRouteResultObserver(mRouteResultObserver);
		// If the request cannot start, only a toast is shown; mRoutePlanModel stays null, so the
		// navigation button answers with "请先算路！".
		if (!BNRoutePlaner.getInstance().setPointsToCalcRoute(list, 1)) {
			Toast.makeText(this, "规划失败", Toast.LENGTH_SHORT).show();
		}

	}

	/*
	 * 算路结果的回调观察者
	 */
	private IRouteResultObserver mRouteResultObserver = new IRouteResultObserver() {

		@Override
		public void onRoutePlanYawingSuccess() {

		}

		@Override
		public void onRoutePlanYawingFail() {

		}

		@Override
		public void onRoutePlanSuccess() {
			// 算路成功 切换到全览模式
			BNMapController.getInstance().setLayerMode(5);
			// This is the only place mRoutePlanModel is set, so startNavi does nothing useful
			// until a plan has succeeded.
			mRoutePlanModel = (RoutePlanModel) NaviDataEngine.getInstance()
					.getModel(RoutePlanModel.class.getSimpleName());
		}

		@Override
		public void onRoutePlanStart() {

		}

		@Override
		public void onRoutePlanFail() {

		}

		@Override
		public void onRoutePlanCanceled() {

		}

	};

	@Override
	public void onPause() {
		super.onPause();
		// While paused no observer is registered, so a plan finishing in that window does not set
		// mRoutePlanModel.
		BNRoutePlaner.getInstance().setRouteResultObserver(null);
		// Detaching mMapView is required because onResume adds it again, and Android throws
		// IllegalStateException when a view that already has a parent is added.
		mFrameLayout.removeAllViews();
		BNMapController.getInstance().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		BNRoutePlaner.getInstance().setRouteResultObserver(mRouteResultObserver);
		mFrameLayout.addView(mMapView);
		BNMapController.getInstance().onResume();
	}

	/**
	 * 启动导航
	 * 
	 * @param realGPS
	 *            true表示真实GPS导航，false模拟导航
	 */
	private void startNavi(boolean realGPS) {

		if (null == mRoutePlanModel) {
			Toast.makeText(MapActivity.this, "请先算路！", Toast.LENGTH_LONG).show();
			return;
		}
		RoutePlanNode startNode;
		startNode = (RoutePlanNode) mRoutePlanModel.getStartNode();
		RoutePlanNode endNode = (RoutePlanNode) mRoutePlanModel
				.getEndNode();
		if (startNode == null || endNode == null) {
			return;
		}
		int calcMode = BNRoutePlaner.getInstance().getCalcMode();
		Bundle bundle = new Bundle();
		// 构建 导航参数
		bundle.putInt("routeguide_view_mode", 0);
		bundle.putInt("calroute_done", 0);
		// x carries longitude and y latitude, in the units returned by the nodes' E6 getters.
		bundle.putInt("start_x",
				startNode.getLongitudeE6());
		bundle.putInt("start_y",
				startNode.getLatitudeE6());
		bundle.putInt("end_x", endNode.getLongitudeE6());
		bundle.putInt("end_y", endNode.getLatitudeE6());
		bundle.putString("start_name",
				mRoutePlanModel.getStartName(this, false));
		bundle.putString("end_name",
				mRoutePlanModel.getEndName(this, false));
		bundle.putInt("calcroute_mode", calcMode);
		// locate_mode is 2 for simulated and 1 for real GPS; the only caller passes true.
		if (!realGPS) {
			// 模拟导航
			bundle.putInt("locate_mode", 2);
		} else {
			// GPS导航
			bundle.putInt("locate_mode", 1);
		}
		Intent intent = new Intent(MapActivity.this, BNavigatorActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	// back按钮
	public void back(View v) {
		finish();
	}
}

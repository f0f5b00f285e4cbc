/*
 * Shows four order lists as tabs over one container and acts on the orders the lists report.
 * onCreate reads the logged-in ids and wires each tab's click to showTab. loadTabs then builds all
 * four fragments, selecting the tab the orderStatus extra names. The fragments call back through
 * OnOrderSelectedListener: counts go straight to the tab labels. Accepting or confirming an order
 * runs a blocking web service call on a worker thread, then posts the result to handler; on
 * success, handler rebuilds the lists on the next tab.
 */
package com.fennozo.ematchbizdriver;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennozo.ematchbizdriver.baseservice.GpsService;
import com.fennozo.ematchbizdriver.fragment.OrderCompletedListFragment;
import com.fennozo.ematchbizdriver.fragment.OrderConfrimListFragment;
import com.fennozo.ematchbizdriver.fragment.OrderPayListFragment;
import com.fennozo.ematchbizdriver.fragment.OrderWaitListFragment;
import com.fennozo.ematchbizdriver.service.RescueDriverWebService;
import com.fennozo.ematchbizdriver.util.AlertMsg;
import com.fennozo.interfaceas.OnOrderSelectedListener;

import java.util.Arrays;

/**
 * 订单页：待接单、待确认、待付款、已完成四个标签，各显示自己的列表
 */
public class OrderWaitActivity extends BaseActivity implements OnOrderSelectedListener {
	/**
	 * The seven arrays run in parallel: index i is the same tab in each, and loadTabs fills
	 * fragments in this same order.
	 */
	private static final String[] STATUS = { "orderWait", "orderConfirm", "orderPay", "orderCompleted" };
	private static final int[] LAYOUT_IDS = { R.id.orderWaitLayout, R.id.orderConfirmLayout,
			R.id.orderPayLayout, R.id.orderCompletLayout };
	private static final int[] IMAGE_IDS = { R.id.orderWaitImageView, R.id.orderConfirmImageView,
			R.id.orderPayImageView, R.id.orderCompletedImageView };
	private static final int[] STATUS_IDS = { R.id.tvOrderWaitStatus, R.id.tvOrderConfirmStatus,
			R.id.tvOrderPayStatus, R.id.tvOrderCompletedStatus };
	private static final int[] NUM_IDS = { R.id.tvOrderWaitNum, R.id.tvOrderConfirmNum,
			R.id.tvOrderPayNum, R.id.tvOrderCompletedNum };
	private static final int[] ICONS = { R.drawable.order_wait, R.drawable.order_confirm,
			R.drawable.order_pay, R.drawable.order_completed };
	private static final int[] ICONS_RED = { R.drawable.order_wait_red, R.drawable.order_confirm_red,
			R.drawable.order_pay_red, R.drawable.order_completed_red };

	/** 登录司机，列表从这里读取 */
	public String bdid;
	/**
	 * Like bdid, bid is null until a login has saved loginDriverId.
	 */
	public String bid;

	/**
	 * Filled by the first loadTabs in onCreate; showTab relies on all four entries being set.
	 */
	private final Fragment[] fragments = new Fragment[STATUS.length];
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order);
		SharedPreferences shared = getSharedPreferences("ematch_shared", Activity.MODE_PRIVATE);
		bdid = shared.getString("loginDriverBdId", null);
		bid = shared.getString("loginDriverId", null);
		for (int i = 0; i < LAYOUT_IDS.length; i++) {
			final int tab = i;
			findViewById(LAYOUT_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		// An absent or unknown status gives indexOf -1, which max turns into tab 0.
		loadTabs(Math.max(0, Arrays.asList(STATUS).indexOf(getIntent().getStringExtra("orderStatus"))));
		startService(new Intent(this, GpsService.class));
	}

	/**
	 * 重新加载四个列表，显示其中一个
	 */
	private void loadTabs(int selected) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// The old fragments are removed in the same transaction that adds the new ones, so the
			// swap commits at once and each list starts afresh.
			if (fragments[i] != null) {
				ft.remove(fragments[i]);
			}
		}
		fragments[0] = new OrderWaitListFragment();
		fragments[1] = new OrderConfrimListFragment();
		fragments[2] = new OrderPayListFragment();
		fragments[3] = new OrderCompletedListFragment();
		for (int i = 0; i < fragments.length; i++) {
			ft.add(R.id.id_contentFragment, fragments[i]);
			// All four fragments stay attached and only their visibility changes, so later tab
			// clicks switch tabs without reloading.
			if (i != selected) {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		markTab(selected);
	}

	private void showTab(int selected) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == selected) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		markTab(selected);
	}

	private void markTab(int selected) {
		// The selected tab gets its red icon and red label; the other tabs go back to the plain
		// icon and grey.
		for (int i = 0; i < fragments.length; i++) {
			((ImageView) findViewById(IMAGE_IDS[i])).setImageResource(i == selected ? ICONS_RED[i] : ICONS[i]);
			((TextView) findViewById(STATUS_IDS[i])).setTextColor(getResources().getColor(
					i == selected ? R.color.red : R.color.grey_77));
		}
	}

	@Override
	public void changeOrderView(int num, String orderStatus) {
		// A status not in STATUS is ignored.
		int tab = Arrays.asList(STATUS).indexOf(orderStatus);
		if (tab >= 0) {
			((TextView) findViewById(NUM_IDS[tab])).setText(String.valueOf(num));
		}
	}

	@Override
	public void onOrderReceiceSelected(final String rid, final String lat, final String lon) {
		// The dialog can't be cancelled, so it stays until handler dismisses it.
		pd = ProgressDialog.show(this, null, getString(R.string.submitting), true, false);
		new Thread() {
			@Override
			public void run() {
				// The call blocks, hence the worker thread. Message 70 carries the reply string
				// and, in arg1, the tab to open; the handler treats a null reply as a server
				// timeout.
				String rs = RescueDriverWebService.bizDriverAcceptDispatch(rid, lat, lon);
				// 接单成功后转到待确认
				handler.sendMessage(handler.obtainMessage(70, 1, 0, rs));
			}
		}.start();
	}

	@Override
	public void onOrderConfirmSelected(final String rid, final String price, final String serviceitem) {
		pd = ProgressDialog.show(this, null, getString(R.string.submitting), true, false);
		new Thread() {
			@Override
			public void run() {
				String rs = RescueDriverWebService.bizDriverConfirmOrder(rid, price, serviceitem);
				// 确认后转到待付款
				handler.sendMessage(handler.obtainMessage(70, 2, 0, rs));
			}
		}.start();
	}

	/**
	 * Built on the main thread, so handleMessage runs there and may touch views, which the worker
	 * threads must not do.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 70) {
				return;
			}
			if (pd != null) {
				pd.dismiss();
			}
			// Only the exact string "success" reloads. Any other reply keeps the current lists and
			// shows a failure toast.
			if (msg.obj == null) {
				AlertMsg.ToastLong(OrderWaitActivity.this, getString(R.string.link_server_timeout));
			} else if ("success".equals(msg.obj)) {
				// arg1 1 opens the confirm tab after accepting; 2 opens the pay tab after
				// confirming.
				loadTabs(msg.arg1);
			} else {
				AlertMsg.ToastLong(OrderWaitActivity.this, getString(R.string.receiveOrderFail));
			}
		}
	};

	/**
	 * Public with one View parameter, the form a layout's onClick attribute calls.
	 */
	public void toSettings(View v) {
		startActivity(new Intent(this, SettingsActivity.class));
	}
}

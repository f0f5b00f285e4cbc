/*
 * Drives the driver's order screen under Robolectric against a local stub server whose order,
 * location and reply data the tests read and change directly. Each test starts the screen with an
 * `orderStatus` extra and waits until the four counters match what it expects. It then reaches
 * into one of the four tab fragments and binds that tab's list rows to click their buttons.
 * `setUp` saves a login and a device position before every test, because the screens read both:
 * `lat` is reported when an order is taken and is used for distances and navigation.
 */
package com.fennozo.ematchbizdriver;

import static com.fennozo.ematchbizdriver.AppTestSupport.click;
import static com.fennozo.ematchbizdriver.AppTestSupport.string;
import static com.fennozo.ematchbizdriver.AppTestSupport.until;
import static com.fennozo.ematchbizdriver.AppTestSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.view.View;

import com.fennozo.ematchbizdriver.baseservice.GpsService;
import com.fennozo.ematchbizdriver.util.DateUtils;
import com.fennozo.ematchbizdriver.util.SystemConfig;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private StubServer server;
	private OrderWaitActivity activity;

	@Before
	public void setUp() throws IOException {
		server = AppTestSupport.server();
		AppTestSupport.saveLogin();
		// Later assertions depend on this position: the reported latitude "22.54", the distance
		// shown on a row and the start of the route all come from it.
		SystemConfig.lat = 22.5400;
		SystemConfig.lon = 113.9300;
	}

	/**
	 * With null the wait tab is shown, "orderConfirm" shows tab 1 and "orderPay" shows tab 2.
	 * `counts` is passed on as the four expected counter texts.
	 */
	private void open(String orderStatus, String... counts) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderWaitActivity.class);
		activity = Robolectric.buildActivity(OrderWaitActivity.class, intent.putExtra("orderStatus", orderStatus))
				.setup().get();
		untilCounts(counts);
	}

	/**
	 * The values are compared as text in the order wait, confirm, pay, completed. At least four
	 * values are needed or the loop runs past the array, and `until` keeps polling until all four
	 * match at once.
	 */
	private void untilCounts(String... counts) {
		int[] ids = { R.id.tvOrderWaitNum, R.id.tvOrderConfirmNum, R.id.tvOrderPayNum, R.id.tvOrderCompletedNum };
		until(() -> {
			for (int i = 0; i < 4; i++) {
				if (!counts[i].equals(((TextView) activity.findViewById(ids[i])).getText().toString())) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * Indexes 0 to 3 follow the same tab order as the counters. Classes are compared exactly, so a
	 * subclass would not match, and null comes back when that tab's fragment is not attached.
	 */
	private ListFragment tab(int i) {
		Class<?>[] tabs = { com.fennozo.ematchbizdriver.fragment.OrderWaitListFragment.class,
				com.fennozo.ematchbizdriver.fragment.OrderConfrimListFragment.class,
				com.fennozo.ematchbizdriver.fragment.OrderPayListFragment.class,
				com.fennozo.ematchbizdriver.fragment.OrderCompletedListFragment.class };
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f.getClass() == tabs[i]) {
				return (ListFragment) f;
			}
		}
		return null;
	}

	/** Binds the tab's rows as its list does, first to last, and gives row n. */
	private View row(int tab, int n) {
		ListAdapter adapter = tab(tab).getListAdapter();
		View wanted = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, tab(tab).getListView());
			// Row n is kept, but binding carries on to the last position so the adapter sees every
			// row once, as a scrolling list would.
			wanted = i == n ? row : wanted;
		}
		return wanted;
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void tabsShowTheirListsAndCounts() {
		open("orderConfirm", "2", "1", "1", "1");
		assertFalse(tab(1).isHidden());
		assertTrue(tab(0).isHidden() && tab(2).isHidden() && tab(3).isHidden());
		// Opening the screen also starts the position service.
		assertEquals(GpsService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(2, tab(0).getListAdapter().getCount());
		assertEquals("来得很快", ((TextView) row(3, 0).findViewById(R.id.comment)).getText().toString());

		activity.findViewById(R.id.orderPayLayout).performClick();
		// The tab switch only takes effect once queued main-thread work has run, so hidden states
		// are checked after idling.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(tab(2).isHidden());
		assertTrue(tab(1).isHidden());
		assertEquals("150.0", ((TextView) row(2, 0).findViewById(R.id.orderPrice)).getText().toString());

		click(activity, string(R.string.setting_title));
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void takeAnOrderThenConfirmItWithPriceAndServiceType() {
		open(null, "2", "1", "1", "1");
		assertFalse(tab(0).isHidden());
		row(0, 0).findViewById(R.id.btnReceiveOrder).performClick();
		// Taking one order moves it from wait to confirm: the counters go from 2,1,1,1 to 1,2,1,1.
		untilCounts("1", "2", "1", "1");
		assertEquals("confirm", server.orders.get("101").optString("status"));
		// The first position report sent with the take carries the latitude from setUp, printed as
		// "22.54".
		assertEquals("22.54", server.locations.get(0)[1]);
		assertFalse(tab(1).isHidden());

		View first = row(1, 0);
		assertEquals("101", SystemConfig.rid);
		first.findViewById(R.id.btnConfirmOrder).performClick();
		// Confirming with no price is refused locally with a toast before any service type is
		// chosen.
		untilToast("服务价格不能为空");
		first.findViewById(R.id.btServiceType).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Position 4 of the picker is the free-text choice, and choosing it shows the fields for a
		// custom item and price.
		assertEquals("其它", picker.getListView().getAdapter().getItem(4));
		shadowOf(picker).clickOnItem(4);
		assertEquals(View.VISIBLE, first.findViewById(R.id.otherService).getVisibility());
		((TextView) first.findViewById(R.id.etServiceItem)).setText("拖车加搭电");
		((TextView) first.findViewById(R.id.etServicePrice)).setText("180");
		first.findViewById(R.id.btnConfirmOrder).performClick();
		// Confirming moves order 101 from confirm to pay (1,2,1,1 becomes 1,1,2,1). Order 103
		// staying "confirm" shows that only the clicked row's order changed.
		untilCounts("1", "1", "2", "1");
		assertEquals("pay", server.orders.get("101").optString("status"));
		assertEquals("180.0", server.orders.get("101").optString("serviceCharge"));
		assertEquals("拖车加搭电", server.orders.get("101").optString("serviceItem"));
		assertEquals("confirm", server.orders.get("103").optString("status"));
	}

	@Test
	public void takingAnOrderThatIsGoneFails() throws Exception {
		open(null, "2", "1", "1", "1");
		// Changing the stub's copy after the list is loaded makes order 102 no longer waiting, so
		// the server refuses the take.
		server.orders.get("102").put("status", "confirm");
		row(0, 1).findViewById(R.id.btnReceiveOrder).performClick();
		untilToast(string(R.string.receiveOrderFail));
		AppTestSupport.stopServer();
		row(0, 0).findViewById(R.id.btnReceiveOrder).performClick();
		untilToast(string(R.string.link_server_timeout));
		// The failed request leaves order 101 waiting in the store that `server()` now returns.
		assertEquals("wait", AppTestSupport.server().orders.get("101").optString("status"));
	}

	@Test
	public void rowsDialTheOwnerAndShowTheDistance() {
		open(null, "2", "1", "1", "1");
		View first = row(0, 0);
		// The expected text comes from the app's own helper, with longitude before latitude, so
		// the test checks which coordinates the row uses rather than how the distance is
		// formatted.
		assertEquals(DateUtils.getDistance(113.9300, 22.5400, 113.9345f, 22.5405f),
				((TextView) first.findViewById(R.id.locRange)).getText().toString());
		first.findViewById(R.id.btnContactOwner).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void anOrderThatCantBeReadEndsItsListAndItsCount() throws Exception {
		// Each change breaks one field that some order's row reads. The counts then drop from
		// 2,1,1,1 to 1,1,0,1: a row that fails to read leaves its list together with the rows
		// after it, and the counter shrinks to match. The completed list still has its one row.
		server.orders.get("102").put("serviceCharge", "");
		server.orders.get("104").remove("vecType");
		server.orders.get("105").remove("feedbackscore");
		open("orderPay", "1", "1", "0", "1");
		// The pay tab's adapter is set asynchronously, so the test waits for it before counting.
		until(() -> tab(2).getListAdapter() != null);
		assertEquals(1, tab(0).getListAdapter().getCount());
		assertEquals(0, tab(2).getListAdapter().getCount());
		assertEquals(1, tab(3).getListAdapter().getCount());
	}

	@Test
	public void repliesThatComeAfterTheScreenIsGoneAreDropped() {
		// Holding the stub server's monitor makes any code that synchronizes on the same object
		// wait until the screen has been destroyed. The two-second wait then lets those held-back
		// replies arrive, and the test passes if handling them throws nothing.
		synchronized (server) {
			Robolectric.buildActivity(OrderWaitActivity.class).setup().pause().stop().destroy();
		}
		long gone = System.currentTimeMillis();
		until(() -> System.currentTimeMillis() - gone > 2000);
	}

	@Test
	public void aRecycledConfirmRowKeepsEachOrdersOwnPrice() throws Exception {
		server.orders.get("101").put("status", "confirm");
		open("orderConfirm", "1", "2", "1", "1");
		ListAdapter adapter = tab(1).getListAdapter();
		View row = adapter.getView(0, null, tab(1).getListView());
		TextView price = (TextView) row.findViewById(R.id.etServicePrice);
		price.setText("180");
		// Rebinding the same view for position 1 must clear the typed 180, because that position
		// has no price yet.
		adapter.getView(1, row, tab(1).getListView());
		assertEquals("", price.getText().toString());
		price.setText("200");
		View again = adapter.getView(0, null, tab(1).getListView());
		// A fresh view for position 0 gets back 180, not the 200 typed while the view showed
		// position 1, so entered prices are kept per position and not in the view.
		assertEquals("180", ((TextView) again.findViewById(R.id.etServicePrice)).getText().toString());
	}

	@Test
	public void mapPlansTheRouteAndStartsNavigation() {
		open("orderConfirm", "2", "1", "1", "1");
		row(1, 0).findViewById(R.id.btnToMap).performClick();
		Intent toMap = nextStarted();
		assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
		MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
		click(map, "开始导航");
		Intent navigate = nextStarted();
		assertEquals(BNavigatorActivity.class.getName(), navigate.getComponent().getClassName());
		// Coordinates travel as int degrees times 1e5, for example (int)(22.5400 * 1e5) = 2254000.
		// The end values reuse the same float literals so that float rounding matches the app's
		// conversion.
		assertEquals((int) (22.5400 * 1e5), navigate.getIntExtra("start_y", 0));
		assertEquals((int) (22.5431f * 1e5), navigate.getIntExtra("end_y", 0));
		assertEquals((int) (114.1180f * 1e5), navigate.getIntExtra("end_x", 0));
		assertEquals("深圳市罗湖区人民南路", navigate.getStringExtra("end_name"));
		BNavigatorActivity navigator = Robolectric.buildActivity(BNavigatorActivity.class, navigate).setup().get();
		// Building the navigator screen with that intent checks that it sets up without failing.
		assertNotNull(navigator.getWindow().getDecorView());
		click(map, "联系车主");
		assertEquals("tel:13900000003", nextStarted().getDataString());
	}
}

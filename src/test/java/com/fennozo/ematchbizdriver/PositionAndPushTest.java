/*
 * Checks two background paths: the position service reporting the device's location and address,
 * and the push receiver that opens screens when a notification is tapped. The first test feeds
 * Robolectric's location manager and geocoder and watches the stub server's location log over real
 * time. The second sends the push library's notification-opened broadcast and reads which
 * activity, if any, was started.
 */
package com.fennozo.ematchbizdriver;

import static com.fennozo.ematchbizdriver.AppTestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.fennozo.ematchbizdriver.baseservice.GpsService;
import com.fennozo.ematchbizdriver.util.SystemConfig;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PositionAndPushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void positionIsReportedEveryTwentySecondsUntilTheServiceStops() throws Exception {
		StubServer server = AppTestSupport.server();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.55);
		fix.setLongitude(114.05);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality("深圳市");
		address.setAddressLine(0, "深圳市福田区深南大道1号");
		// The location client reads this static geocoder, so the shadowed instance decides which
		// address comes back.
		LocationClient.geocoder = new Geocoder(app);
		shadowOf(LocationClient.geocoder).setFromLocation(Collections.singletonList(address));
		// The report carries this order id as its first field.
		SystemConfig.rid = "103";

		ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, new Intent(app, GpsService.class))
				.create().startCommand(0, 1);
		long started = System.currentTimeMillis();
		until(() -> !server.locations.isEmpty());
		// The first report arrives about 20 seconds after start, give or take 3 seconds.
		assertEquals(20000, System.currentTimeMillis() - started, 3000);
		assertArrayEquals(new String[] { "103", "22.55", "114.05" }, server.locations.get(0));
		// The city is the locality with its trailing "市" removed, while the address line is kept
		// whole.
		assertEquals("深圳", SystemConfig.city);
		assertEquals("深圳市福田区深南大道1号", SystemConfig.address);
		service.destroy();
		// A second report would be due at about 40 seconds. Waiting past 41 seconds after destroy
		// and still finding one entry shows the reports stopped with the service.
		until(() -> System.currentTimeMillis() - started > 41000);
		assertEquals(1, server.locations.size());
	}

	private Intent opened(String extra) {
		// The category is the app's package name, so the broadcast reaches this app's receiver.
		// The extra holds the JSON payload whose "type" picks the action.
		Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(push);
		// The receiver runs on the main looper, so it is idled before the started activity is
		// read; that activity is null when none was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void orderPushOpensTheWaitingOrders() {
		// Type 3 opens nothing, while type 16 opens the waiting-orders list.
		assertNull(opened("{\"type\":3}"));
		Intent orders = opened("{\"type\":16}");
		assertEquals(OrderWaitActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("orderWait", orders.getStringExtra("orderStatus"));
		// Starting an activity from a receiver's context needs `FLAG_ACTIVITY_NEW_TASK`.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, orders.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}

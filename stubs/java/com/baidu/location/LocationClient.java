/*
 * Stand-in for the map maker's location library (a device): each request hands the listeners
 * the phone's last known position from Android's own location service, with the city and
 * address from Android's geocoder when the option asks for them. No fix, no answer.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	/** Android's geocoder, one for the process, that names the city and address of a fix. */
	public static Geocoder geocoder;

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * The fix is delivered at once on this thread, in Android's coordinates, and coorType and
	 * scanSpan are never read. Baidu's client answers later, converts to the asked coordinate type
	 * and repeats fixes every scanSpan milliseconds.
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		for (String provider : manager.getProviders(true)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (fix == null || last.getTime() > fix.getTime())) {
				fix = last;
			}
		}
		if (fix == null) {
			return 2;
		}
		String city = null;
		String address = null;
		if (option.needAddress) {
			try {
				if (geocoder == null) {
					geocoder = new Geocoder(context.getApplicationContext());
				}
				List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					city = found.get(0).getLocality();
					address = found.get(0).getAddressLine(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), city, address);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
		return 0;
	}
}

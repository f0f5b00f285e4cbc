/*
 * Reports the device's position to the server every 20 seconds while the service runs. A Timer
 * task posts message 1 to the handler, which configures the Baidu LocationClient and starts it.
 * The listener stores city, address and coordinates in SystemConfig, uploads them for
 * SystemConfig.rid on a worker thread, then stops the client until the next tick. The worker
 * answers through the same handler: message 3 when no reply came, 65 with the reply text. onStart
 * creates the client before scheduling the timer, so the client exists before any tick reaches the
 * handler.
 */
package com.fennozo.ematchbizdriver.baseservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fennozo.ematchbizdriver.R;
import com.fennozo.ematchbizdriver.service.RescueDriverWebService;
import com.fennozo.ematchbizdriver.util.AlertMsg;
import com.fennozo.ematchbizdriver.util.SystemConfig;
import com.fennozo.ematchbizdriver.util.ValidateUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GpsService extends Service {
	/**
	 * One timer per service instance; once onDestroy cancels it, it accepts no further tasks.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;
	private LocationClient mLocationClient;

	
	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means callers can start this service but cannot bind to it.
		return null;
	}

	   /**
	    * Built as a field of the service on the main thread, so its messages run there, where the
	    * client is started and toasts can be shown.
	    */
	   Handler handler = new Handler() {

	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch(msg.what) {
	            case 1:
	    				LocationClientOption option = new LocationClientOption();
	    				option.setOpenGps(true); // 打开gps
	    				option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
	    				option.setCoorType("bd09ll");
	    				// The client is asked for a fix each 1000 ms, but the listener stops it
	    				// after a fix arrives, so it runs only briefly on each 20-second tick.
	    				option.setScanSpan(1000);
	    				
	    				option.setNeedDeviceDirect(true);
	    				option.setIsNeedAddress(true);
	    				mLocationClient.setLocOption(option);
	    				startLocation();

	    				break;
	            case 3:
	                AlertMsg.ToastLong(GpsService.this,
	                        getString(R.string.link_server_timeout));
	                break;
	            case 65:

	                // msg.obj is the reply string that sendBizDriverLocation's worker thread
	                // passed in.
	                doSendLocationResult((String)msg.obj);
	                break;

	            }

	        }

	    };
	@Override
    public void onCreate() {
        super.onCreate();
    }
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		 System.out.println("start++++++service");
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener());
		
		

			task = new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer's own thread, so it only posts message 1 and leaves
					// the location work to the handler.
					handler.sendEmptyMessage(1);
				}
			};
		// request a location fix every 20 seconds
		timer.schedule(task, 20 * 1000, 20 * 1000);
	}

	private void doSendLocationResult(String sendLocationStr) {
	
        // A "fail" reply gets a toast; any other reply is only parsed as JSON, and a parse error
        // is printed without telling the user.
        if ("fail".equals(sendLocationStr)) {
            AlertMsg.ToastLong(this, "发送经纬度失败");
        } else {
            try {
                new JSONObject(sendLocationStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    
	}

	private void startLocation() {
			// Restarts the client stopped after the previous fix, then asks it for a new fix.
			mLocationClient.start();
			mLocationClient.requestLocation();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (ValidateUtil.isNotEmpty(location.getCity())) {
				// Every 市 character is removed from the name; a null or empty city is stored as it
				// came.
				SystemConfig.city = location.getCity().replace("市", "");
			} else {
				SystemConfig.city = location.getCity();
			}
			SystemConfig.address = location.getAddrStr();
			SystemConfig.lat = location.getLatitude();
			SystemConfig.lon = location.getLongitude();
			
			// Coordinates go as decimal strings: a latitude of 30.25 is sent as "30.25".
			sendBizDriverLocation(SystemConfig.rid, SystemConfig.lat + "", SystemConfig.lon + "");
			// Stopping here leaves the client idle until the next tick restarts it.
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
			
		}
	}
	private void sendBizDriverLocation(final String rid, final String lat,
			final String lon) {

		// The network call runs off the main thread, and its result comes back only through the
		// handler.
		new Thread(new Runnable() {

			public void run() {
			String orderRes = RescueDriverWebService
					.saveBizDriverLocation(rid, lat, lon);

			// 3: server unreachable, 65: location sent
			if (orderRes == null) {
				 handler
		            .sendMessage(handler.obtainMessage(3, null));
			}else{
				handler
				.sendMessage(handler.obtainMessage(65, orderRes));
			}
			
			}
		}).start();
	}

	@Override
    public void onDestroy() {
        // Cancelling the timer stops new ticks. The null check covers a service destroyed before
        // onStart created the client.
        timer.cancel();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }
}

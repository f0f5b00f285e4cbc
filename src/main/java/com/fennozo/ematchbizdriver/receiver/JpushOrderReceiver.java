/*
 * Handles JPush broadcasts: reads the JSON in the extra field and, when its type is 16, opens
 * OrderWaitActivity on the waiting-orders view.
 */
package com.fennozo.ematchbizdriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.fennozo.ematchbizdriver.OrderWaitActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushOrderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();  
        String extraStr=bundle.getString(JPushInterface.EXTRA_EXTRA);  
        Log.i("JpushOrderReceiver", extraStr); 
        try {
			JSONObject jsb = new JSONObject(extraStr);
			// A missing or non-numeric type throws JSONException, which is only printed, so no
			// screen opens.
			int type = jsb.getInt("type");
			switch (type) {
			case 16: // 订单模块
				Intent in = new Intent(context, OrderWaitActivity.class);
				in.putExtra("orderStatus", "orderWait");
				// NEW_TASK is needed because a receiver's context is not an activity.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				context.startActivity(in);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
	}

}

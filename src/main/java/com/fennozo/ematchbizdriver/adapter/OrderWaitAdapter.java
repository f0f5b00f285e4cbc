/*
 * Fills each row of a list of rescue orders waiting for a driver. A row shows vehicle, time, owner
 * phone, service item, distance from the device and address, with buttons to call the owner and to
 * take the order. Each receive button carries its order id as a tag and each call button its phone
 * number, so the shared click listeners act on the tapped row. Taking an order sets
 * SystemConfig.rid and passes the id, with the device's SystemConfig latitude and longitude as
 * text, to the hosting context's onOrderReceiceSelected.
 */
package com.fennozo.ematchbizdriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennozo.ematchbizdriver.R;
import com.fennozo.ematchbizdriver.mode.RescueRecord;
import com.fennozo.ematchbizdriver.util.DateUtils;
import com.fennozo.ematchbizdriver.util.SystemConfig;
import com.fennozo.ematchbizdriver.util.ValidateUtil;
import com.fennozo.interfaceas.OnOrderSelectedListener;

import java.util.List;

public class OrderWaitAdapter extends BaseAdapter {
	
	private List<RescueRecord> orderList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * mobile, address, lat1, lon1 and rid are overwritten by each getView call, so the click
	 * handlers read the tapped button's tag rather than trusting these fields.
	 */
	private String mobile;
	private String address;
	private double lat1=0;
	private double lon1=0;
	private String rid;
	private OnOrderSelectedListener orderListener;
	private String bid;
	private String bdid;


	/**
	 * The context must implement OnOrderSelectedListener, or the cast throws ClassCastException.
	 */
	public OrderWaitAdapter(Context context,List<RescueRecord> data) {
		orderList = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		orderListener=(OnOrderSelectedListener) context;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderViewHandle orderViewHandle = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_list_item1, null);
			orderViewHandle = new OrderViewHandle();
			orderViewHandle.tvCarName = (TextView) convertView.findViewById(R.id.carName);
			orderViewHandle.tvOrderDate = (TextView) convertView.findViewById(R.id.orderDate);
			orderViewHandle.tvTelphone = (TextView) convertView.findViewById(R.id.telphone);
			orderViewHandle.tvOrderRescueName = (TextView)convertView.findViewById(R.id.orderRescueName);
			orderViewHandle.tvlocRange = (TextView) convertView.findViewById(R.id.locRange);
			orderViewHandle.tvResumeAddress = (TextView) convertView.findViewById(R.id.resumeAddress);
			orderViewHandle.btnContactOwner = (Button) convertView.findViewById(R.id.btnContactOwner);
			orderViewHandle.btnReceiveOrder = (Button) convertView.findViewById(R.id.btnReceiveOrder);
			
		} else {
            orderViewHandle = (OrderViewHandle) convertView.getTag();
        }
		
		RescueRecord rescueRecord = orderList.get(position);
		
		orderViewHandle.tvCarName.setText(rescueRecord.getVecType());
        String  createTimes = rescueRecord.getCreateTime();
        // Keeps the time before the first dot, e.g. "10:05:33.0" becomes "10:05:33".
        String  strings[]=createTimes.split("\\.");
        String  createTime=strings[0];
        orderViewHandle.tvOrderDate.setText(createTime);
		mobile = rescueRecord.getMobile();
		orderViewHandle.tvTelphone.setText(mobile);
		orderViewHandle.tvOrderRescueName.setText(rescueRecord.getServiceItem());
		
		// getX is taken as latitude and getY as longitude; the distance is measured from the
		// device position held in SystemConfig.
		lat1 = rescueRecord.getX();
		lon1 = rescueRecord.getY();
		
		String locDistant = DateUtils.getDistance(SystemConfig.lon, SystemConfig.lat, lon1, lat1);
		orderViewHandle.tvlocRange.setText(locDistant);
		address = rescueRecord.getAddress();
		orderViewHandle.tvResumeAddress.setText(address);
		orderViewHandle.btnContactOwner.setOnClickListener(contactOwnerListener);
		orderViewHandle.btnReceiveOrder.setOnClickListener(receiveOrderListener);
		// Each row's buttons carry that row's order id and owner, so a tap acts on the row tapped.
		// The order that positions are reported for (SystemConfig.rid) is the one the driver takes.
		rid=String.valueOf(rescueRecord.getRid());
		orderViewHandle.btnReceiveOrder.setTag(rid);
		orderViewHandle.btnContactOwner.setTag(mobile);
		convertView.setTag(orderViewHandle);
		return convertView;
	}
	
	View.OnClickListener receiveOrderListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the order id string set in getView. SystemConfig.rid is set only when a
			// listener is present, just before the callback, and the coordinates are sent as their
			// decimal text.
			rid = (String) v.getTag();
			if(ValidateUtil.isNotEmpty(rid)&&  ValidateUtil.isNotEmpty(SystemConfig.lat+"")  && ValidateUtil.isNotEmpty(SystemConfig.lon+"")){
				double lat=SystemConfig.lat;
				double lon=SystemConfig.lon;
				if(orderListener!=null){
					SystemConfig.rid=rid;
					orderListener.onOrderReceiceSelected(rid,lat+"",lon+"");
				}
			}
		}
	};
	
	View.OnClickListener contactOwnerListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the row's phone number; ACTION_DIAL only fills in the dialer and places
			// no call.
			mobile = (String) v.getTag();
			Toast.makeText(context, "联系车主", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));  
			context.startActivity(intent);  
		}
	};
	
	/**
	 * Looked-up views of one row, stored as the row's tag so a recycled row reuses them.
	 */
	private final class OrderViewHandle {
		private TextView tvCarName;
		private TextView tvOrderDate;
		private TextView tvTelphone;
		private TextView tvOrderRescueName;
		private TextView tvlocRange;
		private TextView tvResumeAddress;
		private Button btnContactOwner;
		private Button btnReceiveOrder;
		private TextView tvOrderStatusText;
	}
}

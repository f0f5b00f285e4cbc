/*
 * Shows a read-only list of rescue orders, one row each with vehicle type, creation time, service
 * item and charge. Row views are reused through a view holder stored as each row's tag.
 */
package com.fennozo.ematchbizdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennozo.ematchbizdriver.R;
import com.fennozo.ematchbizdriver.mode.RescueRecord;

import java.util.List;

public class OrderPayAdapter extends BaseAdapter {
	
	private List<RescueRecord> orderList;
	private LayoutInflater inflater;


	public OrderPayAdapter(Context context,List<RescueRecord> data) {
		orderList = data;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHandle orderViewHandle = null;
		if (convertView == null) {
			// Views are looked up only for a new row; a recycled row takes them from its tag.
			convertView = inflater.inflate(R.layout.order_list_item3, null);
			orderViewHandle = new OrderViewHandle();
			orderViewHandle.tvCarName = (TextView) convertView.findViewById(R.id.carName);
			orderViewHandle.tvOrderDate = (TextView) convertView.findViewById(R.id.orderDate);
			orderViewHandle.tvOrderRescueName = (TextView)convertView.findViewById(R.id.orderRescueName);
			orderViewHandle.tvOrderRescuePrice= (TextView)convertView.findViewById(R.id.orderPrice);
			
		} else {
            orderViewHandle = (OrderViewHandle) convertView.getTag();
        }

		RescueRecord rescureOrder = orderList.get(position);
		orderViewHandle.tvCarName.setText(rescureOrder.getVecType());
        String  createTimes = rescureOrder.getCreateTime();
        // E.g. "10:05:33.0" gives "10:05:33"; with no dot the whole text is kept.
        String  string[]=createTimes.split("\\.");
        String  createTime=string[0];
        orderViewHandle.tvOrderDate.setText(createTime);
		orderViewHandle.tvOrderRescueName.setText(rescureOrder.getServiceItem());
		// Appending "" turns the charge into a String, which setText shows as text.
		orderViewHandle.tvOrderRescuePrice.setText(rescureOrder.getServiceCharge()+"");
		
		convertView.setTag(orderViewHandle);
		return convertView;
	}
	
	
	
	private final class OrderViewHandle {
		private TextView tvCarName;
		private TextView tvOrderDate;
		private TextView tvOrderRescueName;
		private TextView tvOrderRescuePrice;
	}
	
}

/*
 * Fills one list row for each finished rescue order, showing vehicle type, creation time, service
 * item, charge, feedback rating and comment from the RescueRecord list passed in. Rows are
 * recycled. A new row is inflated, and its views are looked up once into an OrderViewHandle stored
 * as the view's tag. A reused row gets its holder back from that tag.
 */
package com.fennozo.ematchbizdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennozo.ematchbizdriver.R;
import com.fennozo.ematchbizdriver.mode.RescueRecord;
import com.fennozo.ematchbizdriver.util.ValidateUtil;

import java.util.List;

public class OrderCompleteAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * The list passed in is held by reference, not copied, so the row count and contents follow
	 * it.
	 */
	private List<RescueRecord> orderList;
	public OrderCompleteAdapter(Context context,List<RescueRecord> list){
		orderList=list;
		inflater=LayoutInflater.from(context);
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
		// The position doubles as the id, so an id names a different order once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHandle orderViewHandle=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.order_list_item4, null);
			orderViewHandle=new OrderViewHandle();
			orderViewHandle.tvCarName=(TextView) convertView.findViewById(R.id.carName);
			orderViewHandle.tvOrderDate=(TextView) convertView.findViewById(R.id.orderDate);
			orderViewHandle.tvOrderRescueName=(TextView) convertView.findViewById(R.id.orderRescueName);
			orderViewHandle.tvServiceCharge=(TextView) convertView.findViewById(R.id.servicePrice);
			orderViewHandle.fbScore=(RatingBar) convertView.findViewById(R.id.feedBackScore);
			orderViewHandle.tvComment=(TextView) convertView.findViewById(R.id.comment);
		}else
			orderViewHandle = (OrderViewHandle) convertView.getTag();
		RescueRecord order=orderList.get(position);
		orderViewHandle.tvCarName.setText(order.getVecType());
		String createTime=order.getCreateTime();
		// Drops everything from the first dot on, so 10:15:30.0 becomes 10:15:30; a time with no
		// dot is shown whole.
		orderViewHandle.tvOrderDate.setText(createTime.split("\\.")[0]);
		orderViewHandle.tvOrderRescueName.setText(order.getServiceItem());
		orderViewHandle.tvServiceCharge.setText(order.getServiceCharge()+"");
		// Feedback is a numeric string parsed into the star rating; empty or missing feedback
		// shows zero stars.
		if(ValidateUtil.isNotEmpty(order.getFeedback()))
		   orderViewHandle.fbScore.setRating(Float.parseFloat(order.getFeedback()));
		else
			orderViewHandle.fbScore.setRating(0);
		orderViewHandle.tvComment.setText(order.getComment()+"");
		// The tag is set on every call; for newly inflated rows this is the only place it is
		// stored.
		convertView.setTag(orderViewHandle);	
		return convertView;
	}
	private final class OrderViewHandle{
		private TextView tvCarName,tvOrderDate,tvOrderRescueName,tvServiceCharge;
		private TextView tvEvaluation,tvComment,tvTelphone;
		private RatingBar  fbScore;
	}
}

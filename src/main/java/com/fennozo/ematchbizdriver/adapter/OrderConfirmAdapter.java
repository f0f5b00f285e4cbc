/*
 * Fills each row of a list of rescue orders awaiting confirmation from RescueRecord objects. Each
 * row has call, map and confirm buttons, a price field and a service-type picker. Prices typed and
 * service types chosen are kept in two maps keyed by list position, so they survive row recycling
 * and can be read back when the row's confirm button is tapped. Row buttons carry their position
 * as a tag. Each click handler first calls selectRow, which loads that row's order into the shared
 * fields and SystemConfig.rid, and then dials, opens MapActivity or passes id, price and service
 * item to the hosting context's onOrderConfirmSelected.
 */
package com.fennozo.ematchbizdriver.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennozo.ematchbizdriver.MapActivity;
import com.fennozo.ematchbizdriver.R;
import com.fennozo.ematchbizdriver.mode.RescueRecord;
import com.fennozo.ematchbizdriver.util.DateUtils;
import com.fennozo.ematchbizdriver.util.SystemConfig;
import com.fennozo.ematchbizdriver.util.ValidateUtil;
import com.fennozo.interfaceas.OnOrderSelectedListener;

import java.util.HashMap;
import java.util.List;

public class OrderConfirmAdapter extends BaseAdapter {
	
	private List<RescueRecord> orderList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * mobile, address, lat1, lon1, price and serviceitem hold the current order. getView
	 * overwrites them for every row it draws, so they name the tapped row only after selectRow has
	 * run.
	 */
	private String mobile;
	private String address;
	private double lat1;
	private double lon1 ;
	private String rdwid;
	private OnOrderSelectedListener listener;
	private String rid;
	private String price;
	private String serviceitem;

	/**
	 * The context must implement OnOrderSelectedListener, or the cast throws ClassCastException.
	 * Confirmed orders are reported to it.
	 */
	public OrderConfirmAdapter(Context context,List<RescueRecord> data) {
		orderList = data;
		this.context=context;
		inflater = LayoutInflater.from(context);
		listener=(OnOrderSelectedListener) context;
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
		// Ids are plain list positions, so they shift whenever the list contents change.
		return position;
	}
	// Entered service prices, keyed by list position
	HashMap<Integer, String> servicePrices=new HashMap<Integer, String>();
	// Chosen service items, keyed by list position
	HashMap<Integer, String> serviceItems=new HashMap<Integer, String>();
	/**
	 * A new row has its views looked up once into an OrderViewHandle, which is stored as the
	 * view's tag, so a recycled row skips the lookups and only rebinds text, listeners and tags.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderViewHandle orderViewHandle = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_list_item2, null);
			orderViewHandle = new OrderViewHandle();
			orderViewHandle.tvCarName = (TextView) convertView.findViewById(R.id.carName);
			orderViewHandle.tvOrderDate = (TextView) convertView.findViewById(R.id.orderDate);
			orderViewHandle.tvTelphone = (TextView) convertView.findViewById(R.id.telphone);
			orderViewHandle.tvOrderRescueName = (TextView)convertView.findViewById(R.id.orderRescueName);
			orderViewHandle.tvlocRange = (TextView) convertView.findViewById(R.id.locRange);
			orderViewHandle.tvResumeAddress = (TextView) convertView.findViewById(R.id.resumeAddress);
			orderViewHandle.btnContactOwner = (Button) convertView.findViewById(R.id.btnContactOwner);
			orderViewHandle.btnToMap = (Button) convertView.findViewById(R.id.btnToMap);
			orderViewHandle.btnConfirmOrder = (Button) convertView.findViewById(R.id.btnConfirmOrder);
			 orderViewHandle.etServicePrice=(EditText) convertView.findViewById(R.id.etServicePrice);
			orderViewHandle.btServiceType=(Button) convertView.findViewById(R.id.btServiceType);
			orderViewHandle.otherServiceLayout=(LinearLayout) convertView.findViewById(R.id.otherService);
			orderViewHandle.etServiceItem=(EditText) convertView.findViewById(R.id.etServiceItem);
			
		} else {
            orderViewHandle = (OrderViewHandle) convertView.getTag();
        }
		
		// One watcher a row, for the position it shows now: a recycled row drops its old one.
		orderViewHandle.etServicePrice.removeTextChangedListener(orderViewHandle.priceWatcher);
		// The watcher captures this call's position, so typing stores the text under the row's
		// current position and also in the shared price field.
		orderViewHandle.priceWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				 System.out.println("------------------"+s.toString());
				 price=s.toString();
				 servicePrices.put(position, s.toString());
			}
		};
		orderViewHandle.etServicePrice.addTextChangedListener(orderViewHandle.priceWatcher);
		RescueRecord rescueRecord = orderList.get(position);
		orderViewHandle.tvCarName.setText(rescueRecord.getVecType());
        String  createTimes = rescueRecord.getCreateTime();
        // Keeps the text before the first dot, e.g. "10:05:33.0" becomes "10:05:33"; text with no
        // dot is shown whole.
        String str[]=createTimes.split("\\.");
        String createTime=str[0];
        orderViewHandle.tvOrderDate.setText(createTime);
		mobile = rescueRecord.getMobile();
		orderViewHandle.tvTelphone.setText(mobile);
		serviceitem = rescueRecord.getServiceItem();
		orderViewHandle.tvOrderRescueName.setText(rescueRecord.getServiceItem());
		// getX is used as latitude and getY as longitude; getDistance is given the device position
		// from SystemConfig first, longitude before latitude.
		lat1 = rescueRecord.getX();
		lon1 = rescueRecord.getY();
		String locDistant = DateUtils.getDistance(SystemConfig.lon, SystemConfig.lat, lon1, lat1);
		orderViewHandle.tvlocRange.setText(locDistant);
		address = rescueRecord.getAddress();
		orderViewHandle.tvResumeAddress.setText(address);
		
		// A record with a service item shows it on the type button and hides the free-text field;
		// a record without one shows "其它" and the field.
		if(ValidateUtil.isNotEmpty(rescueRecord.getServiceItem())){
			orderViewHandle.btServiceType.setText(rescueRecord.getServiceItem());
			orderViewHandle.otherServiceLayout.setVisibility(View.GONE);
		}else{
			orderViewHandle.btServiceType.setText("其它");
			orderViewHandle.otherServiceLayout.setVisibility(View.VISIBLE);
		}
		
		
		orderViewHandle.btServiceType.setOnClickListener(chosenServiceListener);
		// The handle itself is the tag, so the picker can reach this row's views and its current
		// position.
		orderViewHandle.btServiceType.setTag(orderViewHandle);
		orderViewHandle.btnContactOwner.setOnClickListener(contactOwnerListener);
		orderViewHandle.btnToMap.setOnClickListener(toMapListener);
		orderViewHandle.btnConfirmOrder.setOnClickListener(confirmOrderListener);
		// Restores the price typed earlier at this position. The new watcher is already attached,
		// so this also writes the shown text back into servicePrices.
		orderViewHandle.etServicePrice.setText(servicePrices.get(position));
		// The row's buttons carry its position, so a tap acts on the row tapped.
		orderViewHandle.position=position;
		orderViewHandle.btnContactOwner.setTag(position);
		orderViewHandle.btnToMap.setTag(position);
		orderViewHandle.btnConfirmOrder.setTag(position);
		convertView.setTag(orderViewHandle);
		return convertView;
	}
	
	/**
	 * The order of the row whose button was tapped becomes the current one.
	 */
	private void selectRow(View v) {
		// Unboxes the Integer tag set in getView. price is null if nothing was typed at this
		// position, and a service type picked or typed for the row wins over the record's own
		// service item.
		int position = (Integer) v.getTag();
		RescueRecord rescueRecord = orderList.get(position);
		mobile = rescueRecord.getMobile();
		address = rescueRecord.getAddress();
		lat1 = rescueRecord.getX();
		lon1 = rescueRecord.getY();
		SystemConfig.rid = String.valueOf(rescueRecord.getRid());
		price = servicePrices.get(position);
		serviceitem = serviceItems.containsKey(position) ? serviceItems.get(position) : rescueRecord.getServiceItem();
	}

	View.OnClickListener contactOwnerListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selectRow(v);
			Toast.makeText(context, "联系车主", Toast.LENGTH_LONG).show();
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));  
			context.startActivity(intent);  
		}
	};
	
	View.OnClickListener toMapListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selectRow(v);
			Intent intent = new Intent(context,MapActivity.class);
			// The order's address and coordinates go both into SystemConfig and into the intent
			// extras.
			SystemConfig.address1=address;
			SystemConfig.lat1=lat1;
			SystemConfig.lon1=lon1;
			intent.putExtra("mobile", mobile);
			intent.putExtra("address",address);
			intent.putExtra("lat1",lat1);
			intent.putExtra("lon1",lon1);
			context.startActivity(intent);
		}
	};
	
	View.OnClickListener confirmOrderListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selectRow(v);
			// Confirming needs a price for the tapped row plus a non-empty order id and service
			// item; if either of the last two is missing, nothing happens and no message is shown.
			if(ValidateUtil.isEmpty(price)){
				Toast.makeText(context, "服务价格不能为空", Toast.LENGTH_LONG).show();
			}else{
				if(ValidateUtil.isNotEmpty(SystemConfig.rid)&&ValidateUtil.isNotEmpty(serviceitem)){
					if(listener!=null){
						listener.onOrderConfirmSelected(SystemConfig.rid, price,serviceitem);
					}
				}
			}
		}
	};
	
	View.OnClickListener chosenServiceListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the row's OrderViewHandle, set in getView.
			final OrderViewHandle han = (OrderViewHandle) v.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The dialog lists R.array.serviceTypes, and the picked entry becomes the row's service
			// item at once.
			final String[] items = context.getResources().getStringArray(R.array.serviceTypes);
			builder.setIcon(R.drawable.menu_settings);
			builder.setTitle(R.string.choose_type);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					han.btServiceType.setText(items[which]);
					serviceItems.put(han.position, items[which]);
					// Choosing "其它" shows the free-text field. From then on, every edit to it
					// replaces the row's service item with the typed text (one watcher a row). Any
					// other choice hides the field.
					if ("其它".equals(items[which])) {
						
						han.otherServiceLayout.setVisibility(View.VISIBLE);
						
						han.etServiceItem.removeTextChangedListener(han.serviceItemWatcher);
						han.serviceItemWatcher = new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								
								 System.out.println("------------------"+s.toString());
								
								// han.position is read at each edit, so after the row is recycled
								// the watcher writes under the position the row shows now.
								serviceItems.put(han.position, s.toString());
								
							}
						};
						han.etServiceItem.addTextChangedListener(han.serviceItemWatcher);
					}else{
						han.otherServiceLayout.setVisibility(View.GONE);
					}
				}
			});
			builder.create().show();
		}
	};
	
	/**
	 * Holds one row's views, its current position and the watchers attached to its text fields, so
	 * an old watcher can be removed before a new one is added.
	 */
	private final class OrderViewHandle {
		private TextView tvCarName;
		private TextView tvOrderDate;
		private TextView tvTelphone;
		private TextView tvOrderRescueName;
		private TextView tvlocRange;
		private TextView tvResumeAddress;
		private Button btnContactOwner;
		private Button btnToMap;
		private Button btnConfirmOrder;
		private EditText etServicePrice;
		private TextWatcher priceWatcher;
		private Button btServiceType;
		private OnOrderSelectedListener orderListener;
		private LinearLayout otherServiceLayout;
		private EditText etServiceItem;
		private TextWatcher serviceItemWatcher;
		private int position;
	}
}

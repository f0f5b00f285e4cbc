/*
 * Fetches the orders that wait for this driver and shows them as a list. onCreate reads the driver
 * id from the host OrderWaitActivity and starts a thread that calls the web service. That thread
 * posts the reply to the handler, which runs on the thread that created the fragment and so may
 * change views. The handler either passes the reply to doOrderResult or shows an empty list with a
 * timeout toast. doOrderResult parses the JSON into RescueRecord objects, reports the count to the
 * host and sets a new OrderWaitAdapter.
 */
package com.fennozo.ematchbizdriver.fragment;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennozo.ematchbizdriver.OrderWaitActivity;
import com.fennozo.ematchbizdriver.R;
import com.fennozo.ematchbizdriver.adapter.OrderWaitAdapter;
import com.fennozo.ematchbizdriver.mode.RescueRecord;
import com.fennozo.ematchbizdriver.service.RescueDriverWebService;
import com.fennozo.ematchbizdriver.util.AlertMsg;
import com.fennozo.ematchbizdriver.util.DateUtils;
import com.fennozo.ematchbizdriver.util.SystemConfig;
import com.fennozo.ematchbizdriver.util.ValidateUtil;
import com.fennozo.interfaceas.OnOrderSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderWaitListFragment extends ListFragment{
	public static final int REQUEST_DETAIL = 272;
	//等待司机接单的订单列表
		private List<RescueRecord> rescuRecordList = null;
		//等待订单适配器
		private OrderWaitAdapter orderWaitAdapter;
		/**
		 * Host screen, cast in onCreate; it supplies the driver id.
		 */
		private OrderWaitActivity parentActivity;
		/**
		 * Driver id sent to the order query, copied from the host once in onCreate.
		 */
		private String bdid;
		private OnOrderSelectedListener orderListener;
		private TextView tvCarName;
		private TextView tvOrderDate;
		private TextView tvTelphone;
		private TextView tvOrderRescueName;
		private TextView tvResumeAddress;
		private TextView tvlocRange;
		/**
		 * Set by setFragmentView from the record's x, used as latitude, and y, used as longitude.
		 */
		private double lat1;
		private double lon1;
		/**
		 * Phone number of the last record that setFragmentView wrote.
		 */
		private String mobile;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		/**
		 * Starts the order query when the fragment is created, before its view exists; the host
		 * must be an OrderWaitActivity or the cast throws ClassCastException.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			parentActivity = (OrderWaitActivity) getActivity();
			bdid = parentActivity.bdid;
			// Returns at once; the list is filled later, when the handler gets the reply.
			getUserOrderInfo(bdid);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
		}

		/**
		 * Logs and passes the result on; no request code is handled here.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.e("TAG", "onActivityResult");
			super.onActivityResult(requestCode, resultCode, data);
			
		}
		//更新待接单数量及列表
		private void doOrderResult(String orderWaitStr) {
			// A fresh list on each reply, so orders from an earlier reply are dropped, not merged.
			rescuRecordList = new ArrayList<RescueRecord>();
			// The literal "fail" shows an empty list and leaves the host's count as it was.
			if("fail".equals(orderWaitStr)){
				orderWaitAdapter = new OrderWaitAdapter(getActivity(), rescuRecordList);
				setListAdapter(orderWaitAdapter);
				
			}else{
					JSONObject jsonObject;
					try {
						// Set before parsing, so the shared status is "orderWait" even if the
						// reply can't be read.
						SystemConfig.orderStatus = "orderWait";
						jsonObject = new JSONObject(orderWaitStr);
						// The reply must be an object holding an "array" key, e.g.
						// {"array":[{...},{...}]}; without it a JSONException goes to the catch,
						// which reports 0 orders.
						JSONArray jsonObjectList= jsonObject.getJSONArray("array");
						// The host must implement OnOrderSelectedListener. The count is reported
						// before the items are parsed; a bad item reports it again below.
						orderListener = (OnOrderSelectedListener) getActivity();
						if(orderListener != null){
							orderListener.changeOrderView(jsonObjectList.length(), "orderWait");
							
						}
						// Every key read below is required: a missing one makes getString or
						// getLong throw and stops the loop at that item.
						for (int i = 0; i < jsonObjectList.length(); i++) {
							RescueRecord rescueRecord = new RescueRecord();
							JSONObject jsonObjectItem = jsonObjectList.getJSONObject(i);
							rescueRecord.setAddress(jsonObjectItem.getString("address"));
							rescueRecord.setBdid(jsonObjectItem.getString("bdid"));
							rescueRecord.setBid(jsonObjectItem.getString("bid"));
							rescueRecord.setBvid(jsonObjectItem.getString("bvid"));
							rescueRecord.setCreateTime(jsonObjectItem.getString("createTime"));
							rescueRecord.setMobile(jsonObjectItem.getString("mobile"));
							rescueRecord.setModifyTime(jsonObjectItem.getString("modifyTime"));
							rescueRecord.setRemark(jsonObjectItem.getString("remark"));
							rescueRecord.setRid(jsonObjectItem.getLong("rid"));
							// serviceCharge, x and y arrive as text and are parsed to float:
							// "12.5" gives 12.5f, while a non-number throws NumberFormatException,
							// caught like a JSON error.
							rescueRecord.setServiceCharge(Float.parseFloat(jsonObjectItem.getString("serviceCharge")));
							rescueRecord.setServiceItem(jsonObjectItem.getString("serviceItem"));
							rescueRecord.setStatus(jsonObjectItem.getString("status"));
							rescueRecord.setUid(jsonObjectItem.getString("uid"));
							rescueRecord.setVecLicenseNum(jsonObjectItem.getString("vecLicenseNum"));
							rescueRecord.setVecType(jsonObjectItem.getString("vecType"));
							rescueRecord.setX(Float.parseFloat(jsonObjectItem.getString("x")));
							rescueRecord.setY(Float.parseFloat(jsonObjectItem.getString("y")));
							rescuRecordList.add(rescueRecord);
						}
						// Reached only when every item parsed, so the count reported above matches
						// the list.
						orderWaitAdapter = new OrderWaitAdapter(getActivity(), rescuRecordList);
						setListAdapter(orderWaitAdapter);
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
						// An item that can't be read ends the list there: the orders before it are shown and counted.
						((OnOrderSelectedListener) getActivity()).changeOrderView(rescuRecordList.size(), "orderWait");
						orderWaitAdapter = new OrderWaitAdapter(getActivity(), rescuRecordList);
						setListAdapter(orderWaitAdapter);
					}
						
			}
			
		}
		//把数据写到静态layout
		private void setFragmentView(List<RescueRecord> rescuRecordLists) {
			// Each pass overwrites the same text views, so after the loop they show the last
			// record; an empty list changes nothing.
			for (int i = 0; i < rescuRecordLists.size(); i++) {
				if(ValidateUtil.isNotEmpty(rescuRecordLists.get(i).getVecType())){
					tvCarName.setText(rescuRecordLists.get(i).getVecType());
				}else{
					tvCarName.setText("");
				}
				if(ValidateUtil.isNotEmpty(rescuRecordLists.get(i).getCreateTime())){
					tvOrderDate.setText(rescuRecordLists.get(i).getCreateTime());
				}else{
					tvOrderDate.setText("");
				}
				if(ValidateUtil.isNotEmpty(rescuRecordLists.get(i).getMobile())){
					mobile = rescuRecordLists.get(i).getMobile();
					tvTelphone.setText(mobile);
				}else{
					tvTelphone.setText("");
				}
				if(ValidateUtil.isNotEmpty(rescuRecordLists.get(i).getServiceItem())){
					tvOrderRescueName.setText(rescuRecordLists.get(i).getServiceItem());
				}else{
					tvOrderRescueName.setText("");
				}
				if(ValidateUtil.isNotEmpty(rescuRecordLists.get(i).getAddress())){
					tvResumeAddress.setText(rescuRecordLists.get(i).getAddress());
				}else{
					tvResumeAddress.setText("");
				}
				if(ValidateUtil.isNotEmpty(rescuRecordLists.get(i).getX()+"")&& ValidateUtil.isNotEmpty(rescuRecordLists.get(i).getY()+"")){
					lat1 = rescuRecordLists.get(i).getX();
					lon1 = rescuRecordLists.get(i).getY();
					// Distance from the device position kept in SystemConfig to this order, shown
					// as the text DateUtils returns.
					String locDistant = DateUtils.getDistance(SystemConfig.lon,SystemConfig.lat,lon1,lat1);
					tvlocRange.setText(locDistant);
				}else{
					tvlocRange.setText("");
				}
				
			}
			
			
		}
		
		/**
		 * Runs the blocking web service call on a new thread, since Android forbids network work
		 * on the main thread; views are changed only through the handler.
		 */
		private void getUserOrderInfo(final String id) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String orderRes = RescueDriverWebService.getRescueDriverWOByDispatch(id);
					// A null reply is sent as what 3 and handled as a timeout; any other text,
					// "fail" included, goes as what 60 with the text in obj.
					if (orderRes == null)
						handler.sendMessage(handler.obtainMessage(
								3, null));
					else
						handler.sendMessage(handler.obtainMessage(
								60, orderRes));

				}}).start();
		}
		/**
		 * Degrees to radians: 180 gives π, 90 gives π/2.
		 */
		private static double rad(double d) {
			return d * Math.PI / 180.0;
		}
		/**
		 * Created with the fragment, so it is bound to that thread's looper and its cases run
		 * there.
		 */
		Handler handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				// A reply that comes after the fragment has left its screen is dropped.
				if (!isAdded()) {
					return;
				}
				switch (msg.what) {
				// 待接单订单加载完成
				case 60:
					doOrderResult((String) msg.obj);
					break;
				// 连接服务器超时
				case 3:
					// This local list hides the field of the same name, which keeps its earlier
					// value.
					List<RescueRecord> rescuRecordList = new ArrayList<RescueRecord>();
					orderWaitAdapter = new OrderWaitAdapter(getActivity(), rescuRecordList);
					setListAdapter(orderWaitAdapter);
					// getString needs the fragment attached, which the isAdded check above
					// ensures.
					AlertMsg.ToastLong(getActivity(),getString(R.string.link_server_timeout));
					break;
				
				
				}
			}

		};

}

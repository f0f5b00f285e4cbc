/*
 * Shows the orders that wait for the driver's confirmation. onCreate reads bdid from the host
 * OrderWaitActivity and fetches those orders on a worker thread. The handler gets message 60 with
 * the reply, or message 3 when none came. doOrderResult builds RescueRecord items from the reply's
 * "array", reports the count to the host through OnOrderSelectedListener and sets a new
 * OrderConfirmAdapter. The adapter is empty for a "fail" reply or no reply, and only filled items
 * are listed.
 */
package com.fennozo.ematchbizdriver.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennozo.ematchbizdriver.OrderWaitActivity;
import com.fennozo.ematchbizdriver.R;
import com.fennozo.ematchbizdriver.adapter.OrderConfirmAdapter;
import com.fennozo.ematchbizdriver.mode.RescueRecord;
import com.fennozo.ematchbizdriver.service.RescueDriverWebService;
import com.fennozo.ematchbizdriver.util.AlertMsg;
import com.fennozo.ematchbizdriver.util.SystemConfig;
import com.fennozo.interfaceas.OnOrderSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfrimListFragment extends ListFragment {
	private String bdid;
	private OrderWaitActivity parent;
	private List<RescueRecord> rescuRecordList = null;
	private OrderConfirmAdapter orderConfirmAdapter;
	private OnOrderSelectedListener orderListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The host must be an OrderWaitActivity; any other activity makes this cast throw
		// ClassCastException.
		parent = (OrderWaitActivity) getActivity();
		bdid = parent.bdid;
		getOrderInfo(bdid);
		
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its screen is dropped.
			if (!isAdded()) {
				return;
			}

			switch (msg.what) {

			case 60: // orders to confirm loaded

				// msg.obj holds the raw reply from getRescueDriverWOByConfirm.
				doOrderResult((String) msg.obj);
				break;
			case 3:
				// This list is local, so the adapter built next holds the only reference to it.
				// The user sees an empty list and a timeout toast.
				List<RescueRecord> rescuRecordList = new ArrayList<RescueRecord>();
				orderConfirmAdapter = new OrderConfirmAdapter(getActivity(),
						rescuRecordList);
				setListAdapter(orderConfirmAdapter);
				AlertMsg.ToastLong(getActivity(),
						getString(R.string.link_server_timeout));
				break;

			}

		}
	};

	private void doOrderResult(String orderConfirmStr) {
		// This is also a local list, filled item by item below and handed to the adapter on both
		// the normal path and the error path.
		List<RescueRecord> rescuRecordList = new ArrayList<RescueRecord>();
		// A "fail" reply shows an empty list with no toast and no count update in the host
		// activity.
		if ("fail".equals(orderConfirmStr)) {
			orderConfirmAdapter = new OrderConfirmAdapter(getActivity(),
					rescuRecordList);
			setListAdapter(orderConfirmAdapter);
		} else {

			try {
				// This is set before parsing, so it holds even when the reply is not valid JSON.
				SystemConfig.orderStatus = "orderConfirm";
				JSONObject jsonOrderConfirm = new JSONObject(orderConfirmStr);
				JSONArray jsonObjectList = jsonOrderConfirm.getJSONArray("array");
			   
			    orderListener=(OnOrderSelectedListener)getActivity();
			    
				if (orderListener != null) {
					// The count sent here is the full array length. If the array has 4 orders and
					// the second has a non-numeric x, 4 is sent here and then 1 from the catch.
					orderListener.changeOrderView(jsonObjectList.length(),"orderConfirm");
				}
				// Every listed key must be present, and x, y and serviceCharge must be numeric
				// strings. A missing key ends the list at that item.
				for (int i = 0; i < jsonObjectList.length(); i++) {
					RescueRecord rescueRecord = new RescueRecord();
					JSONObject jsonObjectItem = jsonObjectList.getJSONObject(i);
					rescueRecord.setAddress(jsonObjectItem.getString("address"));
					rescueRecord.setBdid(jsonObjectItem.getString("bdid"));
					rescueRecord.setBid(jsonObjectItem.getString("bid"));
					rescueRecord.setBvid(jsonObjectItem.getString("bvid"));
					rescueRecord.setCreateTime(jsonObjectItem
							.getString("createTime"));
					rescueRecord.setMobile(jsonObjectItem.getString("mobile"));
					rescueRecord.setModifyTime(jsonObjectItem
							.getString("modifyTime"));
					rescueRecord.setRemark(jsonObjectItem.getString("remark"));
					rescueRecord.setRid(jsonObjectItem.getLong("rid"));
					rescueRecord.setServiceCharge(Float.parseFloat(jsonObjectItem
							.getString("serviceCharge")));
					rescueRecord.setServiceItem(jsonObjectItem
							.getString("serviceItem"));
					rescueRecord.setStatus(jsonObjectItem.getString("status"));
					rescueRecord.setUid(jsonObjectItem.getString("uid"));
					rescueRecord.setVecLicenseNum(jsonObjectItem
							.getString("vecLicenseNum"));
					rescueRecord.setVecType(jsonObjectItem.getString("vecType"));
					// This getString also throws on a missing x, which ends the list at this item
					// just as the parse below would.
					System.out.println("++++++x++++++++"+jsonObjectItem.getString("x"));
					rescueRecord.setX(Float.parseFloat(jsonObjectItem
							.getString("x")));
					rescueRecord.setY(Float.parseFloat(jsonObjectItem
							.getString("y")));
					// A record is added only after all its fields are read, so a failing item is
					// left out whole.
					rescuRecordList.add(rescueRecord);
				}
				orderConfirmAdapter = new OrderConfirmAdapter(getActivity(),
						rescuRecordList);
				setListAdapter(orderConfirmAdapter);

			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				// An item that can't be read ends the list there: the orders before it are shown and counted.
				((OnOrderSelectedListener) getActivity()).changeOrderView(rescuRecordList.size(), "orderConfirm");
				orderConfirmAdapter = new OrderConfirmAdapter(getActivity(), rescuRecordList);
				setListAdapter(orderConfirmAdapter);
			}

		}

	}

	private void getOrderInfo(final String id) {

		new Thread(new Runnable() {

			public void run() {
				// This runs on a worker thread. A null result means no reply and becomes message
				// 3.
				String orderRes = RescueDriverWebService
						.getRescueDriverWOByConfirm(id);

				if (orderRes == null) {
					handler.sendMessage(handler.obtainMessage(
							3, null));
				} else {
					handler.sendMessage(handler.obtainMessage(
							60, orderRes));
				}
			}
		}).start();
	}
}

/*
 * Shows the driver's completed orders in a list. onCreate takes bdid and bid from the host
 * OrderWaitActivity and starts a worker thread that fetches the orders for bdid. The reply comes
 * back to the main-thread handler as message 63, or as message 3 when none came. doOrderResult
 * turns the JSON reply into RescueRecord items, tells the host activity the order count through
 * OnOrderSelectedListener and sets a new OrderCompleteAdapter. Each reply that arrives while the
 * fragment is added ends with an adapter set, and that adapter is empty when the reply is "fail"
 * or missing.
 */
package com.fennozo.ematchbizdriver.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennozo.ematchbizdriver.OrderWaitActivity;
import com.fennozo.ematchbizdriver.R;
import com.fennozo.ematchbizdriver.adapter.OrderCompleteAdapter;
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

public class OrderCompletedListFragment extends ListFragment {
	private String bid;
	private String bdid;
	private String rid;
	private OrderWaitActivity parent;
	/**
	 * Replaced by a new list on every reply, so items from an earlier load never mix with new
	 * ones.
	 */
	private List<RescueRecord> rescuRecordList = null;
	private OrderCompleteAdapter orderCompleteAdapter;
	private OnOrderSelectedListener orderListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The host must be an OrderWaitActivity; any other activity makes this cast throw
		// ClassCastException.
		parent = (OrderWaitActivity)getActivity();
		bdid = parent.bdid;
		bid = parent.bid;
		getOrderInfo(bdid);
		
	}
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its screen is dropped.
            if (!isAdded()) {
            	return;
            }

            // Code 63 is also used by the pay-list fragment; each fragment has its own handler, so
            // their messages never meet.
            switch (msg.what) {

            case 63: // completed orders loaded

                // msg.obj holds the raw reply from getRescueDriverWOByComplete.
                doOrderResult((String)msg.obj);
                break;
            case 3:
            	// With no reply, the screen shows an empty list instead of the earlier one, along
            	// with a timeout toast.
            	rescuRecordList = new ArrayList<RescueRecord>();
    			orderCompleteAdapter = new OrderCompleteAdapter(getActivity(),
    					rescuRecordList);
    			setListAdapter(orderCompleteAdapter);
                AlertMsg.ToastLong(getActivity(),
                        getString(R.string.link_server_timeout));
                break;

            }

        }
    };
    private void doOrderResult(String orderCompletedStr) {
		rescuRecordList = new ArrayList<RescueRecord>();
		// A "fail" reply shows an empty list with no toast and no count update in the host
		// activity.
		if ("fail".equals(orderCompletedStr)) {
			orderCompleteAdapter = new OrderCompleteAdapter(getActivity(),
					rescuRecordList);
			setListAdapter(orderCompleteAdapter);
		} else {

			try {
				// This is set before parsing, so it holds even when the reply turns out not to be
				// valid JSON.
				SystemConfig.orderStatus="orderCompleted";
				JSONObject jsonOrderCompleted = new JSONObject(orderCompletedStr);
				JSONArray jsonObjectList = jsonOrderCompleted.getJSONArray("array");
				
				orderListener=(OnOrderSelectedListener)getActivity();
				if (orderListener != null) {
					// The count sent here is the array length, taken before any item is read. If
					// the array has 5 items and the third lacks "mobile", 5 is sent here and then
					// 2 from the catch.
					orderListener.changeOrderView(jsonObjectList.length(),"orderCompleted");
				}
				// Each record is added only after all its fields are read, so an item that fails
				// is left out whole.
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
					// A non-numeric string makes Float.parseFloat throw NumberFormatException,
					// which the catch below takes like a missing key.
					rescueRecord.setServiceCharge(Float.parseFloat(jsonObjectItem.getString("serviceCharge")));
					rescueRecord.setServiceItem(jsonObjectItem.getString("serviceItem"));
					rescueRecord.setStatus(jsonObjectItem.getString("status"));
					rescueRecord.setUid(jsonObjectItem.getString("uid"));
					rescueRecord.setVecLicenseNum(jsonObjectItem.getString("vecLicenseNum"));
					rescueRecord.setVecType(jsonObjectItem.getString("vecType"));
					rescueRecord.setX(Float.parseFloat(jsonObjectItem.getString("x")));
					rescueRecord.setY(Float.parseFloat(jsonObjectItem.getString("y")));
					// An order that has not been rated has no feedback fields.
					rescueRecord.setFeedback(jsonObjectItem.optString("feedbackscore"));
					rescueRecord.setComment(jsonObjectItem.optString("feedbackcomment"));
					rescuRecordList.add(rescueRecord);
				}
				orderCompleteAdapter = new OrderCompleteAdapter(getActivity(),
						rescuRecordList);
				setListAdapter(orderCompleteAdapter);

			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				// An item that can't be read ends the list there: the orders before it are shown and counted.
				((OnOrderSelectedListener) getActivity()).changeOrderView(rescuRecordList.size(), "orderCompleted");
				orderCompleteAdapter = new OrderCompleteAdapter(getActivity(), rescuRecordList);
				setListAdapter(orderCompleteAdapter);
			}

		}

	}
    private void getOrderInfo(final String id) {

		new Thread(new Runnable() {

			public void run() {
			// This runs on a worker thread. A null result means no reply and becomes message 3.
			String orderRes = RescueDriverWebService
					.getRescueDriverWOByComplete(id);

			if (orderRes == null) {
				 handler
		                    .sendMessage(handler.obtainMessage(3, null));
			}else{
				handler
                .sendMessage(handler.obtainMessage(63, orderRes));
			}
			
			}
		}).start();
	}
}

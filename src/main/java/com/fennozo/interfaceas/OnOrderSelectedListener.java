package com.fennozo.interfaceas;

/**
 * 订单列表交给宿主Activity的操作
 */
public interface OnOrderSelectedListener {

	/** 某一状态的订单数量 */
	void changeOrderView(int num, String orderStatus);

	/** 接单，附司机当前位置 */
	void onOrderReceiceSelected(String rid, String lat, String lon);

	/** 确认订单的价格及服务项目 */
	void onOrderConfirmSelected(String rid, String price, String serviceitem);
}

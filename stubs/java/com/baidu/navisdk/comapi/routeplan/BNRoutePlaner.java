/*
 * Stand-in for the map maker's navigation library (not rebuilt): plans a straight route through
 * the given points into the RoutePlanModel of NaviDataEngine and tells the observer.
 */
package com.baidu.navisdk.comapi.routeplan;

import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;

import java.util.ArrayList;

public class BNRoutePlaner {
	private static final BNRoutePlaner INSTANCE = new BNRoutePlaner();

	private RoutePlanObserver observer;
	private IRouteResultObserver resultObserver;
	private int calcMode;

	public static BNRoutePlaner getInstance() {
		return INSTANCE;
	}

	public void setObserver(RoutePlanObserver observer) {
		this.observer = observer;
	}

	public void setCalcMode(int calcMode) {
		this.calcMode = calcMode;
	}

	public int getCalcMode() {
		return calcMode;
	}

	public void setRouteResultObserver(IRouteResultObserver resultObserver) {
		this.resultObserver = resultObserver;
	}

	/**
	 * Reports start and success at once, on this thread, and keeps only the first and last nodes.
	 * The navigation library plans the route itself and reports later.
	 */
	public boolean setPointsToCalcRoute(ArrayList<RoutePlanNode> nodes, int netMode) {
		if (nodes == null || nodes.size() < 2) {
			return false;
		}
		if (resultObserver != null) {
			resultObserver.onRoutePlanStart();
		}
		NaviDataEngine.getInstance().putModel(RoutePlanModel.class.getSimpleName(),
				new RoutePlanModel(nodes.get(0), nodes.get(nodes.size() - 1)));
		if (resultObserver != null) {
			resultObserver.onRoutePlanSuccess();
		}
		return true;
	}
}

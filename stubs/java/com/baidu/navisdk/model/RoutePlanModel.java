/*
 * Stand-in for the map maker's navigation library: a planned route's ends.
 */
package com.baidu.navisdk.model;

import android.content.Context;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

public class RoutePlanModel {
	private final RoutePlanNode start;
	private final RoutePlanNode end;

	public RoutePlanModel(RoutePlanNode start, RoutePlanNode end) {
		this.start = start;
		this.end = end;
	}

	public RoutePlanNode getStartNode() {
		return start;
	}

	public RoutePlanNode getEndNode() {
		return end;
	}

	public String getStartName(Context context, boolean shortName) {
		return start.getName();
	}

	public String getEndName(Context context, boolean shortName) {
		return end.getName();
	}
}

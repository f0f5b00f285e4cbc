/*
 * Stand-in for the map maker's navigation library: one point of a route.
 */
package com.baidu.navisdk.model.datastruct;

public class RoutePlanNode {
	private final int latitude;
	private final int longitude;
	private final String name;

	public RoutePlanNode(int latitude, int longitude, int from, String name, String description) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
	}

	public int getLatitudeE6() {
		return latitude;
	}

	public int getLongitudeE6() {
		return longitude;
	}

	public String getName() {
		return name;
	}
}

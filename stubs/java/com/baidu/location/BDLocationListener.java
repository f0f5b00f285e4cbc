/*
 * Stand-in for the map maker's location library: receives each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

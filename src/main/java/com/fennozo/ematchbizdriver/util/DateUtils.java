/*
 * Gives the great-circle distance between two points on a sphere of radius EARTH_RADIUS_KM,
 * formatted in kilometres to two decimals.
 */
package com.fennozo.ematchbizdriver.util;

/**
 * 两点间距离
 */
public class DateUtils {
	private static final double EARTH_RADIUS_KM = 6378.137;

	/**
	 * 两个经纬度点之间的球面距离
	 * 
	 * @return 如"1.25公里"
	 */
	public static String getDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		// Longitude comes before latitude in the parameters. Example: (0,0) to (1,0) is 1 degree,
		// 0.0174533 radians, so "111.32公里".
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return String.format(java.util.Locale.US, "%.2f公里", s * EARTH_RADIUS_KM);
	}
}

/*
 * Converts coordinates between two offset systems with a closed-form polar perturbation:
 * bd_encrypt nudges radius and angle by small sine and cosine terms and then adds a fixed offset,
 * while bd_decrypt removes the offset first and applies the opposite nudge, approximately undoing
 * it.
 */
package org.videolan.map;

public class ConverterBDGCJ {
	/**
	 * Pi scaled by 3000/180, the frequency of both perturbation terms.
	 */
	private final static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
	public static PointD bd_encrypt(double gg_lat, double gg_lon) {
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002
				* Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003
				* Math.cos(x * x_pi);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.0060;
		return new PointD(bd_lat,bd_lon);
	}

	public static PointD bd_decrypt(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065, y = bd_lat - 0.0060;
		double z = Math.sqrt(x * x + y * y) - 0.00002
				* Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003
				* Math.cos(x * x_pi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		return new PointD(gg_lat, gg_lon);
	}
}

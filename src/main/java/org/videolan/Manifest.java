/*
 * Holds two custom permission name strings under a nested permission class.
 */
package org.videolan;

public final class Manifest {
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
		public static final String MAPS_RECEIVE = "org.videolan.permission.MAPS_RECEIVE";
	}
}

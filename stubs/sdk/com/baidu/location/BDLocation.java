// Stand-in for the location SDK's BDLocation: a fix taken from Android's LocationManager; not the real library.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	/**
	 * Keeps Android's raw fix; the real SDK converts it to the requested coorType.
	 */
	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

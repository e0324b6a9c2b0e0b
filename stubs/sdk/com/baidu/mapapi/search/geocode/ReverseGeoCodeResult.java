// Stand-in for the map SDK's ReverseGeoCodeResult: the address found for a point, or null; not the real library.
package com.baidu.mapapi.search.geocode;

/**
 * Unlike the SDK's result, this one holds no point and no error code.
 */
public class ReverseGeoCodeResult {
	private final String address;

	ReverseGeoCodeResult(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}

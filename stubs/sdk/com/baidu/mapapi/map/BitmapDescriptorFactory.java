// Stand-in for the map SDK's BitmapDescriptorFactory: icons from a drawable id or a View; not the real library.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId, null);
	}

	/**
	 * Keeps the View itself; the real factory renders it into a bitmap.
	 */
	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(0, view);
	}
}

// Stand-in for the map SDK's BitmapDescriptor: an icon, named by a drawable id or taken from a View; not the real library.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
	private final int resId;
	final View view;

	BitmapDescriptor(int resId, View view) {
		this.resId = resId;
		this.view = view;
	}

	/** Test hook: the drawable id given to fromResource, or 0. */
	public int getResId() {
		return resId;
	}

	/**
	 * Frees nothing; the real one recycles its bitmap.
	 */
	public void recycle() {
	}
}

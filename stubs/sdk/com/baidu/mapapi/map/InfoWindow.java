// Stand-in for the map SDK's InfoWindow: a bubble (a View) shown at a point; not the real library.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final BitmapDescriptor bd;
	private final LatLng position;
	private final OnInfoWindowClickListener listener;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	/**
	 * yOffset is dropped; the real window shifts the bubble by it.
	 */
	public InfoWindow(BitmapDescriptor bd, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bd = bd;
		this.position = position;
		this.listener = listener;
	}

	/** Test hook: the View the bubble was made from. */
	public View getView() {
		return bd.view;
	}

	public LatLng getPosition() {
		return position;
	}

	/** Test hook: a tap on the bubble. */
	public void performClick() {
		if (listener != null) {
			listener.onInfoWindowClick();
		}
	}
}

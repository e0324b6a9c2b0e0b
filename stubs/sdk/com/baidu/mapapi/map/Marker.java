// Stand-in for the map SDK's Marker: a point overlay with its position, icon and draggable flag; not the real library.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private volatile LatLng position;
	private final BitmapDescriptor icon;
	private boolean draggable;

	Marker(LatLng position, BitmapDescriptor icon, boolean draggable) {
		this.position = position;
		this.icon = icon;
		this.draggable = draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}
}

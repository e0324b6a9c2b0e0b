// Stand-in for the map SDK's BaiduMap: keeps the map state (status, type, traffic, overlays, info window, listeners); draws nothing; not the real library.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;

	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean traffic = false;
	final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private InfoWindow infoWindow = null;
	private OnMarkerClickListener markerClickListener = null;
	/**
	 * Stored but never called here; the real map calls it on taps on the map or a place.
	 */
	private OnMapClickListener mapClickListener = null;

	BaiduMap() {
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		LatLng target = update.target != null ? update.target : status.target;
		float zoom = Float.isNaN(update.zoom) ? status.zoom + update.zoomBy : update.zoom;
		status = new MapStatus(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setTrafficEnabled(boolean enabled) {
		traffic = enabled;
	}

	public boolean isTrafficEnabled() {
		return traffic;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		// Leaves a shown info window in place, while the real BaiduMap.clear also removes it.
		overlays.clear();
	}

	/** Test hook: the overlays now on the map, in the order added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/** Test hook: the info window shown, or null. */
	public InfoWindow getShownInfoWindow() {
		return infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** Test hook: a tap on the marker, as the map would report it. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}

// Stand-in for the map SDK's Overlay: something added to a BaiduMap, removable; not the real library.
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
		}
	}
}

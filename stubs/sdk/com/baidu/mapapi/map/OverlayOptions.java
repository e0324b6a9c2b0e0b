// Stand-in for the map SDK's OverlayOptions: what an overlay is built from; not the real library.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}

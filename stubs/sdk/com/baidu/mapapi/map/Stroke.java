// Stand-in for the map SDK's Stroke: an outline's width and colour; not the real library.
package com.baidu.mapapi.map;

public final class Stroke {
	private final int strokeWidth;
	private final int color;

	public Stroke(int strokeWidth, int color) {
		this.strokeWidth = strokeWidth;
		this.color = color;
	}
}

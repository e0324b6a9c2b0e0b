// Stand-in for the map SDK's MapPoi: a place tapped on the map (the app reads nothing from it); not the real library.
package com.baidu.mapapi.map;

public final class MapPoi {
}

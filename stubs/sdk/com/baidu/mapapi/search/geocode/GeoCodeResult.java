// Stand-in for the map SDK's GeoCodeResult (address to point; the app never asks for one); not the real library.
package com.baidu.mapapi.search.geocode;

/**
 * Empty in this stub, while the SDK's result carries the point and address it found.
 */
public class GeoCodeResult {
}

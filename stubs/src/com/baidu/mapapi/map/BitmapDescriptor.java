// Stand-in for the Baidu map SDK (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

/**
 * A marker image; the stand-in draws no markers, so it holds nothing.
 */
public final class BitmapDescriptor {
}

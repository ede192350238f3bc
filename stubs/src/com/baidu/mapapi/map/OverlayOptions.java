// Stand-in for the Baidu map SDK (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

/**
 * Description of an overlay; BaiduMap.addOverlay makes the overlay from it.
 */
public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}

// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a view that draws no tiles but holds a working BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;

/**
 * The map view: an empty frame with zoom buttons, holding the map's model (see BaiduMap).
 */
public class MapView extends FrameLayout {
	private final BaiduMap mMap = new BaiduMap(this);
	private final ZoomControls mZoomControls;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!SDKInitializer.isInitialized()) {
			throw new IllegalStateException("you have not supplyed the global app context info from SDKInitializer.initialize(Context) function.");
		}
		mZoomControls = new ZoomControls(context);
		mZoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom + 1));
			}
		});
		mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom - 1));
			}
		});
		addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.END));
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		mZoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	/** Nothing to do: there is no renderer to resume. */
	public void onResume() {
	}

	/** Nothing to do: there is no renderer to pause. */
	public void onPause() {
	}

	/** Drops the map's overlays. */
	public void onDestroy() {
		mMap.clear();
	}
}

// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map's model without a renderer.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: its status (centre, zoom), overlays, location layer and listeners.
 * There is no finger on this map: tests play the user with setMapStatus (a drag or zoom),
 * performLongClick and performMarkerClick.
 */
public class BaiduMap {
	/** Told of every status change: start, change, finish. */
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final View mView;
	/** Opens on Beijing at zoom 12, as Baidu's map does. */
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private OnMapStatusChangeListener mStatusListener;
	private OnMapLongClickListener mLongClickListener;
	private OnMarkerClickListener mMarkerClickListener;

	BaiduMap(View view) {
		mView = view;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	/**
	 * Moves the map at once and tells the status listener start, change and finish, as a drag
	 * or a zoom by the user does.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus old = mStatus;
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(old);
		}
		mStatus = update.apply(old);
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChange(mStatus);
			mStatusListener.onMapStatusChangeFinish(mStatus);
		}
	}

	/** As setMapStatus: the stand-in does not animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	/** Removes every overlay. */
	public void clear() {
		mOverlays.clear();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	/** Plays the user's finger: a long press on the map at point. */
	public void performLongClick(LatLng point) {
		if (mLongClickListener != null) {
			mLongClickListener.onMapLongClick(point);
		}
	}

	/**
	 * Plays the user's finger: a tap on a marker of this map. Returns the listener's answer,
	 * false when the marker is not on the map or nobody listens.
	 */
	public boolean performMarkerClick(Marker marker) {
		return mOverlays.contains(marker) && mMarkerClickListener != null
				&& mMarkerClickListener.onMarkerClick(marker);
	}

	/** The location dot is drawn by the renderer, which the stand-in has not. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/**
	 * The data is ignored, while Baidu's map moves its location dot to this point and accuracy.
	 */
	public void setMyLocationData(MyLocationData data) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	/** Screen projection of the current status and the view's size. */
	public Projection getProjection() {
		return new Projection(mStatus, mView.getWidth(), mView.getHeight());
	}
}

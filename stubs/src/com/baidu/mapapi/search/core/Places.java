// Stand-in for Baidu's search servers (no Baidu class): the place list the search and location stand-ins use.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The places of the classpath resource /parking-data.json ("places": uid, name, address, lat, lng),
 * distances between points, and delivery of answers on the main thread.
 */
public final class Places {
	private static List<PoiInfo> sPlaces;

	private Places() {
	}

	/** Every place, in the file's order. */
	public static synchronized List<PoiInfo> all() {
		if (sPlaces == null) {
			try {
				InputStream in = Places.class.getResourceAsStream("/parking-data.json");
				JSONArray array;
				try {
					array = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("places");
				} finally {
					in.close();
				}
				List<PoiInfo> places = new ArrayList<PoiInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					PoiInfo poi = new PoiInfo();
					poi.uid = o.getString("uid");
					poi.name = o.getString("name");
					poi.address = o.getString("address");
					poi.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
					places.add(poi);
				}
				sPlaces = Collections.unmodifiableList(places);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read /parking-data.json", e);
			} catch (JSONException e) {
				throw new IllegalStateException("bad /parking-data.json", e);
			}
		}
		return sPlaces;
	}

	/** Great-circle distance in metres (haversine). */
	public static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Runs the answer later on the main thread, as the SDK delivers its results. */
	public static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}

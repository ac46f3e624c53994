// Stand-in for Baidu's map SDK geocoder. Geocoding is Baidu's server, which cannot be had: here the addresses are
// looked up in the place list places.json beside this class (name, full address, lat, lon), and the answers come
// back on the main thread as the SDK's do.
package com.baidu.mapapi.search.geocode;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoCoder {
	// how far (metres) a point may be from a place for the reverse geocoder to name it
	private static final float NEAR = 1500;

	private static JSONArray places;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		JSONArray list = places();
		for (int n = 0; n < list.length(); n++) {
			JSONObject place = list.optJSONObject(n);
			String name = place.optString("name");
			if (place.optString("address").contains(option.city)
					&& (option.address.contains(name) || name.contains(option.address))) {
				result.error = SearchResult.ERRORNO.NO_ERROR;
				result.location = new LatLng(place.optDouble("lat"), place.optDouble("lon"));
				result.address = place.optString("address");
				break;
			}
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		float nearest = NEAR;
		float[] distance = new float[1];
		JSONArray list = places();
		for (int n = 0; n < list.length(); n++) {
			JSONObject place = list.optJSONObject(n);
			Location.distanceBetween(option.location.latitude, option.location.longitude,
					place.optDouble("lat"), place.optDouble("lon"), distance);
			if (distance[0] <= nearest) {
				nearest = distance[0];
				result.error = SearchResult.ERRORNO.NO_ERROR;
				result.location = new LatLng(place.optDouble("lat"), place.optDouble("lon"));
				result.address = place.optString("address");
			}
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	// answers not yet delivered are dropped
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	private static synchronized JSONArray places() {
		if (places == null) {
			Scanner scanner = new Scanner(GeoCoder.class.getResourceAsStream("places.json"), "UTF-8");
			try {
				places = new JSONArray(scanner.useDelimiter("\\A").next());
			} catch (JSONException e) {
				throw new RuntimeException(e);
			} finally {
				scanner.close();
			}
		}
		return places;
	}
}

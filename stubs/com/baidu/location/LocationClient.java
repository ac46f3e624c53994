// Stand-in for Baidu's location SDK. The phone's position is a device: here it is the system property
// baidu.location = "latitude,longitude". None set: no fix comes, and as the SDK does without one, a failed
// location (type 62, both degrees 4.9E-324) is reported. start() and requestLocation() deliver to the registered
// listeners on the main thread, unless stopped by then.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The option is ignored here; the SDK applies it, for example the coordinate type and the scan
	 * interval.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		String fix = System.getProperty("baidu.location");
		if (!started || pending) {
			return;
		}
		String[] latLon = (fix == null ? "4.9E-324,4.9E-324" : fix).split(",");
		final BDLocation location = new BDLocation(Double.parseDouble(latLon[0].trim()),
				Double.parseDouble(latLon[1].trim()), fix == null ? BDLocation.TypeCriteriaException : BDLocation.TypeGpsLocation);
		pending = true;
		handler.post(new Runnable() {
			public void run() {
				pending = false;
				if (started) {
					for (BDLocationListener listener : listeners) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}
}

// Stand-in for the Baidu location SDK's LocationClient: start() hands the listeners the newest
// last known location of Android's LocationManager, if it has one.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Calls the listeners once and synchronously, and not at all without a cached fix; Baidu's
	 * client locates asynchronously and can report repeatedly.
	 */
	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		Location newest = null;
		for (String provider : manager.getProviders(false)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		if (newest != null) {
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(new BDLocation(newest));
			}
		}
	}
}

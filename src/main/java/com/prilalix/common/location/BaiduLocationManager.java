/*
 * Starts Baidu's LocationClient on request and caches each location it reports, so other code can
 * read the most recent fix without registering a listener itself.
 */
package com.prilalix.common.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Holds the app's one Baidu location client and the last location it reported (null before a fix).
 */
public class BaiduLocationManager {

	private static BaiduLocationManager instance;

	private LocationClient locationClient;
	private BDLocation lastLocation;

	private BaiduLocationManager() {
	}

	public static synchronized BaiduLocationManager getInstance() {
		if (instance == null) {
			instance = new BaiduLocationManager();
		}
		return instance;
	}

	public BDLocation getLastLocation() {
		return lastLocation;
	}

	public LocationClient getLocationClient() {
		return locationClient;
	}

	public void startLocation(Context context) {
		// The application context keeps the long-lived client from holding an activity; each call
		// makes a new client and a new listener.
		locationClient = new LocationClient(context.getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each callback overwrites the cached value, so only the latest report is kept.
				lastLocation = location;
			}
		});
		locationClient.start();
	}
}

// Stand-in for the Baidu location SDK's BDLocation: a fix taken from Android's own LocationManager.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public double getAltitude() {
		return location.getAltitude();
	}

	/** TypeNetWorkLocation for a network fix, else TypeGpsLocation. */
	public int getLocType() {
		// This stub gives only 61 or 161; Baidu's BDLocation also reports other codes, such as for
		// a failed fix.
		return LocationManager.NETWORK_PROVIDER.equals(location.getProvider())
				? TypeNetWorkLocation : TypeGpsLocation;
	}

	public boolean hasRadius() {
		return location.hasAccuracy();
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	/** No address lookup here: the address fields are empty. */
	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getAddrStr() {
		return "";
	}
}

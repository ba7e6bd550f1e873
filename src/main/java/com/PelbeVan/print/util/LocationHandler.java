/*
 * Reports whether the device can supply location: true when the network provider or the GPS
 * provider is enabled in the system LocationManager.
 */
package com.PelbeVan.print.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationHandler {
	public static final boolean isLocationEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return networkProvider || gpsProvider;
	}
}

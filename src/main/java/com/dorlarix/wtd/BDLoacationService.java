/*
 * Looks up the device's city once per start. onStartCommand tries the network provider, then GPS,
 * and uses the first one that exists and is enabled. A cached fix goes straight to
 * onLocationChanged; otherwise the service registers for updates and waits. onLocationChanged
 * reverse-geocodes the fix to a single address and saves and announces its locality when there is
 * one. The service stops itself when it has no usable provider, no permission, or once a fix has
 * been handled.
 */
package com.dorlarix.wtd;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Finds the city the device is in, stores it under "bd_location" in the app's prefs and
 * broadcasts com.dorlarix.wtd.BDLoacationService; Home offers to switch to it.
 */
public class BDLoacationService extends Service implements LocationListener {

	private LocationManager lm;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (lm.getProvider(provider) == null || !lm.isProviderEnabled(provider)) {
					continue;
				}
				Location last = lm.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
				} else {
					lm.requestLocationUpdates(provider, 0, 0f, this);
				}
				// Returning after the first usable provider means GPS is tried only when the
				// network provider is missing or off.
				return START_NOT_STICKY;
			}
		} catch (SecurityException e) {
			Log.w("BD Location", "no location permission");
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Unregistering first makes the first fix, cached or live, the only one handled.
		lm.removeUpdates(this);
		try {
			List<Address> addresses = new Geocoder(this, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
				ApplicationManager.getInstance().getSp().edit()
						.putString("bd_location", addresses.get(0).getLocality()).commit();
				sendBroadcast(new Intent("com.dorlarix.wtd.BDLoacationService"));
			}
		} catch (Exception e) {
			// Geocoder failures and a fix with no locality save nothing and send no broadcast.
			Log.w("BD Location", "city not found: " + e);
		}
		stopSelf();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}

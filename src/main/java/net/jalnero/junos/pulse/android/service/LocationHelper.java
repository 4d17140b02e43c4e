package net.jalnero.junos.pulse.android.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import java.util.Calendar;

public final class LocationHelper 
{
	/**
	* Request a single location update from LocationManager.
	* @param context A reference to the application context.
	* @param handler A handler where we'll send a notification about gps location update.
	* @return 0 for gps provider, 1 for network provider, 2 for 0 location fallback
	*/
	static int requestLocation(Context context, Handler handler)
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) 
		{
			// One listener per request; it removes its own updates after the first fix.
			LocationUpdater listener = new LocationUpdater(locationManager, context, handler);
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				// Zero interval and zero distance ask for every update; the listener stops after
				// the first one.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener);
				listener.setProvider(LocationManager.GPS_PROVIDER);
				// Started after setProvider, because the timer's tick reads the provider.
				listener.startFallbackTimer();
				return 0;
			}
			else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, listener);
				listener.setProvider(LocationManager.NETWORK_PROVIDER);
				listener.startFallbackTimer();
				return 1;
			}
			else
			{
				// No provider is enabled: a 0,0 location is delivered at once so the handler still
				// gets message 11.
				Location location = new Location("N/A");
				location.setLatitude(0.0D);
				location.setLongitude(0.0D);
				location.setTime(Calendar.getInstance().getTimeInMillis());
				listener.onLocationChanged(location);
				return 2;
			}
		}
		// Without a LocationManager nothing is delivered and the handler gets no message.
		return 2;
	}
}

package net.jalnero.junos.pulse.android.service;

import android.location.LocationManager;

import net.jalnero.junos.pulse.android.core.FallbackTimer;

final class LocationFallbackTask extends FallbackTimer
{
	private LocationUpdater locationListener;
	
	LocationFallbackTask(LocationUpdater locationListener)
	{
		this.locationListener = locationListener;
	}
	
	// GPS has no fix yet: also listen on the network provider
	@Override
	public final void onTick()
	{
		if (this.locationListener.provider == LocationManager.GPS_PROVIDER)
		{
			// Network updates go to the same listener, so whichever fix arrives first is the one
			// kept.
			this.locationListener.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this.locationListener);
			return;
		}
	}

	// No fix in time: report a zero location
	@Override
	public final void onFinish()
	{
		// Skipped once a fix has arrived, so only one location is saved and reported.
		if (!this.locationListener.locationFixed)
		{
			this.locationListener.deliverDefaultLocation();
		}
	}
}

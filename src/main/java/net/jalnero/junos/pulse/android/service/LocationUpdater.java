/*
 * A location listener that delivers at most one fix per instance. The first non-null location,
 * real or the zero-coordinate default from the fallback timer, does four things: it stops updates,
 * cancels the timer, records the fix time and saves the fix through DeviceReport. It then sends
 * message 11 to the handler with latitude, longitude and time. LocationHelper creates the
 * listener, sets its provider and starts its timer. LocationFallbackTask reads provider,
 * locationManager and locationFixed.
 */
package net.jalnero.junos.pulse.android.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FallbackTimer;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public final class LocationUpdater implements LocationListener 
{
	String provider = null;
	private FallbackTimer timeoutTask;
	/**
	 * The lock is static, so every instance synchronizes on the same monitor.
	 * deliverDefaultLocation holds it while onLocationChanged takes it again, which Java's
	 * reentrant monitors allow.
	 */
	private static Object lock = new Object();
	private Context context;
	private Handler handler;
	/**
	 * LocationFallbackTask.onFinish reads this flag to decide whether to send the default
	 * location. Once it is true, every later location is dropped.
	 */
	public volatile boolean locationFixed;
	LocationManager locationManager;
	
	public LocationUpdater(LocationManager locationManager, Context context, Handler handler)
	{
		this.locationManager = locationManager;
		this.context = context;
		this.handler = handler;
		PreferenceStore.init(context);
	}
	
	public final void deliverDefaultLocation()
	{
		synchronized (lock)
		{
			Location location = new Location("N/A");
			location.setLatitude(0.0D);
			location.setLongitude(0.0D);
			location.setTime(Calendar.getInstance().getTimeInMillis());
			onLocationChanged(location);
		}
	}
	
	public final void setProvider(String provider)
	{
		this.provider = provider;
	}
	
	public final void startFallbackTimer()
	{
		this.timeoutTask = new LocationFallbackTask(this).start();
	}
	
	@Override
	public final void onLocationChanged(Location location)
	{
		if (null != location) 
		{
			synchronized (lock) 
			{
				if (this.locationManager != null)
				{	
					// Updates are removed on every delivery, even after the fix. A late callback
					// from the second provider therefore also ends its updates.
					this.locationManager.removeUpdates(this);
				}
				
				if (!this.locationFixed) 
				{
					if (null != this.timeoutTask)
					{
						this.timeoutTask.cancel();
					}
					this.locationFixed = true;
					PreferenceStore.setLastGpsDate(location.getTime());
					DeviceReport.saveLocation(this.context,location);
					//notify handler for gps update.
	    			Message msg = this.handler.obtainMessage(11);  
	    			// The fix goes with it, to be reported to the server.
	    			Bundle fix = new Bundle();
	    			fix.putDouble("latitude", location.getLatitude());
	    			fix.putDouble("longitude", location.getLongitude());
	    			fix.putLong("time", location.getTime());
	    			msg.setData(fix);
	    			handler.sendMessage(msg);
				}
			}
		}
	}
	
	@Override
	public final void onProviderEnabled(String provider) {}
	
	@Override
	public final void onProviderDisabled(String provider) {}
	
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {}
}

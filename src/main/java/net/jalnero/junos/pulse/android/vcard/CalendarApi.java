/*
 * Lazily creates a single calendar implementation, choosing its class name by platform API level
 * (below 14 or not) and loading it by reflection. The caller's context is attached on each call.
 * Subclasses supply event reading, event adding and a support check, and can use the shared UTC
 * timestamp formatter.
 */
package net.jalnero.junos.pulse.android.vcard;

import android.content.Context;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public abstract class CalendarApi {

	private static String utcPattern = "yyyyMMdd'T'HHmmss'Z'";
	
	private static CalendarApi instance = null;
	protected Context context;
	protected static DateFormat utcFormat = new SimpleDateFormat(utcPattern);
	
	public static CalendarApi getInstance(Context context) {
		if (instance == null){
			String impl;
			if (Build.VERSION.SDK_INT < 14){
				impl = "net.jalnero.junos.pulse.android.br.CalendarAPISdk3";
			} else {
				impl = "net.jalnero.junos.pulse.android.br.CalendarAPISdk14";
			}
			try {
				// A missing class or a failed no-argument construction surfaces as
				// IllegalStateException, and instance stays null so the next call retries.
				instance = Class.forName(impl).asSubclass(CalendarApi.class).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		
		// Runs on every call, so the shared instance always holds the most recent caller's
		// context.
		instance.setContext(context);
		
		return instance;
	}

	private void setContext(Context context) {
		this.context = context;
	}
	
	public abstract List getEvents();
	
	public abstract boolean addEvent(net.jalnero.junos.pulse.android.br.model.CalendarEvent vevent);

	public abstract boolean isSupported();
	
	
}

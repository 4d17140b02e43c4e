package net.jalnero.junos.pulse.android.util;

import android.content.Context;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;

/**
 * Choices of the period dialog, and the network check of the registration screen.
 */
public final class CommonUtils
{
	/** Periodic scan periods in hours, index-aligned with R.array.scheduled_scans. */
	private static final int[] scanPeriods = {0, 1, 4, 12, 24, 48, 168, 336, 672};

	/** The periods offered for the mode; mode 0 is the periodic scan, other modes have none. */
	public static int[] getPeriodValues(int mode)
	{
		return mode == 0 ? scanPeriods.clone() : null;
	}

	public static String[] getPeriodLabels(Context context, int mode)
	{
		return mode == 0 ? context.getResources().getStringArray(R.array.scheduled_scans) : null;
	}

	/** A network is there but not connected, so the server cannot be reached. */
	public static boolean isNetworkError(Context context)
	{
		return DeviceReport.isNetworkAvailable(context) && !DeviceReport.isNetworkConnected(context);
	}
}

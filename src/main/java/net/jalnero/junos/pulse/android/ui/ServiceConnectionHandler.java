package net.jalnero.junos.pulse.android.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.jalnero.junos.pulse.android.aidl.RemoteBinderContract;

/**
 * Keeps SignInActivity.scanBinder in step with the service. It is null before connection and
 * after a disconnect.
 */
final class ServiceConnectionHandler implements ServiceConnection
{
	private SignInActivity activity;
	
	ServiceConnectionHandler(SignInActivity si)
	{
		activity = si;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		activity.scanBinder = RemoteBinderContract.asInterface(binder);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		activity.scanBinder = null;
	}
}

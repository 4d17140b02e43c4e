package net.jalnero.junos.pulse.android.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.jalnero.junos.pulse.android.remote.RemoteBinderContract;

/**
 * Keeps SignInActivity.remoteBinder in step with the service. It is null before connection and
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
		activity.remoteBinder = RemoteBinderContract.asInterface(binder);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		activity.remoteBinder = null;
	}
}

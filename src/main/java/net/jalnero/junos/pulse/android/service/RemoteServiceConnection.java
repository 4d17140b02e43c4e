/*
 * This client-side ServiceConnection binds to RemoteService and turns the returned IBinder into a
 * RemoteScanBinder via RemoteBinderContract.asInterface. It tells an optional ServiceCallback when
 * the link comes up and when it drops. getRemoteService returns null until onServiceConnected
 * runs, and null again after onServiceDisconnected, so callers wait for onConnect before using it.
 */
package net.jalnero.junos.pulse.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.jalnero.junos.pulse.android.aidl.RemoteBinderContract;
import net.jalnero.junos.pulse.android.aidl.RemoteScanBinder;

public final class RemoteServiceConnection implements ServiceConnection 
{
	private ServiceCallback listener;
	private RemoteScanBinder remoteService = null;
	private Context context;
	
	public RemoteServiceConnection(Context context)
	{
		this.context = context;
	}
	
	private void notifyConnected()
	{
		if (null != this.listener) 
		{
			this.listener.onConnect();
		}
	}

	private void notifyDisconnected()
	{
		if (null != this.listener) 
		{
			this.listener.onDisconnect();
		}
	}

	public final void bind()
	{
		Intent localIntent = new Intent();
		localIntent.setClass(this.context, RemoteService.class);
		// Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if it is not running.
		this.context.bindService(localIntent, this, 1);
	}

	public final void setListener(ServiceCallback paramServiceCallback)
	{
		// Set the listener before bind. A connection that arrives while it is null is not reported
		// later.
		this.listener = paramServiceCallback;
	}

	public final RemoteScanBinder getRemoteService()
	{
		return this.remoteService;
	}

	public final void unbind()
	{
		this.context.unbindService(this);
	}

	@Override
	public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
	{
		this.remoteService = RemoteBinderContract.asInterface(paramIBinder);

		if (null != this.listener) 
		{
			this.listener.onConnect();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName paramComponentName)
	{
		this.remoteService = null;
		if (null != this.listener) 
		{
			this.listener.onDisconnect();
		}
	}
}

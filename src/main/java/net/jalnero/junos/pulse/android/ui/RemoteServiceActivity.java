package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import net.jalnero.junos.pulse.android.aidl.RemoteScanBinder;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.service.RemoteServiceConnection;

/**
 * Base of the screens that use the security service: it binds RemoteService for the life of the
 * screen and holds its binder, which is null until onServiceConnected.
 */
public abstract class RemoteServiceActivity extends Activity
{
	RemoteScanBinder remoteService;

	RemoteServiceConnection connector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		connector = new RemoteServiceConnection(this);
		connector.setListener(new RemoteServiceConnectionListener(this));
		connector.bind();
	}

	@Override
	protected void onDestroy()
	{
		connector.unbind();
		super.onDestroy();
	}

	/** Runs once the binder is set. */
	final void refreshState()
	{
		onServiceConnected();
	}

	/** The service is connected and remoteService is set. */
	protected void onServiceConnected()
	{
	}

	/** A call into the service failed: it is logged and the screen goes on. */
	protected final void handleRemoteException(RemoteException e, Activity activity)
	{
		FileLogger.error(activity.getClass().getName() + ": remote service call failed", e);
	}
}

package net.jalnero.junos.pulse.android.service;

final class GpsSubmitThread extends Thread
{
	private RemoteServiceStub stub;
	
	GpsSubmitThread(RemoteServiceStub stub, String name)
	{
		super(name);
		this.stub = stub;
	}
	
	@Override
	public final void run()
	{
		// The handler gets message 11 once a location is saved.
		LocationHelper.requestLocation(this.stub.service, this.stub.service.commandHandler);
	}
}

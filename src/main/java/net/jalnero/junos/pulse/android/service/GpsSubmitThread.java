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
		// The handler gets message 11 once a location is saved. The request runs on the command
		// thread, whose looper takes the location updates and the fallback timer.
		final RemoteService service = this.stub.service;
		service.commandHandler.post(new Runnable() {
			@Override
			public void run()
			{
				LocationHelper.requestLocation(service, service.commandHandler);
			}
		});
	}
}

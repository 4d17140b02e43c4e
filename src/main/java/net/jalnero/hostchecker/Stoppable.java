package net.jalnero.hostchecker;

/** Platform-specific termination handler.
 */
public interface Stoppable
{
	public void stop();
}

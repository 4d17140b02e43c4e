/*
 * Contract for connected and pending flags, connect and disconnect transitions, and a one-shot
 * read of earlier state.
 */
package net.jalnero.junos.pulse.android;

public abstract interface ConnectionStatus
{

  public abstract void setPending(boolean pending);

  public abstract boolean isConnected();

  public abstract void markConnected();

  public abstract void markDisconnected();

  public abstract boolean isPending();

  public abstract boolean consumeWasConnected();
}

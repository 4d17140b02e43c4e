package net.jalnero.junos.pulse.android.session;

/**
 * A listener to receive notifications when a session is opened or
 * closed.
 */
public interface SessionListener {
  /** Called when a session is opened. */
  void onSessionOpened(SessionManager session, int result);

  /** Called when a session is closed. */
  void onSessionClosed(SessionManager session, int result);
}

package net.jalnero.junos.pulse.android.session;

import java.util.TimerTask;

/**
 * Task performs reconnection after a delay. This is necessary to
 * support URS connections.
 */
final class ReconnectTask extends TimerTask {
  private SessionManager mSession;
  
  ReconnectTask(SessionManager session) {
    mSession = session;
  }
  
  @Override
  public void run() {
    // ask the session to restart the login
    mSession.handler.obtainMessage(2, 0, 0, null).sendToTarget();
  }
}

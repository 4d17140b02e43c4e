/*
 * Runs the logout on its own thread: it queues a LogoutRequest and drains the pending list. The
 * final removal then posts the finish step that closes the session.
 */
package net.jalnero.junos.pulse.android.session;

/**
 * Runnable logs out of a SSL session.
 */
final class LogoutTask implements Runnable {
  private SessionManager mInitiator;
  private SessionManager mSession;
  
  LogoutTask(SessionManager initiator, SessionManager session) {
    mInitiator = initiator;
    mSession = session;
  }
  
  public void run() {
    mInitiator.addRequest(new LogoutRequest(mSession));
    while (mInitiator.pendingRequests.size() > 0) {
      SessionRequest req = (SessionRequest)mInitiator.pendingRequests.get(0);
      req.fetch();
    }
  }
}

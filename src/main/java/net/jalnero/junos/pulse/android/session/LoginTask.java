/*
 * Runs the login chain on its own thread: it queues a RootRequest, then fetches the head of the
 * pending list until the list is empty. Each fetch removes its own request and may queue the next
 * one.
 */
package net.jalnero.junos.pulse.android.session;

/**
 * Runnable logs in to a SSL session.
 */
final class LoginTask implements Runnable {
  private SessionManager mInitiator;
  private SessionManager mSession;

  LoginTask(SessionManager initiator, SessionManager session) {
    mInitiator = initiator;
    mSession = session;
  }
  
  @Override
  public void run() {
    mInitiator.addRequest(new RootRequest(mSession));
    while (mInitiator.pendingRequests.size() > 0) {
      SessionRequest req = (SessionRequest)mInitiator.pendingRequests.get(0);
      req.fetch();
    }
  }
  
}

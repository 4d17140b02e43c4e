package net.jalnero.junos.pulse.android.session;

/**
 * Request to fetch and parse / (the server's root)
 */
public final class RootRequest extends SessionRequest {
  public RootRequest(SessionManager session) {
    super(session, "/");
  }
  
  protected void onResponse(int responseCode, byte[] response) {
      mSession.addRequest(new MobileParamsRequest(mSession));
  }
}

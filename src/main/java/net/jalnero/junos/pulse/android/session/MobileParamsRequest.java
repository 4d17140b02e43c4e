/*
 * Fetches the mobile parameters page as the step after the root request. A 404 queues
 * StarterRequest and then VpnParamsRequest, in that order. Any other response code clears both
 * bookmark lists and loads the parameters from the body as TLV data, whatever the status.
 */
package net.jalnero.junos.pulse.android.session;

/**
 * Request to fetch and parse /dana/home/mobile_params.cgi
 */
public final class MobileParamsRequest extends SessionRequest {
  public MobileParamsRequest(SessionManager session) {
    super(session, "/dana/home/mobile_params.cgi");
  }
  
  public final void onResponse(int responseCode, byte[] response) {
    if (responseCode == 404) {
      // mobile_params.cgi cannot be found,
      // so parse start page.
      mSession.addRequest(new StarterRequest(mSession));
      mSession.addRequest(new VpnParamsRequest(mSession));
    }
    else {
      mSession.getParams().getRoleBookmarks().clear();
      mSession.getParams().getCustomBookmarks().clear();
      mSession.getParams().initFromTLVData(response);
    }
  }
}

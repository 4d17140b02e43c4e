/*
 * Receives the host-check service's replies for the sign-in screen. Message 3 carries an Intent
 * with the outcome. On result 0 with a URL, it may clear cookies, replace the activity's message
 * properties and load the returned URL; otherwise it posts a sign-in failure task. Either way it
 * then sends message 2 to the service and unbinds it, closing the exchange that
 * SignInServiceConnection opened.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.webkit.CookieManager;

import java.util.Properties;

import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.core.FileLogger;

final class HostCheckHandler extends Handler {

    final SignInActivity activity;

    HostCheckHandler(SignInActivity a) {
        this.activity = a;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3: {
                activity.handshakePending = false;
                Intent intent = (Intent) msg.obj;
                String rewriteUrl = intent.getStringExtra("URL");
                // A missing Result extra defaults to 3, which the check below treats as a failure.
                int hcResult = intent.getIntExtra("Result", 3);

                if (rewriteUrl != null && hcResult == 0) {
                    CookieManager mgr = CookieManager.getInstance();
                    FileLogger.debug("Recived Cookie: " + (mgr.getCookie(rewriteUrl) != null));

                    Bundle newHandshakeRequest = intent.getBundleExtra("HandshakeResult");
                    if (newHandshakeRequest != null) {
                        String deleteSession = newHandshakeRequest.getString("DeleteSession");
                        if (deleteSession != null) {
                            // Only the value true, in any letter case, clears cookies; other or
                            // missing values leave them alone.
                            if (deleteSession.compareToIgnoreCase("true") == 0) {
                                activity.clearCookies();
                            }
                        }

                        // Both keys must be present. The properties are then replaced by a fresh
                        // object holding only these two, and the second is stored under the name
                        // ENTCODE1.
                        if (newHandshakeRequest.getString("MSGURL1") != null
                                && newHandshakeRequest.getString("ENTCode1") != null) {
                            activity.properties = null;
                            activity.properties = new Properties();
                            activity.properties.setProperty("MSGURL1", newHandshakeRequest.getString("MSGURL1"));
                            activity.properties.setProperty("ENTCODE1", newHandshakeRequest.getString("ENTCode1"));
                        }
                    }
                    // Host check successful, load the redirection url
                    activity.webView.loadUrl(rewriteUrl);
                    ErrorUtils.saveStatus("HostCheck completed", 0,
                            activity, activity.getAppState());
                } else {
                    activity.messageHandler.post(new SignInFailureTask(this));
                }
                Message donemsg = Message.obtain(null, 2);
                try {
                    // A send failure is only logged, and the service is unbound either way.
                    activity.outgoingMessenger.send(donemsg);
                    FileLogger.debug("onServiceConnected sent MSG_UNREGISTER_CLIENT");
                } catch (RemoteException e1) {
                    ErrorUtils.saveStatus("Exception in sending MSG_UNREGISTER_CLIENT to HCService",
                            0, activity, activity.getAppState());
                }
                activity.unbindHcService();
                break;

            }

            default:
                super.handleMessage(msg);
        }
    }

}

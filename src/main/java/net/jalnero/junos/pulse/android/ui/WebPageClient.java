package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SSLUtilities;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.security.cert.X509Certificate;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

/**
 * Defines details of the webpage client that can be seen in address bar.
 * Also determines project behavior when webpages finish/start loading
 * and acts in response to protocol and authentication errors.
 */
final class WebPageClient extends WebViewClient {
	
	private WebActivity activity;
	/**
	 * When set, page starts leave the progress dialog and address bar alone, and auth dialogs are
	 * built but not shown.
	 */
	private boolean authPromptSuppressed = false;
	
	WebPageClient(WebActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Suppresses the progress and authentication dialogs.
	 */
	public final void suppressAuthPrompt() {
	  // Nothing in this class clears the flag, so suppression lasts for the life of this client.
	  this.authPromptSuppressed = true;
	}
	
	/**
	 * Closes the activity once the start url's welcome.cgi page is reached.
	 */
	@Override
    public final void onPageFinished(WebView view, String url) {
      String checkUrl = 
      ((JunosApplication)this.activity.getApplicationContext())
      .getStartUrl();
      // Without a start URL the welcome check is skipped and the page is simply shown.
      if(checkUrl != null) {
      FileLogger.debug(checkUrl);
      FileLogger.debug(url);
      // Reaching welcome.cgi under the start URL counts as lost access: a connected session is
      // cleared, the error toast shows and the activity closes.
      if(url.contains(checkUrl)
         && url.contains("welcome.cgi"))
      {
    	  //take away the webview. We no longer need to show it.
    	 view.setVisibility(View.GONE);
    	 if(((JunosApplication)this.activity.getApplicationContext()).getConnectionState()
                 .isConnected()) {
             ((JunosApplication)this.activity.getApplicationContext())
             .clearSession();
             ErrorUtils.saveStatus("User session lost.", 0, 
                     this.activity, ((JunosApplication)this.activity.getApplicationContext()));
         }
    	  String welcomeMessage = this.activity.getString(R.string.offlineAccessError);
    	  Toast.makeText(this.activity, welcomeMessage,Toast.LENGTH_LONG).show();
    	 
    	  this.activity.finish();
      }
      }
      // finish only schedules closing, so these lines still run and update the address bar
      // and dialog; the view stays hidden while the activity is finishing.
      if(view.getVisibility() == View.GONE && !this.activity.isFinishing())
      	view.setVisibility(View.VISIBLE);
		 

		this.activity.addressBar.setText(url);
		super.onPageFinished(view, url);
		// Re-enables input and hides progress on every finished page, undoing what onPageStarted
		// disabled.
		this.activity.goButton.setClickable(true);
		this.activity.addressBar.setEnabled(true);
		this.activity.progressDialog.hide();
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) { 
		super.onPageStarted(view, url, favicon);
		//cancel loading while the remote service counts detected threats.
        if (((JunosApplication) this.activity.getApplicationContext())
                .isSessionActive()) {

            // If any virus or spyware is counted, loading is cancelled and the method
            // returns before the progress dialog is shown.
            try {
                if (this.activity.remoteService != null
                        && ((this.activity.remoteService.getVirusCount() + this.activity.remoteService
                                .getSpywareCount()) > 0)) {
                    this.activity.cancelLoading();
                    return;
                }
            } catch (RemoteException e) {
                // A remote failure is only logged, and the load goes on.
                FileLogger.logException(e);
            }
        }
        
		FileLogger.infoLog(url);
		// Go stays unclickable until onPageFinished, even while prompts are suppressed.
		this.activity.goButton.setClickable(false);
		
		if(!this.authPromptSuppressed) {
		this.activity.progressDialog
		.show();
		
		this.activity.addressBar.setEnabled(false);
		}
	}
	
	
	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		  // Any load error ends the activity after a toast and a status entry with code 1.
		  Toast.makeText(this.activity, description, Toast.LENGTH_LONG).show();
		  ErrorUtils.saveStatus(description, 1, 
				  this.activity, ((JunosApplication)this.activity.getApplicationContext()));
		  //finish the activity
		  this.activity.finish();
  }

	
	@Override
	public final void onReceivedHttpAuthRequest (WebView view,
	                                    HttpAuthHandler handler,
	                                    String host,
	                                    String realm)
	   {
	  //Let's grab the authentication dialog layout
	  LayoutInflater factory = LayoutInflater.from(this.activity);
	  // A new dialog is built for every request. The handler goes to both listeners, which answer
	  // it while the dialog is shown.
	  AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
	  alertDialog.setTitle(R.string.auth_dialog_title);
	  
	  final View authView = 
	  factory.inflate(R.layout.auth_view, null);
	  final EditText username = 
	  (EditText) authView.findViewById(R.id.auth_username);
	  final EditText password =
	  (EditText) authView.findViewById(R.id.auth_password);
	  Button submitButton = 
	  (Button) authView.findViewById(R.id.auth_submit_button);
	  submitButton.setOnClickListener(new HttpAuthClickListener(this, handler, username, password, alertDialog));
	  alertDialog.setView(authView);
	  alertDialog.setOnCancelListener(new PageAuthCancelListener(this, handler, alertDialog));
	  // While suppressed the dialog is not shown, so the request is cancelled in this method.
	  if(!this.authPromptSuppressed)
	  	alertDialog.show();
	  else
	  	handler.cancel();
	  return; 
	  }
	
	@Override
	public final void onReceivedSslError(WebView view,
			                                    SslErrorHandler handler,
			                                    SslError error) {
		  // The certificate is compared, in its encoded form, with the one stored for the
		  // session, and only the same certificate proceeds.
		  X509Certificate received = error.getCertificate().getX509Certificate();
	 	  
	 	 SslCertificate cert = SSLUtilities.getSessionSslCert();
	 	 X509Certificate stored = null;
	 	if(cert != null) {
	 		stored = cert.getX509Certificate();
	 	}
	 	//if the certificate registered in sslutilities does not match the one
	 	//app encountered, that is an error.
	 	 if(stored != null) {
	 	     if(!stored.equals(received)) {
	 	    	FileLogger.errorLog("Disconnecting due to invalid certificate");
	 	    	 // On a mismatch the handler is neither proceeded nor cancelled; loading is
	 	    	 // cancelled through the activity instead.
	 	    	 this.activity.cancelLoading();
	 	     } else {
	 	    	//certificate matches the session's, proceed
                handler.proceed(); 	 
	 	     }
	 	 } else {
	 		// With no stored session certificate nothing can match, so every SSL error stops the
	 		// load.
	 		FileLogger.errorLog("Disconnecting because no certificate was stored for this session to compare");
	 		 this.activity.cancelLoading();
	 	 }
	}	
}

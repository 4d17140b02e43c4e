/*
 * Drives the gateway sign-in web view. Each finished page updates remediation and role-selection
 * state. While a sign-in is active, it then reads the page's cookies and host state to choose the
 * next step. Once a DSID cookie appears, it saves the cookies, resolved host address, start URL,
 * connection name and host checker flags to the cookie preferences, stops the host checker service
 * messenger, and starts the session, or disconnects it when a requested scan found threats.
 * Calling stop() skips these steps and the progress display for later pages, and cancels new HTTP
 * auth requests.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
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

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.CertificateDialogs;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;

final class SignInWebViewClient extends WebViewClient {

	private SignInActivity activity;
	/**
	 * Set by stop() and never cleared by this class; once set, finished pages return before the
	 * cookie and DSID handling.
	 */
	private boolean stopped = false;
	private String tag = "StopWebViewClient";
		
	SignInWebViewClient(SignInActivity activity) {
		this.activity = activity;
	}
		
	/**
	 * Shows dialog 1 only when the URL contains the failed-authentication welcome page marker; any
	 * other URL does nothing.
	 */
	private void showAuthFailure(String url) {
	    if (url.contains("welcome.cgi?p=failed&auth=2")) {
			activity.showDialog(1);
		}
	}  
	
	public final void stop() {
		stopped = true;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		// Reset on every finished page; onPageStarted and shouldOverrideUrlLoading set it again
		// for welcome.cgi URLs, so it is true while such a page is loading.
		activity.onWelcomePage = false;
		if (activity.hideWebView) {
			view.setVisibility(View.GONE);
		}
		showAuthFailure(url);
		
		// A remediation page marks remediation as required, and that flag later decides whether
		// the signed-in session is limited; the install-failure step also clears the session
		// cookies.
		if (url.contains("remediate.cgi")) {
			if (url.contains("step=installfail")) {
				FileLogger.debug("Clear Session cookie");
				activity.clearCookies();
			}
			activity.getAppState().getHostChecker().setRemediationRequired(true);
			// Properties whose MSGURL1 entry is anything other than none are dropped on a
			// remediation page.
			if (activity.properties != null && !activity.properties.getProperty("MSGURL1", "none").equalsIgnoreCase("none")) {
				activity.properties = null;
			}
		}
		
		// Role-selection pages go to selectRole, and every other page goes to the HTML parser;
		// both run before the stopped check.
		if (url.contains("p=select-role")) {
			activity.selectRole();
		}else {
			activity.requestHtmlParse(view);
		}
		
		/* Nothing more to do once stopped or when no sign-in is active. */
		if (stopped || !activity.pageReady) {
			return;
		}

		// Cookies and host state are read only after the early return, so a stopped client or
		// inactive sign-in never checks them.
		String cookies = activity.getCookieFor(url);
		int state = activity.checkHostState(cookies);
		activity.profileSpinner.setClickable(true);
		
		// Connection type 2 ends processing here; any other value is reset to 0 before the next
		// steps.
		if (activity.connectionType == 2) {
			return;
		}

		activity.connectionType = 0;

		/* If there's no real URL yet, take it from the welcome page. */
		if (!activity.getAppState().hasRedirect() && url.contains("welcome.cgi")) { 
			activity.getAppState().setStartUrl(url);
		}

		if (cookies != null && activity.hasDsid(cookies)) {
			FileLogger.debug("DSID set");
		}

		/* Pick the next step from the page state while no DSID is present. */
		if (((view.getVisibility() == View.GONE) /* Webview gone */ ||
				!activity.webViewVisible) &&
				activity.getAppState().getConnectionState().isPending() == false &&
				activity.getAppState().hasRedirect()     /* a real URL is present */ &&
				activity.hasDsid(cookies) == false) /* No DSID present. */ {
			// The state switch runs only when the web view is gone or marked invisible, no
			// connection is pending, a redirect exists and no DSID cookie is set. For example,
			// state 3 hides the view, saves the URL and starts a scan.
			switch(state) {
			// State 0 lets the activity handle the finished page with its URL and cookies.
			case 0:
				activity.handlePageFinished(view, url, cookies);
				break;
			// States 1 and 2 hide progress and re-enable profile selection; 1 then offers a retry,
			// while 2 shows a sign-in error.
			case 1:
				activity.progressDialog.hide();
				activity.profileSpinner.setClickable(true);
				activity.showRetryDialog();
				break;
			case 2:
				activity.progressDialog.hide();
				activity.profileSpinner.setClickable(true);
				activity.showSignInError();
				break;
			case 3:
				/* Scan device */
				FileLogger.debug("Scan for SPY");
				view.setVisibility(View.GONE);
				activity.pendingUrl = url; 	/* Save for later. */
				activity.startScan(SignInActivity.actionSix);
				break;
			// State 4 hides progress, reports a connection error and stops any further loading.
			case 4:
				activity.progressDialog.hide();
				activity.showConnectError();
				activity.webView.stopLoading();
				break;
			default:
				break;
			}

		}

		/* Store the session and hand it on once the DSID is present. */
		FileLogger.debug("On page finished : " + url);
		// Once a DSID cookie is present, the web view is hidden and stopped before the session
		// data is stored.
		if (activity.hasDsid(cookies)) {
			activity.webView.setVisibility(View.GONE);
			activity.webView.stopLoading();
			try {
				URL parsed_url = new URL(url);
				String connection_host;
				try {
					// Stores the resolved IP address. If the host does not resolve, the host name
					// itself is stored instead. The lookup runs on a worker thread: the platform
					// refuses network access on the UI thread.
					final String name = parsed_url.getHost();
					FutureTask<String> lookup = new FutureTask<String>(new Callable<String>() {
						public String call() throws UnknownHostException {
							return InetAddress.getByName(name).getHostAddress();
						}
					});
					new Thread(lookup).start();
					// get() blocks the calling thread until the worker finishes. An unknown host
					// arrives wrapped in an ExecutionException and is caught below like any other
					// failure.
					connection_host = lookup.get();
				} catch (Exception e) {
					activity.getPackageName();
					FileLogger.debug("Unalbe to resolve conenction address " + parsed_url.getHost());
					connection_host = parsed_url.getHost();
				}
				
				SharedPreferences settings = activity.getSharedPreferences("Cookie Preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit(); 
				editor.putString("cookies", cookies);
				editor.putString("connection", connection_host);
				editor.putString("real_url", activity.getAppState().getStartUrl());
				editor.putString("name", activity.getAppState().getConnectionName());
				// A session signed in after the gateway's remediation page has the limited connection.
				activity.getAppState().getHostChecker().setLimitedConnection(
						activity.getAppState().getHostChecker().isRemediationRequired());
				editor.putBoolean("host_checker", activity.getAppState().getHostChecker().isEnabled());
				editor.putBoolean("HC_LIMITED_CONN", activity.getAppState().getHostChecker().isLimitedConnection());
				editor.commit();
				// Stop message code 4 is sent once, and the messenger is then cleared, so later
				// DSID pages do not send it again. A RemoteException is recorded as a status and
				// does not stop the session from starting.
				if(SignInActivity.outgoingMessenger!=null){
					try {					
						Message msg = Message.obtain(null, 4);
						SignInActivity.outgoingMessenger.send(msg);
						SignInActivity.outgoingMessenger = null;
						FileLogger.debug("onServiceConnected sent MSG_STOP_SERVICE");
					}
					catch (RemoteException e) {
						ErrorUtils.saveStatus("Exception in sending MSG_STOP_SERVICE to HCService",
								0, activity, activity.getAppState());
					}
				}
				
				// With a scan requested, any stored threat disconnects the session instead of
				// starting it. Both calls get the URL authority, host and port together, such as
				// gw.example:8443.
				if(activity.scanRequested){
					if(ThreatStore.getThreatCount(activity) > 0){ 
						// if threats present
						activity.disconnectSession(parsed_url.getAuthority(), cookies);
					}else{
						activity.startSession(parsed_url.getAuthority(), cookies);
					}
				} else {
					activity.startSession(parsed_url.getAuthority(), cookies);
				}
			} catch (MalformedURLException e) {
				// If the URL cannot be parsed, the exception is logged and nothing is saved or
				// started.
				FileLogger.logException(e);
			} 
		}
		else {
			/* Dismiss the progress bar */
			activity.progressDialog.hide();
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) { 
		FileLogger.infoLog("On page started : " + url);
		// Progress is shown and the failure flag reset only while a sign-in is active and not
		// stopped, but the welcome-page flag below is set in every case.
		if(activity.pageReady && !stopped){
			activity.profileSpinner.setClickable(false);
			activity.showSignInProgress(activity.getString(R.string.meter_loading));
			activity.pageLoadFailed = false;
		}

		if (url.contains("welcome.cgi")) {
			activity.onWelcomePage = true;
		}
		
	} 
	
	@Override
	public final void onReceivedError(WebView view, int error, String desc, String failing_url) {
		// A load error shows its description, records it as status 1, hides the web view,
		// re-enables profile selection and marks the load as failed.
		Toast.makeText(activity, desc, Toast.LENGTH_LONG).show();
		ErrorUtils.saveStatus(desc, 1, activity, activity.getAppState());
		view.setVisibility(View.GONE);
		activity.webViewVisible = false;
		activity.profileSpinner.setClickable(true);
		activity.pageLoadFailed = true;
		
		activity.progressDialog.hide();
	}  

	@Override
	public final void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The dialog is also stored on the activity as its password dialog, and the OK and cancel
		// listeners get the same handler and dialog.
		AlertDialog dialog = activity.passwordDialog = new AlertDialog.Builder(activity).create();
		dialog.setTitle(R.string.http_auth_dialog_title);
		View view_auth = inflater.inflate(R.layout.http_auth_dialog, null);
		EditText username = (EditText)view_auth.findViewById(R.id.username_edit);
		EditText password = (EditText)view_auth.findViewById(R.id.password_edit);
		Button ok_button = (Button)view_auth.findViewById(R.id.http_auth_btn_auth);
		ok_button.setOnClickListener(new HttpAuthOkListener(this, handler, username, password, dialog));
		dialog.setView(view_auth);
		dialog.setOnCancelListener(new HttpAuthCancelListener(this, handler, dialog));
		// After stop(), the request is cancelled instead of showing the dialog, so no credentials
		// are asked for.
		if (!stopped) {
			dialog.show();
		} else {
			handler.cancel();
		}
	}


	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// SSL errors go to a certificate dialog, which receives the handler together with the
		// failing certificate.
		CertificateDialogs.showSslErrorDialog(handler, error.getCertificate(),activity);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.contains("welcome.cgi")) {
			activity.onWelcomePage = true;
		}
		boolean override = false;
		// A login.cgi URL is taken over only when the profile selected in the spinner is complete.
		// The page is then loaded with that profile, and returning true keeps the web view from
		// loading the URL itself.
		if (url.contains("login.cgi") && 
				((ProfileRecord) activity.getAppState().getProfiles().get(activity.profileSpinner.
						getSelectedItemPosition())).isComplete()) {
			activity.loadPageWithProfile(url);
			override = true;
		}
		FileLogger.debug("shouldOverrideUrlLoading :" + url + 
				(override ? " Yes" : " No")); 

		return override;
	}  


}

/*
 * Drives the email screen's embedded WebView. Each page start and finish shows or hides the
 * activity's progress dialog. HTTP auth requests open a login dialog, and load errors and
 * certificate mismatches stop or end the screen. Coming back to the configured start URL ends the
 * activity. The suppressLoadingUi flag silences the progress and auth dialogs for the rest of this
 * client's life, and a host-check result on page start can stop loading before any of this.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SSLUtilities;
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

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * Receives asynchronous events from the embedded WebView in the email client
 * screen to load and unload pages and manage dialogs, etc.
 * 
 *
 */
final class EmailWebViewClient extends WebViewClient {
	private EmailActivity activity;
	/**
	 * Nothing here sets this back to false, so once suppressLoadingUi is called the suppression
	 * lasts as long as this client.
	 */
	private boolean loadingSuppressed = false;
	
	EmailWebViewClient(EmailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Stops this client from showing the progress dialog and the
	 * authentication dialog from now on.
	 */
	public void suppressLoadingUi() {
		loadingSuppressed = true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		String rootUrl = ((AppState)activity.getApplicationContext()).getStartUrl();

		if (rootUrl != null) {
			FileLogger.debug(rootUrl);
			FileLogger.debug(url);
			if (url.startsWith(rootUrl)) {
				view.setVisibility(View.GONE);
				
				EmailActivity a = activity;
				AppState app = (AppState)a.getApplicationContext();
				if (app.isSessionActive()) {
					app.clearSession();
					ErrorUtils.saveStatus("User session lost.", 
							0, a, (AppState)a.getApplicationContext());
				}
				
				Toast.makeText(activity, activity.getString(R.string.email_toast_connection_closed), Toast.LENGTH_LONG).show();
				activity.finish();
			}
		}

		// Restores a hidden view only while the activity is not finishing, so a view hidden by the
		// start-URL branch above stays hidden.
		if (view.getVisibility() == View.GONE && !activity.isFinishing()) {
			view.setVisibility(View.VISIBLE);
		}

		if (!loadingSuppressed) {
			activity.progressDialog.hide();
			activity.emailWebView.requestFocusFromTouch();
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (((AppState)activity.getApplicationContext()).getHostChecker().isEnabled()) {
			try {
				// A combined virus and spyware count above zero stops the load and skips the
				// progress dialog. A RemoteException is only logged, and loading goes on.
				if (activity.remoteService != null && activity.remoteService.getVirusCount() +
				activity.remoteService.getSpywareCount() > 0) {
					activity.stopPageLoad();
					return;
				}
			} catch (RemoteException e) {
				FileLogger.logException(e);
			}
		}

		if (!loadingSuppressed) {
			activity.progressDialog.show();
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
		// Every load error ends this screen: the description is shown, saved with status 1, and
		// the activity finishes.
		ErrorUtils.saveStatus(description, 1,
				activity, (AppState)activity.getApplicationContext());
		activity.finish();
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		LayoutInflater factory = LayoutInflater.from(activity);
		final AlertDialog authDialog = new AlertDialog.Builder(activity).create();
		authDialog.setTitle(R.string.webview_authentication_title);

		View contentView = factory.inflate(R.layout.authentication, null);
		final EditText userNameInput = (EditText) contentView.findViewById(R.id.auth_username);
		final EditText passWordInput = (EditText) contentView.findViewById(R.id.auth_password);
		Button loginButton = (Button) contentView.findViewById(R.id.auth_login);
		loginButton.setOnClickListener(new HttpAuthConfirmListener(this, handler, userNameInput, passWordInput, authDialog));
		authDialog.setView(contentView);
		authDialog.setOnCancelListener(new AuthCancelListener(this, handler, authDialog));
		// When suppressed, the request is cancelled rather than left pending, so the WebView does
		// not wait on a dialog that is never shown.
		if (!loadingSuppressed) {
			authDialog.show();
		} else {
			handler.cancel();
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		X509Certificate certReceived = error.getCertificate().getX509Certificate();
		X509Certificate certStored = SSLUtilities.getSessionSslCert() == null ? null : SSLUtilities.getSessionSslCert().getX509Certificate();
		// Only a certificate equal to the one stored for the session lets the load proceed. A
		// different certificate, or no stored one, stops the page load.
		if (certStored != null) {
			if (!certStored.equals(certReceived)) {
				FileLogger.errorLog("Disconnecting due to invalid certificate");
				activity.stopPageLoad();
			} else {
				//certificates are verified
				handler.proceed();
			}
		} else {
			//There is no certificate stored for this session to compare.
			FileLogger.errorLog("Disconnecting because no certificate was stored for this session to compare");
			activity.stopPageLoad();
		}
	}

}

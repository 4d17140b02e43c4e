/*
 * Shows the session's email page in a WebView and keeps a header with the session countdown, user
 * name and connection icon up to date. onCreate configures the WebView (JavaScript, zoom, wide
 * viewport, a user agent prefixed with product and version strings), installs a chrome client for
 * file uploads and a page client, then loads the email URL built by the session manager. The
 * CountdownTimer made in onCreate is started in onResume and cancelled in onPause, and onTick
 * writes each time string to the header. A file upload passes from the chrome client's
 * openFileChooser, which stores the WebView callback in uploadsCallback, to onActivityResult,
 * which hands back the chosen Uri or null. When the remote service reports threats in VPN mode,
 * the page load stops and the session is logged out; the session callbacks then post a finish or
 * result task on the UI handler.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.status.CountdownListener;
import net.jalnero.junos.pulse.android.core.status.CountdownTimer;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.session.SessionListener;
import net.jalnero.junos.pulse.android.session.SessionManager;

/**
 * Gets session events only after stopPageLoad registers it as a listener, and gets countdown ticks
 * from the CountdownTimer it creates.
 */
public class EmailActivity extends RemoteServiceActivity implements SessionListener, CountdownListener {

	ProgressDialog progressDialog;
	private final String tag = getClass().getName();	
	/**
	 * Created while the activity object is built, so posted tasks run on that thread's looper
	 * rather than in the calling callback.
	 */
	private Handler uiHandler = new Handler();
	private JunosDbAdapter junosHelper;
	private TextView timeLabel;
	private TextView userLabel;
	private ImageView statusIcon;	  
	private CountdownTimer sessionMonitor;
	private EmailWebViewClient wvc;
	private RelativeLayout disconnectedPanel;

	/**
	 * Holds the WebView's pending upload callback from openFileChooser until onActivityResult
	 * answers it, and is null when no upload waits. It is package-private so the nested chrome
	 * client can set it.
	 */
	ValueCallback uploadsCallback;
	WebView emailWebView;

	/**
	 * Request code used when starting the chooser, and the only code onActivityResult acts on.
	 */
	private static final int FILE_CHOOSER_REQUEST = 1;



	// ************************************************************
	private AppState getPulseApp() {
		// The cast requires the application object to be an AppState, or it throws
		// ClassCastException.
		return (AppState) getApplicationContext();
	}

	// ************************************************************
	// SET-UP
	// ************************************************************

	private void setupWebViewClients(WebView aView) {
		aView.setWebChromeClient(new PulseChromeClient(this));
		// Kept in a field so onDestroy can call suppressLoadingUi on the same client.
		wvc = new EmailWebViewClient(this);
		aView.setWebViewClient(wvc);
	}

	/**
	 * Sets up the same views as onCreate. When hasTitleBar is true and the header has a title
	 * view, the email title is written into it.
	 */
	private void initView(boolean hasTitleBar) {
		TextView title = (TextView) findViewById(R.id.junos_global_title);
		if (hasTitleBar && title != null) {
			title.setText(R.string.email_title);
		}

		disconnectedPanel = (RelativeLayout) findViewById(R.id.disconnected_panel);
		disconnectedPanel.setVisibility(View.GONE);

		initWebView();

		timeLabel = (TextView) findViewById(R.id.time_label);
		userLabel = (TextView) findViewById(R.id.user_header_label);
		statusIcon = (ImageView) findViewById(R.id.global_status_icon);
	}

	// Puts the given text in front of the web view's current user agent.
	private void prependUserAgent(String aPrefix) {
		// An empty prefix leaves the agent unchanged. For example, with the strings "A", "2" and
		// "B", the prefix is "A(Version-2)B " and the agent becomes that prefix followed by the
		// old agent.
		if (aPrefix.length() > 0) {
			emailWebView.getSettings().setUserAgentString(aPrefix + emailWebView.getSettings().getUserAgentString());
		}
	}

	private void initWebView() {
		emailWebView = (WebView) findViewById(R.id.email_webview);
		WebSettings settings = emailWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		emailWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The trailing space in the format keeps the prefix apart from the default agent string
		// that follows it.
		String uaPrefix = String.format("%s(Version-%s)%s ", getString(R.string.product_name),
				getString(R.string.pulse_msg_appVersion),
				getString(R.string.product_android));
		prependUserAgent(uaPrefix);
		setupWebViewClients(emailWebView);
	}

	/**
	 * Does nothing when there is no session or the session's email URL is null or empty. Otherwise
	 * buildUrl turns that URL into the address that is logged and loaded.
	 */
	private void loadEmailPage() {
		SessionManager sm = getPulseApp().getSession();
		if (sm != null) {
			String emailUrl = sm.getParams().getEmailURL();
			if (emailUrl != null && emailUrl.length() > 0) {
				emailUrl = sm.buildUrl(emailUrl);
				FileLogger.debug(emailUrl);
				emailWebView.loadUrl(emailUrl);
			}
		}
	}

	private void createProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_loading));
		progressDialog.setOnCancelListener(new EmailCancelListener(this));
	}

	// **************************************************************************
	// EVENT HANDLERS
	// **************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any UI mode other than 0 makes the activity finish.
		if (PreferenceStore.getUiMode() != 0) {
			finish();
		}
		// Must be called before setContentView, which Android enforces. Its result decides whether
		// the header title is filled in below.
		boolean hasTitleBar = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.email_page);

		junosHelper = new JunosDbAdapter(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_loading));
		progressDialog.setOnCancelListener(new EmailCancelListener(this));

		if (hasTitleBar) {
			TextView title = (TextView) findViewById(R.id.junos_global_title);
			if (title != null) {
				title.setText(R.string.email_title);
			}
		}

		// Populate the disconnected panel;
		disconnectedPanel = (RelativeLayout) (this
				.findViewById(R.id.disconnected_panel));
		disconnectedPanel.setVisibility(View.GONE);

		emailWebView = (WebView) findViewById(R.id.email_webview);
		WebSettings settings = emailWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		emailWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Same user agent prefix as built in initWebView.
		String uaPrefix = String.format("%s(Version-%s)%s ", getString(R.string.product_name),
				getString(R.string.pulse_msg_appVersion),
				getString(R.string.product_android));
		if (uaPrefix.length() > 0) {
			String ua = emailWebView.getSettings().getUserAgentString();
			ua = uaPrefix + ua;
			emailWebView.getSettings().setUserAgentString(ua);
		}

		// create a custom chromeclient to help with upload functionality
		PulseChromeClient chromeClient = new PulseChromeClient(this);
		emailWebView.setWebChromeClient(chromeClient);

		// Stored so onDestroy can reach the page client.
		wvc = new EmailWebViewClient(this);
		emailWebView.setWebViewClient(wvc);

		timeLabel = (TextView) findViewById(R.id.time_label);
		userLabel = (TextView) findViewById(R.id.user_header_label);
		statusIcon = (ImageView) findViewById(R.id.global_status_icon);
	
		// Same loading rules as loadEmailPage: no session or an empty URL means no page is loaded.
		SessionManager sm = getPulseApp().getSession();
		if (sm != null)  {
			String emailUrl = sm.getParams().getEmailURL();
			if (emailUrl != null && emailUrl.length() > 0) {
				emailUrl = sm.buildUrl(emailUrl);
				FileLogger.debug(emailUrl);
				emailWebView.loadUrl(emailUrl);
			}
		}
		// Created here and started in onResume, so onResume depends on onCreate having run.
		sessionMonitor = new CountdownTimer(this, getPulseApp());

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (PreferenceStore.getUiMode() != 0) {
			finish();
		}

		// Restarted on each resume and cancelled in onPause, so ticks arrive only while the
		// activity is in the foreground.
		sessionMonitor.start();

		String username = getPulseApp().getUserName();

		// A null user name leaves the label as the layout defines it.
		if (username != null) {
			userLabel.setText(username);
			userLabel.setVisibility(View.VISIBLE);
		}

		ConnectionIconHelper.setConnectionIcon(getPulseApp(), statusIcon);
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode,
			Intent aIntent) {

		// Only FILE_CHOOSER_REQUEST is handled; other request codes are ignored.
		switch (aRequestCode) {

		case FILE_CHOOSER_REQUEST:

			if (uploadsCallback == null) {
				break;
			}

			Uri result = null;

			// A cancelled chooser or a missing intent gives null. That null is still delivered, so
			// the page's pending request is answered even when nothing was picked.
			if (aIntent != null && aResultCode == RESULT_OK) {
				result = aIntent.getData();
			}

			uploadsCallback.onReceiveValue(result);
			// Cleared so the same callback is never answered twice.
			uploadsCallback = null;
			break;
		}
	}

	final void stopPageLoad() {
		emailWebView.stopLoading();
		//Setup our session listener in case the VPN session dropped or closed.
		SessionManager sm = getPulseApp().getSession();
		if (sm != null) {
			// The listener is added before logout so that the close callbacks caused by this
			// logout reach onSessionClosed or onFinished.
			sm.addListener(this);			
			sm.logout();
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed here so it does not outlive the activity's window.
		this.progressDialog.dismiss();
		if (this.wvc != null) {
			this.wvc.suppressLoadingUi();
		}
		this.getClass().getSimpleName();
		FileLogger.debug("onDestroy()");

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops countdown ticks while the activity is not in the foreground.
		this.sessionMonitor.cancel();
	}

	/**
	 * Check if our session was lost or closed while it was stopped.
	 */
	private void checkSessionLost() {
		// Check if our session was lost while we were stopped.
		if (getPulseApp().getConnectionState().isConnected() == true) {
			// Show the disconnected state and record the lost session.
			getPulseApp().getConnectionState().markDisconnected();

			// Records the lost session through ErrorUtils with code 0 after marking the connection
			// disconnected.
			ErrorUtils.saveStatus("User session lost.", 0, this, getPulseApp());
		}
	}


	// **************************************************************************
	// ACTIVITY NESTED CLASSES - PRIMARILY EVENT HANDLERS
	// **************************************************************************

	// Chrome client that hands file upload requests to a file chooser.
	class PulseChromeClient extends WebChromeClient {

		/**
		 * Used to store the upload callback on the activity and to start the chooser from it.
		 */
		final EmailActivity activity;

		PulseChromeClient(EmailActivity aActivity) {
			super();

			this.activity = aActivity;
		}

		/**
		 * The one-argument form passes an empty accept type on, and every overload ends in the
		 * three-argument form.
		 */
		public void openFileChooser(ValueCallback uploadCallback) {

			FileLogger.debug("calling openFileChooser for " + "pre 3.0");
			openFileChooser(uploadCallback, "");
		}

		public void openFileChooser(ValueCallback uploadCallback,
				String acceptType) {

			FileLogger.debug("calling openFileChooser for " + "3.0+");
			openFileChooser(uploadCallback, acceptType, "");
		}

		@Override
		public void openFileChooser(ValueCallback uploadCallback,
				String acceptType, String capture) {

			FileLogger.debug("calling openFileChooser for " + "4.1+");

			// Stored before the chooser starts so onActivityResult can answer it; any earlier
			// unanswered callback is replaced.
			this.activity.uploadsCallback = uploadCallback;

			Intent imageIntent = new Intent(
					android.content.Intent.ACTION_GET_CONTENT);

			imageIntent.addCategory(Intent.CATEGORY_OPENABLE);

			// Any MIME type is offered, whatever accept type the page asked for.
			imageIntent.setType("*/*");

			// FILE_CHOOSER_REQUEST ties the chooser's result back to the upload case in
			// onActivityResult.
			this.activity.startActivityForResult(Intent.createChooser(
					imageIntent, "File Chooser"), FILE_CHOOSER_REQUEST);

		}

	}

	@Override
	public final void onSessionOpened(final SessionManager aSession,
			final int aVpnSession) {

		// Only unregisters; an opened session needs no action from this page.
		aSession.removeListener(this);

	}

	@Override
	public final void onFinished() {

		// Marks the connection disconnected and shows the disconnected icon before posting the
		// finish task.
		getPulseApp().getConnectionState().markDisconnected();
		this.statusIcon.setImageResource(R.drawable.pulsevpn_disconnected_icon);

		this.uiHandler.post(new EmailFinishTask(this));
	}

	@Override
	protected final void onServiceConnected() {

		// remoteService comes from RemoteServiceActivity. The page is stopped only when VPN mode
		// is on and the virus and spyware counts add up to more than zero.
		try {
			AppState ps = getPulseApp();
			// Check if the session runs in VPN mode and any threat is detected.
			if (ps.isVpnEnabled()
					&& (this.remoteService.getVirusCount() + this.remoteService.getSpywareCount() > 0)) {

				// Stop the web view and log out.
				stopPageLoad();

			}

		} catch (RemoteException anException) {
			// If the remote call fails, the failure is logged and the page keeps loading.
			FileLogger.logException(anException);
		}
	}

	@Override
	public final void onTick(final String aTimeLabel) {
		FileLogger.debug("Updating time : " + aTimeLabel);
		this.timeLabel.setText(aTimeLabel);
	}

	@Override
	public final void onSessionClosed(final SessionManager aSession,
			final int aResume) {

		// Unregisters first, so a later close event does not reach this activity again.
		aSession.removeListener(this);

		try {
			final String message;

			// Any detected threat selects the limit message. For example, 0 viruses and 2 spyware
			// give a sum of 2, so session_limit_exceeded_external is chosen; a null service or
			// zero threats selects the login prompt.
			if ((this.remoteService != null)
					&& (this.remoteService.getVirusCount() + this.remoteService.getSpywareCount() > 0)) {
				message = getString(R.string.session_limit_exceeded_external);
			} else {
				message = getString(R.string.prompt_login);
			}

			this.uiHandler.post(new EmailResultTask(this, message));
		} catch (RemoteException anException) {
			FileLogger.logException(anException);
			// A failed remote call falls back to the login prompt.
			this.uiHandler.post(new EmailResultTask(this, getString(R.string.prompt_login)));
		}
	}

}

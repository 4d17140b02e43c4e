/*
 * Shows the selected profile's gateway sign-in page in a WebView and turns a completed sign-in
 * into a session. onCreate builds the WebView, the profile spinner and the scan-service binding,
 * writes launch extras into SharedPreferences, and resumes a session at once when saved cookies
 * and a host exist. The first onResume fills the spinner. Package-private methods such as
 * handlePageStarted, handlePageFinished and handleCheckResult react to loaded pages: they detect
 * the host-checker cookie marker, may start a host check or a malware scan, and on login.cgi try a
 * client-certificate post. startSession creates the SessionManager and logs in; onSessionOpened
 * may then ask for VPN consent, start a scan and finish. Many package-private flags carry this
 * state between the activity and its helper classes.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.VpnService;
import android.net.http.SSLUtilities;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.CertificateDialogs;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.hc.HCService;
import net.jalnero.junos.pulse.android.http2.CertificateClient;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;
import net.jalnero.junos.pulse.android.aidl.RemoteScanBinder;
import net.jalnero.junos.pulse.android.aidl.ScanCallback;
import net.jalnero.junos.pulse.android.service.RemoteService;
import net.jalnero.junos.pulse.android.session.SessionListener;
import net.jalnero.junos.pulse.android.session.SessionManager;

/**
 * Shows the sign-in page of the selected profile in a WebView and
 * starts a session with the cookies the sign-in yields.
 */
public class SignInActivity extends Activity implements SessionListener {
	private static int scanAction = 7;

	/**
	 * Any cookie string containing this text marks a gateway that needs the host checker. It is
	 * tested in handlePageStarted, handlePageFinished and checkHostState.
	 */
	private static final String hcMarker = "DSHCMOBILESECURITY";
	
	/**
	 * Keys in the "Cookie Preferences" SharedPreferences file. readIntentExtras writes them and
	 * loadPreferences reads them to decide whether to resume a session.
	 */
	private static final String KEY_HOST_CHECKER = "host_checker";
	private static final String KEY_REAL_URL = "real_url";
	private static final String KEY_CONNECTION = "connection";
	private static final String KEY_COOKIES = "cookies";
	private static final String KEY_NAME = "name";
	private static final String COOKIE_PREFS_NAME = "Cookie Preferences";
	
    /* UI Mode */
    private static final int SIMPLE_UI_MODE = 0;

	// page inspection
	public StringBuffer htmlBuffer = null;
	/**
	 * Set just before a bridge call is injected and cleared by the first bridge callback, so each
	 * injection is answered at most once.
	 */
	boolean expectHtml = false;

	private static final int CHECK_ONE = 1; 
	private static final int CHECK_TWO = 2; 
	
	private static final String KEY_HC_LIMITED_CONN = "HC_LIMITED_CONN";

	private static String keyConnectRequested = "is_connect_requested";

	private static String SIGN_IN_TAG = "sign_in";

	private static String NEXT_KEY = "next";
    
    private static final int ACTION_LOGIN = 1;
    
    private static final String FAILED_PAGE = "welcome.cgi?p=failed&auth=2";
    
    private static final int ACTION_CHECK = 2;

    private static int actionNone = 0;
    private static int actionOne = 1;
    private static int actionTwo = 2;
    private static int actionFive = 5;
    /**
     * startScan posts this as the handler message code when no scan runs, and passes it to the
     * progress callback when one does.
     */
    static int actionSix = 6;
 
    /* Variables for binding to service */
	private static SignInServiceConnection hcConnection = null;
	static Messenger incomingMessenger = null;
	static Messenger outgoingMessenger = null;
	RemoteScanBinder scanBinder;
	private ScanCallback scanCallback;
	private ArrayAdapter profileAdapter;
	Spinner profileSpinner;
	private JunosDbAdapter dbAdapter;
	ProgressDialog progressDialog;
	int progressMode;
	private Bundle intentExtras;

	/**
	 * Equals 1 while a command from the launching intent is in progress. startSession reports the
	 * result and resets it to 0.
	 */
	private int pendingCommand;
	String pendingUrl;
	/**
	 * Filled from the launching intent. loginActionWithJavaScript and selectRole prefer these
	 * values over the profile's own.
	 */
	String pendingUser;
	String pendingPassword;
	String pendingRealm;
	String pendingRole;
	private SignInWebViewClient webClient;

	WebView webView;

	// Host check flags.
	boolean hasScanned;
	/**
	 * Set when the marker cookie appears before a host check has started, or by the bridge.
	 * loadHostCheck consumes it.
	 */
	boolean hostCheckRequested = false;
	/**
	 * When true, the next checkHostState call forces the host checker on and applies the threat
	 * and scan checks even without the marker cookie. That call then clears the flag.
	 */
	boolean checkPending = false;
	boolean scanRequested = false;

	Properties properties;

	/**
	 * checkHostState returns one of these values, while handleCheckResult switches on the literal
	 * numbers 0 to 4, so the two must stay in step.
	 */
	private int stateIdle = 0;
	private int stateConnecting = 1;
	private int stateSignedIn = 2;
	private int stateScanning = 3;
	private int stateError = 4;

	/**
	 * Request code for the VPN consent activity; onActivityResult matches it to tell the consent
	 * result from others.
	 */
	private int vpnRequestCode = 47802;

	Handler messageHandler = new SignInHandler(this);
	private final String logTag = this.getClass().getName();
	Handler uiHandler = new Handler();

	boolean startPending = false;
	/**
	 * The spinner is filled only on the first onResume. pageReady is set at the same time, and
	 * handleCheckResult does nothing before it.
	 */
	boolean firstResume = true;
	/**
	 * True when saved cookies and a host were found at creation. It chooses the progress text and
	 * the profile lookup in startSession and a fallback in onSessionOpened.
	 */
	boolean resumeSession = false;
	boolean pageReady = false;

	private ServiceConnectionHandler remoteConnection = null;

	// Page flow state read and set by SignInWebViewClient and the other helpers.
	boolean onWelcomePage = false;
	boolean hideWebView = false;
	boolean webViewVisible = true;
	boolean pageLoadFailed = false;
	int connectionType = 0;
	/**
	 * Limits host checks to one per sign-in. The marker cookie requests a check only while this is
	 * false; prepareSignIn resets it.
	 */
	boolean hostCheckStarted = false;
	boolean handshakePending = false;
	boolean responseReceived = false;
	boolean selectionPending = false;
	boolean quietMode = false;
	AlertDialog passwordDialog = null;

	private static void createCookieSync(Context context) {       
		CookieSyncManager.createInstance(context);
	}
	
	String lastUrl = null;
	
	// Escapes a value for use inside a single-quoted JavaScript string.
	static String escapeJsString(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
    /**
     * Needs both the remote service binding and its binder; without either, a toast is shown and
     * nothing else happens. With the virus guard on, it starts scan type 5 with a ProgressCallback
     * that carries pendingAction. Otherwise it posts pendingAction straight to messageHandler. A
     * RemoteException is stored as an error status.
     */
    final void startScan(int pendingAction) {
        if (remoteConnection == null){
        	Toast.makeText(SignInActivity.this, "Cannot invoke - service not bound", Toast.LENGTH_SHORT).show();
            return;
        }
        if (scanBinder == null) {
            Toast.makeText(SignInActivity.this, "Null binding", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if(scanBinder.isVirusguardEnabled()) {
            	Toast.makeText(SignInActivity.this, getString(R.string.null_status_msg), Toast.LENGTH_LONG).show();
            	scanCallback = new ProgressCallback(this, pendingAction);
                scanBinder.startScanType(scanCallback, 5);
            } else {
            	Toast.makeText(SignInActivity.this, getString(R.string.scan_complete), Toast.LENGTH_LONG).show();
            	// No scan runs, so the sign-in goes on as after a clean scan.
            	messageHandler.sendMessage(messageHandler.obtainMessage(pendingAction, 0, 0));
            }
        } catch (RemoteException e) {
            ErrorUtils.saveStatus(
                ErrorUtils.getErrorMessage(e, R.string.hc_gen_error, SignInActivity.this),
                1,
                this, (AppState)getApplicationContext());
        }
    }	
	
	/**
	 * Exposes the bridge as window.HTMLOUT, which the injected javascript: URLs in loadHostCheck
	 * and requestHtmlParse call. Expired cookies are dropped before any page loads.
	 */
	private void configureWebView(WebView webView) {
        WebView view = webView;
        CookieManager.getInstance().removeExpiredCookie();
        view.addJavascriptInterface(new ParseHtmlPageJSInterface(this), "HTMLOUT");
		webClient = new SignInWebViewClient(this);
		view.setWebViewClient(webClient);
		view.setWebChromeClient(new WebChromeClient());
	}
	
	/**
	 * Asks the page for its HTML through showHTML, remembers the URL, and starts and binds
	 * HCService if it is not bound yet. Clearing hostCheckRequested and setting hostCheckStarted
	 * keeps the marker cookie from starting a second check on later pages.
	 */
	private void loadHostCheck(WebView view, String url) {
		expectHtml = true;
		view.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		lastUrl = url;
        if (hcConnection == null) {
            hcConnection = new SignInServiceConnection(this);
            Intent intent = new Intent();
            intent.setClass(this, HCService.class);
            startService(intent);
            bindService(intent,
                    hcConnection, Context.BIND_AUTO_CREATE);
        } else {
            FileLogger.debug("Cannot bind - HC service already bound");
        }
        uiHandler.post(new DisableButtonTask(this));
		hostCheckRequested = false;
		hostCheckStarted = true;
	}
	
	/**
	 * Takes the cookies before the URL, the reverse of handlePageFinished. Without a host check, a
	 * WebView hidden by an error dialog is shown again.
	 */
	final void handlePageStarted(WebView view, String cookies,
			String url) {
		if (cookies != null && cookies.contains(hcMarker)) {
			((AppState)getApplicationContext()).getHostChecker().setEnabled(true);
			FileLogger.debug("is hostcheker");
			// The host checker cookie starts the host check, once per sign-in.
			if (!hostCheckStarted) {
				hostCheckRequested = true;
			}
		}
		if (hostCheckRequested) {			
			loadHostCheck(view, url);
		} else if (webView.getVisibility() == View.GONE) {
			view.setVisibility(android.view.View.VISIBLE);
			view.requestFocusFromTouch();
		}
	}
	
	/**
	 * progressMode 1 marks the cancellable form, which has a Cancel button using
	 * CancelLoadingListener; showProgressMessage uses mode 0 with no button.
	 */
	final void showSignInProgress(String message) {
	    progressMode = 1;
	    
	    progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                new CancelLoadingListener(this));
        progressDialog.show();
	}
	
    /**
     * The page answers through parseHtmlPage, which may fill and submit its login form.
     */
    final void requestHtmlParse(WebView view) {
        expectHtml = true;
        view.loadUrl("javascript:window.HTMLOUT.parseHtmlPage('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
    }
	
	/**
	 * On login.cgi it tries client-certificate sign-in: CertificateClient gets the profile's
	 * certificate and key paths and the page's cookies. A non-null result is a URL to load. A null
	 * result sends handler message 0 and shows the page for manual sign-in. Any exception,
	 * including a spinner position past the profile list, goes to ShowErrorTask.
	 */
	final void handlePageFinished(WebView view, String url,
			String cookies) {
		progressMode = 0;
		if (cookies != null && cookies.contains(hcMarker)) {
			((AppState)getApplicationContext()).getHostChecker().setEnabled(true);
			FileLogger.debug("is hostcheker");
			// The host checker cookie starts the host check, once per sign-in.
			if (!hostCheckStarted) {
				hostCheckRequested = true;
			}
		}
	    if (hostCheckRequested) {
	    	loadHostCheck(view, url);
	    } else if (url.contains("login.cgi")) {
	        uiHandler.post(new ShowDialogTask(this));
	        try {
                ProfileRecord record = ((AppState)getApplicationContext()).getProfiles().get(profileSpinner.getSelectedItemPosition());
                String cookieForUrl = getCookieFor(url);
                CertificateClient certClient = new CertificateClient(url, record.getCertPath(),
                        record.getKeyPath(), (AppState)getApplicationContext(), webView.getSettings()
                                .getUserAgentString(), cookieForUrl);
                String certPostUrl = certClient.fetch();
                FileLogger.debug(certPostUrl);
                if (certPostUrl != null) {
            	    webView.loadUrl(certPostUrl);
                } else {
            	    messageHandler.sendEmptyMessage(0);
            	    view.setVisibility(android.view.View.VISIBLE);
            	    view.requestFocusFromTouch();
                }
            } catch (Exception e) {
                uiHandler.post(new ShowErrorTask(this, e));
            }
	        return;
	    } else if (webView.getVisibility() == View.GONE) {
	    	view.setVisibility(android.view.View.VISIBLE);
			view.requestFocusFromTouch();
		}
	}
	
    final void showProgressMessage(String message) {
        progressMode = 0;
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
	
	/**
	 * Creates a session from the given URL and cookie only when none exists, so logout always has
	 * a manager to act on. Afterwards the sign-in error dialog also clears the session cookies.
	 */
	final void disconnectSession(String url, String cookie){
	    FileLogger.debug("disconnectSession is called for host: "+url);
		SessionManager sessionManager = ((AppState)getApplicationContext()).getSession();
		if (null == sessionManager) {
	     	sessionManager = ((AppState)getApplicationContext()).createSession(url);
		    sessionManager.setCookies(cookie);
			sessionManager.addListener(this);
			createCookieSync(this);
			CookieSyncManager.getInstance().sync();
		}

		sessionManager.logout();
		progressDialog.hide();
	    showSignInError();
	}
	
	/**
	 * Runs once the scan has reported, using the URL that handleCheckResult saved in pendingUrl
	 * before scanning. started picks the page-finished path; otherwise the page-started path runs.
	 * pendingUrl is cleared afterwards, so a repeated call has no URL.
	 */
	final void handleSessionRequest(boolean started) 
	{
	    // Reached when the scan has reported, so later pages do not scan again.
	    hasScanned = true;
	    String cookieForUrl = getCookieFor(pendingUrl);
	    if (started) {
            this.handlePageFinished(webView, pendingUrl, cookieForUrl);
        } else {
		    this.handlePageStarted(webView, cookieForUrl, pendingUrl);
	    }
        pendingUrl = null;
	}
	
    /**
     * Puts the client info in front of the UserAgent and appends the product info.
     * 
     * @param productInfo
     *            - product info to be appended
     */
    private void appendUserAgent(String productInfo)
    {
        // An empty productInfo leaves the agent unchanged. Otherwise the result is client_info, a
        // space, the current agent, a space and productInfo, and it is also stored in AppState.
        if (productInfo.length() > 0)
        {
            webView.getSettings().setUserAgentString(
                getString(R.string.client_info) + " " + webView.getSettings().getUserAgentString() + " "
                    + productInfo);
            ((AppState)getApplicationContext()).setUserAgent(webView.getSettings().getUserAgentString());
            FileLogger.debug(webView.getSettings().getUserAgentString());
        }
    }

	/**
	 * Login completes asynchronously: the SessionManager reports back through onSessionOpened,
	 * which hides the progress dialog shown here. A session that already exists is reused without
	 * new cookies or a new host.
	 */
	final void startSession(String host, String cookies) {
		FileLogger.debug("startSession: resumeSession=" + resumeSession);
		if (resumeSession) {
			// The VPN manager is used only from API 14, the same guard prepareVpn uses for
			// VpnService.
			if (Build.VERSION.SDK_INT >= 14)
			{
			    ((AppState)getApplicationContext()).getVpnManager().stopVpn();
			}
			showSignInProgress(getString(R.string.signinprogress));
		} else {
			showSignInProgress(getString(R.string.progress));
		}
		((AppState)getApplicationContext()).getHostChecker().reset();
		ErrorUtils.saveStatus("User signed in.", 0, this, (AppState)getApplicationContext());
		
		SessionManager sessionManager = ((AppState)getApplicationContext()).getSession();
		if (null == sessionManager) {
			sessionManager = ((AppState)getApplicationContext()).createSession(host);
			// the signed-in profile's URL, which device policies compare their VPN profiles with; a
			// resumed session is the active profile's (the spinner is filled only in onResume)
			AppState appState = (AppState)getApplicationContext();
			ProfileRecord profile = resumeSession ? appState.findProfile(appState.getActiveProfileId())
					: appState.getProfiles().get(profileSpinner.getSelectedItemPosition());
			appState.setHost(profile != null ? profile.getProfileUrl() : host);
			sessionManager.setCookies(cookies);
			sessionManager.addListener(this);
			createCookieSync(this);
			CookieSyncManager.getInstance().sync();
		}

		PulseNotifications.showDetectionNotification(SignInActivity.this);
		sessionManager.login();
		
		// Now we have finished processing the command received from Intent.
		if (pendingCommand == 1) {
		    ExplicitIntentActivity.setResultCode(6);
		    ExplicitIntentActivity.requestExit();
			pendingCommand = 0;
			pendingUser = "";
			pendingPassword = "";
			pendingRealm = "";
			pendingRole = "";
	    }
	}

	/**
	 * @param pageUrl URL of the page. 
	 * @return cookie for the URL passed as parameter.
	 */
	final String getCookieFor(String pageUrl){
	    String cookieForUrl = null;
	    try {
            cookieForUrl = CookieManager.getInstance().getCookie(pageUrl);
        } catch (Exception e) {
            ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.gen_error, SignInActivity.this), 1, this,
                (AppState)getApplicationContext());
            this.finish();
        }
        return cookieForUrl;
	}
	
	/**
	 * Resumes only when both cookies and host are non-empty. A command launch through
	 * readIntentExtras writes the host but no cookies, so it resumes only if cookies were stored
	 * earlier. A saved real URL becomes the start URL in either case.
	 */
	private void loadPreferences() {
		SharedPreferences settings = getSharedPreferences(COOKIE_PREFS_NAME, MODE_PRIVATE);
		String cookies = settings.getString(KEY_COOKIES, "");
		String host = settings.getString(KEY_CONNECTION, "");
		String profileName = settings.getString(KEY_NAME, null);
		String realUrl = settings.getString(KEY_REAL_URL, "");
		boolean isHostChecker = settings.getBoolean(KEY_HOST_CHECKER, false);
		boolean isLimitedConnection = settings.getBoolean(KEY_HC_LIMITED_CONN, false);

		if (realUrl.length() > 0)
		{
			((AppState)getApplicationContext()).setStartUrl(realUrl);
		}

		resumeSession = (!cookies.equals("")) && (!host.equals(""));
		if (resumeSession) {
			FileLogger.debug("resuming session, host: " + host);
			((AppState)getApplicationContext()).setProfileName(profileName);
			((AppState)getApplicationContext()).getHostChecker().setEnabled(isHostChecker);
			((AppState)getApplicationContext()).getHostChecker().setLimitedConnection(isLimitedConnection);
			startSession(host, cookies);
		}
	}
	
	/**
	 * With the marker cookie: 4 when featureFlagJ is off; when the application is disabled, 4 with
	 * an auto-registration URL and 1 without; 2 when threats are stored; 3 when no scan has run; 0
	 * otherwise. For example, marker present, application enabled, no threats and hasScanned false
	 * gives 3, and handleCheckResult starts a scan. Without the marker and without checkPending
	 * the result is 0.
	 */
	final int checkHostState(String cookie) {
		int state = stateIdle;
		
		if ((cookie != null) && cookie.contains(hcMarker))
		{
		    if (!JunosApplication.featureFlagJ) {
	            state = stateError;
		    } else if (!PreferenceStore.isApplicationEnabled()) {
			    if (PreferenceStore.hasAutoRegistrationUrl() == true)
			    {
			    	state = stateError;
			    }
			    else
			    {
			    	state = stateConnecting;
			    }
			} else if (ThreatStore.getThreatCount(this) > 0) {
				state = stateSignedIn;
			} else if (!hasScanned) {
				state = stateScanning;
			}
		}
		// A pending check applies the threat and scan tests whatever the cookie holds. It also
		// sets scanRequested, so onSessionOpened and onActivityResult start a scan if none has
		// run.
		if (checkPending)
		{
			scanRequested = true;
			((AppState)getApplicationContext()).getHostChecker().setEnabled(true);
			if (ThreatStore.getThreatCount(this) > 0) {
				state = stateSignedIn;
			} else if (!hasScanned) {
				state = stateScanning;
			}
			checkPending = false;
		}
		return state;
	}

	/**
	 * JavaScript, pop-up windows, multiple windows and DOM storage are enabled, and the cache is
	 * emptied on each creation.
	 */
	private void initWebView() {
		WebView.enablePlatformNotifications();
		webView = (WebView) findViewById(R.id.sign_in_web_view);

		// javascript should be enabled, since most of the servers require js to function.
		webView.getSettings().setJavaScriptEnabled(true);

		// let javascript open windows automatically.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// make way for user to open multiple pages in webview.
		webView.getSettings().setSupportMultipleWindows(true);
		// enable html5 localStorage
		webView.getSettings().setDomStorageEnabled(true);

		// cache clear.
		webView.clearCache(true);

		// scroll bars are drawn at the edge of the view.
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Joins three string resources as name(Version-version)suffix plus a trailing space. The
		// result is never empty, so appendUserAgent always applies it.
		String ASuserAgent = String.format("%s(Version-%s)%s ",
				getString(R.string.Client),getString(R.string.client_version),getString(R.string.screen_motion_android));

		// append UserAgent
		appendUserAgent(ASuserAgent);
		
		configureWebView(webView);
	}

	/**
	 * Without featureFlagD the spinner stays disabled, so the profile chosen by populateProfiles
	 * cannot be changed.
	 */
	private void setupProfileSpinner() {
		profileSpinner = (Spinner) findViewById(R.id.profileSpinner);
		profileSpinner.setOnItemSelectedListener(new ProfileSpinnerListener(this));
		if (!(JunosApplication.featureFlagD == true)) {
			profileSpinner.setEnabled(false);
		}
	}

	/**
	 * Loads the page with selected profile.
	 */

	final void loadPageWithProfile(String pageurl) {
		uiHandler.post(new ShowDialogTask(this));
		try {
			ProfileRecord record = ((AppState)getApplicationContext()).getProfiles().get(profileSpinner.getSelectedItemPosition());
			String cookieForUrl = getCookieFor(pageurl);
			CertificateClient certClient = new CertificateClient(pageurl,
					record.getCertPath(), record.getKeyPath(), (AppState)getApplicationContext(),
					webView.getSettings().getUserAgentString(), cookieForUrl);
			String certPostUrl = certClient.fetch();
			FileLogger.debug(certPostUrl);
			if (certPostUrl != null) {
				webView.loadUrl(certPostUrl);
			} else {
				webView.loadUrl(pageurl);
			}
		} catch (Exception e) {
			uiHandler.post(new ShowErrorTask(this, e));
		}
		return;
	}

	/**
	 * Spinner entries are the profile names plus a trailing add-profile entry, so that entry's
	 * index equals the profile count. The selection comes from the intent's profileName (0 when
	 * the name is unknown), else from the active profile. When there are no profiles and neither
	 * applies, the activity finishes.
	 */
	private void populateProfiles() {
		List<ProfileRecord> profileList = ((AppState)getApplicationContext()).getProfiles();
		ArrayList<String> spinnerItems = new ArrayList<String>();
		for (ProfileRecord profile : profileList) {
			spinnerItems.add(profile.getProfileName());
		}
		spinnerItems.add(getString(R.string.add_profile));
		profileAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_profile, spinnerItems);
		profileAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		profileSpinner.setAdapter(profileAdapter);
		int position = 0;
		scanRequested = false;
		if (intentExtras != null && intentExtras.containsKey("profileName")) {
			position = spinnerItems.indexOf(getIntent().getStringExtra(
					"profileName"));
			if (position < 0) {
				position = 0;
			}
		} else if (((AppState)getApplicationContext()).getActiveProfileId() != -1) {
			position = ((AppState)getApplicationContext()).findActiveIndex();
		} else if (((AppState)getApplicationContext()).getProfiles().size() <= 0) {
			finish();
		}
		profileSpinner.setSelection(position);
	}

	/**
	 * Acts only when the selected profile is complete and onResume has set pageReady. For state 3
	 * the URL is saved in pendingUrl so handleSessionRequest can continue on it after the scan.
	 * State 0 goes straight on to handlePageFinished.
	 */
	private void handleCheckResult(String url) {
		 
			int state;
			ProfileRecord record = ((AppState)getApplicationContext()).getProfiles().get(
					profileSpinner.getSelectedItemPosition());
			String cookieForUrl = getCookieFor(url);
			state = checkHostState(cookieForUrl);
			if (record.isComplete() && pageReady) {
				// states as returned by checkHostState
				switch (state) {
				case 3:
					pendingUrl = url;
					FileLogger.debug("Scan for Spy");
					startScan(actionSix);
					break;
				case 4:
					progressDialog.hide();
					showConnectError();
					webView.stopLoading();
					break;
				case 2:
					progressDialog.hide();
					profileSpinner.setClickable(true);
					showSignInError();
					break;				
				case 0:
					this.handlePageFinished(webView, url, cookieForUrl);
					break;
				case 1:
					progressDialog.hide();
					profileSpinner.setClickable(true);
					showRetryDialog();
					break;
				}
			}
	}

	/**
	 * A pending role takes priority over the profile's role; a null or empty role does nothing.
	 * The script goes to the href of the first link whose inner HTML equals the role exactly, so
	 * markup or extra spaces around the text prevent a match.
	 */
	final void selectRole() {
		String role = null;
		if (!TextUtils.isEmpty(pendingRole)) {
			role = pendingRole;
		} else {
			ProfileRecord record = ((AppState)getApplicationContext()).getProfiles().get(
					profileSpinner.getSelectedItemPosition());
			if (record != null)
				role = record.getRole();
		}
		if (role != null && !TextUtils.isEmpty(role)) {
			String selectRoleScript = "javascript:"
					+ "{"
					+ "var script=document.createElement('script');"
					+ "script.type='text/javascript';"
					+ "var role = '"
					+ escapeJsString(role)
					+ "';"
					+ "var aElems = document.getElementsByTagName('a');"
					+ "var aElemsLength = aElems.length;"
					+ "for (var i = 0; i < aElemsLength; i++) {"
					+ "var aElemsRole = aElems[i].innerHTML;"
					+ "var aElemsHref = aElems[i].href;"
					+ "if (aElemsRole == role) {"
					+ "document.location.href =  aElemsHref;" + "break;" + "}"
					+ "}"
					+ "document.getElementsByTagName('head').item(0).appendChild(script); "
					+ "};";
			webView.loadUrl(selectRoleScript);
		}
	}

	private boolean containsSignInMarker(String url) {
		return url != null ? url.contains(getString(R.string.sign_in_page))
				: false;
	}

	/**
	 * remoteConnection being non-null marks the binding; startScan refuses to run without it. A
	 * second call only shows a toast.
	 */
	private void bindRemoteService() {
		if (remoteConnection == null) {
			remoteConnection = new ServiceConnectionHandler(SignInActivity.this);
			Intent intent = new Intent();
			intent.setClass(SignInActivity.this, RemoteService.class);
			bindService(intent, remoteConnection, Context.BIND_AUTO_CREATE);
		} else {
			Toast.makeText(SignInActivity.this,
					"Cannot bind - service already bound", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The scan callback is unregistered before unbinding. A RemoteException there is logged, and
	 * unbinding still goes ahead.
	 */
	private void unbindRemoteService() {
		if (remoteConnection != null) {
			try {
				if (scanBinder != null && scanCallback != null) {
					scanBinder.unregisterScanCallback(scanCallback);
				}
			} catch (RemoteException exception) {
				getPackageName();
				String message = "Unable to unregister Scan Event Handler";
				FileLogger.debug(message);
			}
			unbindService(remoteConnection);
			remoteConnection = null;
		} else {
			Toast.makeText(SignInActivity.this,
					"Cannot unbind - service not bound", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void bindHcService() {
		if (hcConnection == null) {
			hcConnection = new SignInServiceConnection(this);
			Intent intent = new Intent();
			intent.setClass(this, HCService.class);
			startService(intent);
			bindService(intent, hcConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			FileLogger.debug("Cannot bind - HC service already bound");
		}
	}

	/**
	 * hcConnection is static, so this also ends a binding made by an earlier instance of the
	 * activity.
	 */
	final void unbindHcService() {
		if (hcConnection != null) {
			unbindService(hcConnection);
			hcConnection = null;
		} else {
			FileLogger.debug("Cannot unbind - HC service not bound");
		}
	}

	/**
	 * Session cookies are removed before the dialog shows, so the next attempt does not reuse the
	 * failed session. OK dismisses and finishes through DismissAndFinishListener.
	 */
	final void showSignInError() {
		if (webView.getVisibility() == View.VISIBLE) {
			webView.setVisibility(android.view.View.GONE);
		}
		AlertDialog alert = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(
						getString(R.string.invalid_connection) + "\n"
								+ getString(R.string.connection_problem))
				.setNegativeButton(getString(android.R.string.ok),
						new DismissAndFinishListener(this))
				.setOnCancelListener(new DismissOnCancelListener(this))
				.create();
		clearCookies();
		alert.show();
	}

	final void showConnectError() {
		if (webView.getVisibility() == View.VISIBLE) {
			webView.setVisibility(android.view.View.GONE);
		}
		AlertDialog alert = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(getString(R.string.connect_problem))
				.setNegativeButton(getString(android.R.string.ok),
						new SignInDismissClickListener(this))
				.setOnCancelListener(new SignInCancelListener(this)).create();
		alert.show();
	}

	/**
	 * Yes goes to SignInRegisterDialogListener and No to SignInRetryClickListener. The WebView is
	 * hidden while the dialog is up.
	 */
	final void showRetryDialog() {
		if (webView.getVisibility() == View.VISIBLE) {
			webView.setVisibility(android.view.View.GONE);
		}
		AlertDialog alert = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(
						getString(R.string.invalid_connection) + " "
								+ getString(R.string.yes_no_question))
				.setPositiveButton(getString(R.string.yes),
						new SignInRegisterDialogListener(this))
				.setNegativeButton(getString(R.string.no),
						new SignInRetryClickListener(this))
				.setOnCancelListener(new SignInCancelDismissListener(this))
				.create();
		alert.show();
	}
	
	// Returns 2 while waiting for the user's VPN consent, 1 once the VPN is started.
	private int prepareVpn() {
	    int value = 1;
	    
	    if (Build.VERSION.SDK_INT >= 14) {
            Intent intent = VpnService.prepare(getApplicationContext());
            if (intent != null) {
                startActivityForResult(intent, vpnRequestCode);
                value = 2;
            } else {
                ((AppState)getApplicationContext()).setVpnAllowed(true);
            }
        }
	    if (value != 2) {
	        ((AppState) getApplicationContext()).launchVpn();
	    }
	    return value;
	}

    final AppState getAppState() {
        return ((AppState) getApplicationContext());
    }
    
    /**
     * A missing command extra reads as 0, so only the value 1 takes the command path. That path
     * stores the host, real URL and name but no cookie. Otherwise, when both DSID and HOST are
     * present, the cookie is stored too, so loadPreferences, run right after this, resumes the
     * session.
     */
    private void readIntentExtras() {
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            int pendingAction = intentExtras.getInt("Junos Pulse Vpn Command");
            if (pendingAction == 1) {
                pendingCommand = pendingAction;
                String hostName = intentExtras.getString("Url");
                pendingUser = intentExtras.getString("Username");
                pendingPassword = intentExtras.getString("Password");
                pendingRealm = intentExtras.getString("Realm");
                pendingRole = intentExtras.getString("Role");
                String real_Url = "https://" + hostName + "/dana/home/index.cgi";
                SharedPreferences cookie_preferences = getSharedPreferences(COOKIE_PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor connectionEditor = cookie_preferences.edit();
                connectionEditor.putString(KEY_CONNECTION, hostName);
                connectionEditor.putString(KEY_REAL_URL, real_Url);
                connectionEditor.putString(KEY_NAME, hostName);
                connectionEditor.commit();
            }
            else {
                String cookie = intentExtras.getString("DSID");
                String hostName = intentExtras.getString("HOST");
                if (cookie != null && hostName != null) {
                    String real_Url = "https://"+hostName+"/dana/home/index.cgi";
                    SharedPreferences cookie_preferences = getSharedPreferences(COOKIE_PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor connectionEditor = cookie_preferences.edit();
                    connectionEditor.putString(KEY_COOKIES, cookie);
                    connectionEditor.putString(KEY_CONNECTION, hostName);
                    connectionEditor.putString(KEY_REAL_URL, real_Url);
                    connectionEditor.putString(KEY_NAME, hostName);
                    connectionEditor.putBoolean(KEY_HC_LIMITED_CONN, false);
                    connectionEditor.commit();
                }
            }
        }
    }
    
    private void resetPendingValues() {
      pendingCommand = 0;
      pendingUser = "";
      pendingPassword = "";
      pendingRealm = "";
      pendingRole = "";
    }
    
    /**
     * True when the cookie string holds a non-empty DSID cookie, the gateway's signed-in session.
     */
    final boolean hasDsid(String cookies) {
        if (cookies == null) {
            return false;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("DSID") && pair[1].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears what the previous sign-in left before the selected profile's page loads: the real
     * URL is taken again from the new welcome page, and the host check and scan run again.
     */
    final void prepareSignIn() {
        hasScanned = false;
        hostCheckRequested = false;
        hostCheckStarted = false;
        pendingUrl = null;
        webViewVisible = true;
        getAppState().setStartUrl(null);
        getAppState().getHostChecker().setEnabled(false);
    }

    /**
     * Selects the active profile again (the first one when none is active), so the extra
     * "add profile" entry does not stay selected.
     */
    final void resetSelection() {
        selectionPending = true;
        int position = getAppState().findActiveIndex();
        // findActiveIndex may return a negative value when no profile is active; that is clamped
        // to the first entry.
        profileSpinner.setSelection(position < 0 ? 0 : position);
    }

    /**
     * Cancels the HTTP authentication dialog of the page, if it is still shown; its cancel
     * listener also cancels the page's authentication request.
     */
    final void hidePasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.cancel();
        }
        passwordDialog = null;
    }

    /**
     * Stops the page that is loading.
     */
    final void cancelRefresh() {
        webView.stopLoading();
    }

    /**
     * Only session cookies are removed; persistent cookies stay in the CookieManager.
     */
    protected final void clearCookies() {
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeSessionCookie();
    }

    	// interface methods

    	@Override
    	final public void onSessionOpened(SessionManager sessionManager, int errorCode) {
            progressDialog.hide();
		FileLogger.debug("sessionSyncCompleted: errorCode=" + errorCode);
		int vpnSetResult = 1;
		if (errorCode == 0) {
			if (!((AppState)getApplicationContext()).getVpnManager().isVpnCapable()) {
				FileLogger.debug("sessionSyncCompleted: isVpnCapable false");
			} else if (!((AppState)getApplicationContext()).isVpnEnabled()) {
				FileLogger.debug("sessionSyncCompleted: isVpnEnabled false");
			} else {
				vpnSetResult = prepareVpn();
			}
		}
		if (vpnSetResult != 2) {
			if (scanRequested && !hasScanned) {
				startScan(7);
			}
			if (errorCode == 0) {
				finish();
			} else if (errorCode == 3) {
				SslCertificate sslCert = new SslCertificate(SSLUtilities
						.getUntrustedCert());
						CertificateDialogs.showCertificateInfo(sslCert, this);
			} else if (errorCode == 1
					&& resumeSession) {
				resumeSession = false;
				populateProfiles();
			} else {
				ErrorUtils.saveStatus("Failed to download session parameters", 0, this, (AppState)getApplicationContext());
				Resources resources = this.getResources();
				Toast toast = Toast.makeText(this, resources.getString(R.string.session_parameter_error), Toast.LENGTH_LONG);
				toast.show();
				resumeSession = false;
				finish();
			}
		}
	}

	@Override
	final public void onSessionClosed(SessionManager sessionManager, int errorCode) {
		FileLogger.debug("sessionLogoutCompleted called with error: " + errorCode);
		sessionManager.removeListener(this);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLogger.debug("onActivityResult and resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == vpnRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                ((AppState)getApplicationContext()).setVpnAllowed(true);
                ((AppState) getApplicationContext()).launchVpn();
            }
            else {
                ((AppState)getApplicationContext()).setVpnAllowed(false);
            }
        }

        if (scanRequested && !hasScanned) {
            startScan(7);
        }
        finish();
    }

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
        // Only the simple UI mode uses this screen; in any other mode the activity finishes before
        // building anything, and onDestroy detects this.
        if (PreferenceStore.getUiMode() != SIMPLE_UI_MODE) {
            finish();
            return;
        }
		
		// requestWindowFeature must come before setContentView. When it succeeds, the layout's own
		// title view is given the sign-in title.
		boolean isLegacyApp = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_in);
		dbAdapter = new JunosDbAdapter(this);
	
		progressDialog = new ProgressDialog(this);
		
		if (isLegacyApp) {
			TextView title = (TextView) findViewById(R.id.left_text);
			if (title != null)
				title.setText(R.string.sign_in_title);
		}

		// configure the webview to browse the page.
		createCookieSync(this);
		initWebView();
		setupProfileSpinner();
		bindRemoteService();
		
		// Extras are written to preferences before loadPreferences reads them, so a DSID launch
		// resumes its session in the same onCreate.
		readIntentExtras();
        loadPreferences();
    }


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 1:
			AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
			adBuilder.setMessage(getString(R.string.hc_alert_body) + " " + getString(R.string.reinstall_warning));
			adBuilder.setPositiveButton(R.string.alert_dialog_ok,
					new FinishOnClickListener(this));
			dialog = adBuilder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		// A null progress dialog means onCreate returned early for the UI mode, with no WebView
		// client or bindings to release.
		if (progressDialog == null) {
			// onCreate finished before it set anything up.
			super.onDestroy();
			return;
		}
		progressDialog.dismiss();
		webClient.stop();
		super.onDestroy();
		unbindRemoteService();
		unbindHcService();
	}
	
	@Override
	protected void onResume() {
		if (firstResume) {
			populateProfiles();
			firstResume = false;
			pageReady = true;
		}
		super.onResume();
		if (PreferenceStore.getUiMode() != SIMPLE_UI_MODE) {
            finish();
        }
	}
	
}

/*
 * Shows a browser screen that loads the URL from the launching intent and is tied to the app's
 * session. onCreate builds the views and attaches the page, chrome and touch clients. onResume
 * starts a CountdownTimer whose ticks update the title and whose finish clears the session and
 * closes the screen; onPause cancels it. uploadCallback is shared with PulseChromeClient for file
 * uploads.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.Vector;
import java.util.regex.Pattern;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.bookmarks.Bookmark;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.status.CountdownListener;
import net.jalnero.junos.pulse.android.core.status.CountdownTimer;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.session.SessionListener;
import net.jalnero.junos.pulse.android.session.SessionManager;

/**
 * Browser screen for intranet bookmarks. It logs the session out once the remote service reports
 * any detected threat (virus or spyware), and it finishes whenever the UI mode preference is not 0.
 */
public class WebActivity extends RemoteServiceActivity implements SessionListener, CountdownListener {

	private final String className = getClass().getName();
	private WebPageClient webViewClient;

	/**
	 * PulseChromeClient sets this when a page starts a file upload; onActivityResult delivers one
	 * Uri or null to it and then clears it.
	 */
	ValueCallback uploadCallback;

	private static final int PAGE_MODE_NONE = 1;
	private static final int PAGE_MODE_ONE = 2;
	/**
	 * Serves as the Back menu item id and as the window feature requested in onCreate.
	 */
	private static final int PAGE_MODE_SINGLE = 1;
	
	WebView webView;

	JunosDbAdapter store;

	EditText addressBar;

	ImageButton goButton;

	private String url;

	ProgressDialog progressDialog;

	/**
	 * Created on the first connected resume and then reused; onPause cancels it and onResume
	 * starts it again.
	 */
	private CountdownTimer sessionMonitor;

	private TextView titleView;
	
	private TextView userView;
	
	private ImageView iconView;

	/**
	 * Created with the activity, so the toast and finisher tasks posted to it run on the
	 * activity's thread.
	 */
	private Handler handler = new Handler();

	private void attachWebClients(WebView webView){
		webView.setWebChromeClient(new PulseChromeClient(WebActivity.this));
		webViewClient = new WebPageClient(WebActivity.this);
		webView.setWebViewClient(webViewClient);
	}

	/**
	 * Records a bookmark visit in the history table and in the app's in-memory history, but only
	 * when no history entry has the same URL. For example, if history already holds that URL with
	 * start time 500, hit becomes 500 and nothing is written. Otherwise the visit time is set to
	 * now and the row is saved with the session token and user name. The store is opened before
	 * the lookup and closed afterwards on both paths.
	 */
	final void registerDetection(Bookmark book) {
		store.open();
		String curUrl = book.getUrl();

		long hit = -1;

		for (Bookmark b : (Vector<Bookmark>) ((JunosApplication) this.getApplicationContext()).getHistory()) {
			if (b.getUrl().equals(curUrl)) {
				hit = b.getStartTime();
				break;
			}
		}

		// -1 means not found; an existing entry whose start time is -1 or lower also counts as
		// absent.
		if (hit <= -1) {
			book.setVisitTime(System.currentTimeMillis());
			store.insertHistory(
					book, 
					((JunosApplication) this.getApplicationContext()).getSessionToken(), 
					((JunosApplication) this.getApplicationContext()).getUserName()
			);
			((JunosApplication) this.getApplicationContext()).addHistoryEntry(book);
		}

		store.close();

	}

	/**
	 * Binds the address bar, the Go button and the WebView, configures the WebView, loads the
	 * intent's URL if there is one, and looks up the title, user and icon views that onResume and
	 * onTick update later. It must run after setContentView, because every view comes from
	 * findViewById.
	 */
	private void initViews(boolean windowTitle) {
		
		// Fix title caption.
		TextView title = (TextView)findViewById(R.id.alt_title);
		// Sets the caption only when the window feature request succeeded and the layout contains
		// this view.
		if (windowTitle && title != null) {
			title.setText(R.string.wed_window_title);
		}
		
		addressBar = (EditText) this.findViewById(R.id.web_address);
		goButton = (ImageButton) this.findViewById(R.id.web_go);
		webView = (WebView) findViewById(R.id.web_view_renderer);

		// Javascript needs to be turned on.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.getSettings().setBuiltInZoomControls(true); 
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		webView.getSettings().setSupportMultipleWindows(true);
		
		webView.getSettings().setDomStorageEnabled(true);
		
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Builds a prefix from the app name, version and product id. The trailing space keeps it
		// apart from the WebView's default agent string, which it is placed in front of.
		String uAgent = String.format("%s(Version-%s)%s ", 
				getString(R.string.app_name),
				getString(R.string.app_version), 
				getString(R.string.product_id)
		);

		if (uAgent.length() > 0) {
			webView.getSettings().setUserAgentString(uAgent + webView.getSettings().getUserAgentString());
		}
		
		// Add a listener for touch events
		webView.setOnTouchListener(new WebTouchFocusListener(WebActivity.this));

		// Add web client.
		attachWebClients(webView);

		// A null or empty URL leaves the WebView blank until the user loads a page with the Go
		// button.
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}

		goButton.setOnClickListener(new WebLinkOpenClickListener(WebActivity.this));

		titleView = (TextView) findViewById(R.id.app_title_text);
		userView = (TextView) findViewById(R.id.username);
		iconView = (ImageView) findViewById(R.id.app_title_icon);

	}

	private static boolean isAlphanumericStart(String data){
		boolean flag = false;

		if (data != null && !data.equals("")){
			flag = Pattern.matches("^[A-Za-z0-9].*$", data);
		}

		return flag;
	}

	private JunosApplication getJunosApp() {
		return (JunosApplication) getApplicationContext();
	}

	private void appendUserAgent(String str) {
		if (str.length() > 0) {
			webView.getSettings().setUserAgentString(str + webView.getSettings().getUserAgentString());
		}
	}

	private long findDetectionId(String link) {
		long startTime = -1;
		for (Bookmark history : (Vector<Bookmark>) getJunosApp().getHistory()) {
			if (history.getUrl().equals(link)) {
				startTime = history.getStartTime();
				break;
			}
		}
		return startTime;
	}

	/**
	 * Registers as a listener before logging out so that onSessionClosed reaches this activity.
	 * The listener is removed in onSessionOpened and onSessionClosed.
	 */
	final void cancelLoading(){
		
		// cancel any loading in progress.
		webView.stopLoading();
		
		// tear down session.
		SessionManager session = ((JunosApplication)getApplicationContext()).getSession();
		
		if(session != null){
			session.addListener(this);
			session.logout();
		}
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.web_view_renderer);

		// Javascript needs to be turned on.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.getSettings().setBuiltInZoomControls(true); 
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		webView.getSettings().setSupportMultipleWindows(true);
		
		webView.getSettings().setDomStorageEnabled(true); 
		
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		String uAgent = String.format("%s(Version-%s)%s ", 
				getString(R.string.app_name),
				getString(R.string.app_version), 
				getString(R.string.product_id)
		);

		if (uAgent.length() > 0) {
			webView.getSettings().setUserAgentString(uAgent + webView.getSettings().getUserAgentString());
		}
		
		// Add a listener for touch events
		webView.setOnTouchListener(new WebTouchFocusListener(WebActivity.this));

		// Add web client.
		attachWebClients(webView);
	}

	/**
	 * WebCancelListener handles the cancel, so backing out of the progress dialog goes through
	 * that class.
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(WebActivity.this);
		progressDialog.setMessage(getString(R.string.progress_cancel));
		progressDialog.setOnCancelListener(new WebCancelListener(WebActivity.this));
	}

	private void checkSessionLost() {
		if (getJunosApp().getConnectionState().isConnected()) {
			
			getJunosApp().clearSession();
			
			ErrorUtils.saveStatus(
					"User session lost.", 
					0, 
					WebActivity.this,
					getJunosApp()
			);
		}
	}

	/**
	 * Shows each countdown value from the session monitor in the title bar.
	 */
	@Override
	public final void onTick(String value) {
		titleView.setText(value);
	}

	@Override
	public final void onSessionOpened(SessionManager session, int error) {
		session.removeListener(this);
	}

	/**
	 * While a session is active, any virus or spyware counted by the remote service
	 * stops loading and logs out. A RemoteException is only logged, and the session stays as it
	 * is.
	 */
	@Override
	protected final void onServiceConnected() {

		try{
			if(((JunosApplication)getApplicationContext()).isSessionActive()){
				
				int connCount = remoteService.getVirusCount();
				int disconnCount = remoteService.getSpywareCount();
				// For example, 0 viruses and 2 spyware items give 2, which stops loading and logs
				// out; 0 and 0 leave the session running.
				int totalConnections = connCount + disconnCount;
				
				if(totalConnections > 0){
					cancelLoading();
				}
			}
		}
		catch(RemoteException re){
			FileLogger.logException(re);
		}
	}

	/**
	 * Called when the countdown ends. It clears the session at once, then posts the finisher so
	 * the screen closes on the handler's thread.
	 */
	@Override
	public final void onFinished() {
		
		// Delete the session data.
		((JunosApplication)getApplicationContext()).clearSession();
		
		handler.post(new WebActivityFinisher(WebActivity.this));
	}

	@Override
	public final void onSessionClosed(SessionManager session, int error) {
		// Removed first so that the same session does not notify this activity again.
		session.removeListener(this);

		try {
			String errorMessage = getString(R.string.sys_unavailable_error);
			
			// Uses the removed-user message when the service has counted any threat. A null
			// service falls back to the unavailable message.
			if(remoteService != null  && (remoteService.getVirusCount() + remoteService.getSpywareCount() > 0)){
				errorMessage = getString(R.string.removed_user_error);
			}
			
			// Posted through the handler instead of being shown here, so the toast is created on
			// the activity's thread.
			handler.post(new WebErrorToastTask(WebActivity.this, errorMessage));
		}
		catch (RemoteException re) {
			FileLogger.logException(re);
			// A failing remote call still ends in the generic unavailable message.
			handler.post(new WebErrorToastTask(WebActivity.this, getString(R.string.sys_unavailable_error)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the file chooser started by PulseChromeClient, is handled; a null
		// callback means no upload is waiting.
		if (requestCode == 1) {
			if (uploadCallback == null) {
				return;
			}
			Uri result = null;

			// A cancelled pick or a result without data gives null, and the callback is still
			// called with that null.
			if (data != null) {
				if (resultCode == RESULT_OK) {
					result = data.getData();
				}
			}

			uploadCallback.onReceiveValue(result);
			// Cleared so that a later result cannot reach a stale callback.
			uploadCallback = null;
		}
	}

	@Override
	public void onBackPressed() {

		URL startUrlObj = ((JunosApplication) this.getApplicationContext()).getStartUrlObject();

		// With no start URL, opens the intranet tabs screen and also finishes this one. With a
		// start URL, steps back in web history when it can and otherwise finishes.
		if(startUrlObj == null){
			startActivity(new Intent(this, TabIntranetActivity.class));
		}
		else if (webView.canGoBack()) {
			webView.goBack();
			return;
		}

		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish only marks the activity to close, so the setup below still runs in this call.
		if (PreferenceStore.getUiMode() != 0) {
			finish();
		}

		// The returned flag tells initViews whether to set the custom title caption.
		boolean hasTitle = requestWindowFeature(PAGE_MODE_SINGLE); 
		
		setContentView(R.layout.web_view_tab);

		// Explicitly set the URL
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			url = extras.getString("URL");
		}

		store = new JunosDbAdapter(this); 

		initProgressDialog();

		boolean windowTitle = hasTitle;

		initViews(windowTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids reuse the page-mode constants, which onMenuItemSelected matches.
		menu.add(0, PAGE_MODE_SINGLE, 0, getString(R.string.web_back_button));
		menu.add(0, PAGE_MODE_ONE, 0, getString(R.string.web_forward_button));
		return super.onCreateOptionsMenu(menu);
	}

	@Override 
	public void onDestroy() { 
		progressDialog.dismiss();

		if (webViewClient != null) {
			webViewClient.suppressAuthPrompt();
		}

		getClass().getSimpleName();
		FileLogger.debug("onDestroy()");
		super.onDestroy(); 
	}	  

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		// Back walks the web history, or closes the screen when there is no history.
		case PAGE_MODE_SINGLE:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				this.finish();
			}
			break;                
		case PAGE_MODE_ONE:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break; 
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the countdown while the screen is hidden; onResume restarts the same timer.
		if (sessionMonitor != null) {
			sessionMonitor.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// There are three outcomes. A non-zero UI mode closes the screen. A connected app starts
		// the countdown and shows the status icon and the user name. Otherwise the disconnected
		// title and icon are shown and the user name is hidden.
		if (PreferenceStore.getUiMode() != 0) {
			finish();
		} else if (getJunosApp().getConnectionState().isConnected()) {
			if (sessionMonitor == null) {
				sessionMonitor = new CountdownTimer(WebActivity.this, getJunosApp());
			}

			sessionMonitor.start();

			// The gray lock is the default before ConnectionIconHelper sets the icon for the
			// current connection.
			iconView.setImageResource(R.drawable.pulse_lock_gray);

			// Update the status bar icon.
			ConnectionIconHelper.setConnectionIcon(getJunosApp(), iconView);

			String userId = getJunosApp().getUserName();

			// A null user name leaves the user view as it was.
			if (userId != null) {
				userView.setText(userId);
				userView.setVisibility(View.VISIBLE);
			}
		} else {

			// On a disconnect state.
			titleView.setText(getString(R.string.never_logged_in_text));
			userView.setVisibility(View.GONE);
			iconView.setImageResource(R.drawable.pulse_status_disconnected);
		}
	}
}

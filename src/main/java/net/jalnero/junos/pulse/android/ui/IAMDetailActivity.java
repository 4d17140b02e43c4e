/*
 * Shows one in-app message that arrives as intent extras. A non-empty text body goes in a
 * TextView; otherwise htmlContent is rendered in a WebView with JavaScript enabled. Up to two
 * action buttons, each with an id and an optional URL template, are shown when their id is
 * non-zero. onLeftButtonClicked and onRightButtonClicked pass the matching id and URL to
 * handleButtonAction, which closes the screen, deletes the message, or opens the URL here, in the
 * in-app browser or in the system browser. Button URLs are expanded once in populateViews by
 * expandTemplateUrl, and back steps through WebView history before finishing.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.message.MessageStore;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.DeviceReport;

public class IAMDetailActivity extends Activity {
	private String title;
	private String message;
	String htmlContent;
	private String leftButtonLabel;
	private String leftButtonUrl;
	private String rightButtonLabel;
	private String rightButtonUrl;
	private int leftButtonId;
	private int rightButtonId;
	private int messageId;
	WebView webView = null;
	boolean backPressed = true;

	/**
	 * Puts device values (msisdn, imei, imsi, did) in place of the placeholders of a url template.
	 * IAMPopupActivity expands its links here too.
	 * @param context application context for the device values
	 * @param urlTemplate url that may contain "{}" placeholders
	 * @return the expanded url, or the template itself if it has no placeholders
	 */
	static String expandTemplateUrl(Context context, String urlTemplate) {
		String url = "";

		// Only templates containing the literal "{}" are rewritten; any other template is returned
		// unchanged. The template must be non-null, and both callers in this class check it with
		// TextUtils.isEmpty first.
		if (urlTemplate.contains("{}")) {
			String subs[] = urlTemplate.split("\\{");
			boolean substituted = false;

			for (int i = 0; i < subs.length; ++i) {
				// A leading "}" is dropped only right after a substituted piece, so braces that
				// are not part of a recognised placeholder survive.
				if (substituted && subs[i].startsWith("}")) {
					subs[i] = subs[i].substring(1);
				}
				substituted = true;
				// Keywords are tested in this order and anywhere in the piece, so a piece
				// containing both "imei" and "did" gets the IMEI.
				if (subs[i].contains("msisdn")) {
					subs[i] = subs[i] + DeviceReport.getMsisdn(context);
				}
				else if (subs[i].contains("imei")) {
					subs[i] = subs[i] + DeviceReport.getImei(context);
				} 
				else if (subs[i].contains("imsi")) {
					subs[i] = subs[i] + DeviceReport.getImsi(context);
				}
				else if (subs[i].contains("did")) {
					subs[i] = subs[i] + DeviceReport.getDeviceId(context);
				}
				else {
					// With no keyword, the "{" removed by split is put back, except after the last
					// piece. substituted is also cleared, so the next piece keeps its "}".
					substituted = false;
					if (i < subs.length - 1) {
						subs[i] = subs[i] + "{";
					}
				}
				url += subs[i];
			}
		}
		else {
			return urlTemplate;
		}
		
		return url;
	}
	
	/**
	 * Populate views based on the passed in Intent extras
	 */
	private void populateViews() {

		Intent intent = getIntent();
		// _id defaults to -1 and both button ids default to 0; an id of 0 means that button is
		// absent.
		messageId = intent.getIntExtra("_id", -1);
		title = intent.getStringExtra("title");
		message = intent.getStringExtra("message");
		htmlContent = intent.getStringExtra("htmlContent");
		leftButtonId = intent.getIntExtra("leftButtonId", 0);
		leftButtonLabel = intent.getStringExtra("leftButtonLabel");
		leftButtonUrl = intent.getStringExtra("leftButtonURL");
		rightButtonId = intent.getIntExtra("rightButtonId", 0);
		rightButtonLabel = intent.getStringExtra("rightButtonLabel");
		rightButtonUrl = intent.getStringExtra("rightButtonURL");
		
		// expand the url's if need be
	    if (!TextUtils.isEmpty(leftButtonUrl)) {
	    	// URLs are expanded once here, so handleButtonAction always receives the finished URL.
	    	leftButtonUrl = expandTemplateUrl(getApplicationContext(), leftButtonUrl);
	    }

	    if (!TextUtils.isEmpty(rightButtonUrl)) {
	    	rightButtonUrl = expandTemplateUrl(getApplicationContext(), rightButtonUrl);
	    }

	    setContentView(R.layout.mobile_messages_detail);
	    TextView titleTv = (TextView)(findViewById(R.id.id_title));
	    // Builds the title bar text as the browser name, a space, then the message title string.
	    String s = getResources().getString(R.string.browser_name);
		s += " " + getResources().getString(R.string.title_message);
	    titleTv.setText(s);
	    
	    TextView titleHolder = (TextView) findViewById(R.id.title_holder);
		TextView messageBodyHolder = (TextView) findViewById(R.id.message_body_holder);
		webView = ((WebView)findViewById(R.id.webview));
	    
		titleHolder.setText(title);

		// An empty text body selects the HTML path: the text view is hidden and htmlContent is
		// loaded into the WebView with no base URL.
		if (TextUtils.isEmpty(message)) {
			messageBodyHolder.setVisibility(View.GONE);
			// set up the webview to show msg body if HTML
		    WebSettings settings = webView.getSettings();
		    // Enable javascript support
		    settings.setJavaScriptEnabled(true);
		    settings.setJavaScriptCanOpenWindowsAutomatically(true);
		    settings.setBuiltInZoomControls(true);
		    webView.setWebViewClient(new DetailWebViewClient(IAMDetailActivity.this));
	        webView.setWebChromeClient(new DetailWebChromeClient(IAMDetailActivity.this));
		    webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);    	
		}
		else {
			webView.setVisibility(View.GONE);
			messageBodyHolder.setText(message);
			messageBodyHolder.setVisibility(View.VISIBLE);
		}
		
		// handle buttons if they exist

		if ((leftButtonId == 0) && (rightButtonId == 0)) {
			// With neither button id set, the whole button row is removed from the layout.
			View buttonsContainer = findViewById(R.id.buttons_container);
			buttonsContainer.setVisibility(View.GONE);

		} else {
			Button leftButton = (Button) findViewById(R.id.leftButton);
			Button rightButton = (Button) findViewById(R.id.rightButton);

			if (leftButtonId != 0) {
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setClickable(true);
				leftButton.setText(leftButtonLabel);
			} else {
				// INVISIBLE rather than GONE, so the hidden button still takes its space and the
				// other keeps its place in the row.
				leftButton.setVisibility(View.INVISIBLE);
				leftButton.setClickable(false);

			}

			if (rightButtonId != 0) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setClickable(true);
				rightButton.setText(rightButtonLabel);
			} else {
				rightButton.setVisibility(View.INVISIBLE);
				rightButton.setClickable(false);
			}
		}

	}
	
	/**
	 * Action ids are 1 close, 2 delete by messageId then close, 3 load in this WebView, 4 open in
	 * InAppWebActivity, and 5 open through ACTION_VIEW. Cases 3 to 5 need a non-empty URL and a
	 * network connection. When offline they open GenericPopupActivity with the no-connectivity
	 * text, and an empty URL is only logged.
	 */
	private void handleButtonAction(int id, String url) {
		
		switch (id) {
			case 1: // close
				finish();
				break;

			case 2: // delete the message
				MessageStore.deleteMessage(getApplicationContext(), messageId);
				finish();
				break;

			case 3: // load the url in this webview
				if (!TextUtils.isEmpty(url)) {
					if (DeviceReport.isNetworkConnected(IAMDetailActivity.this)) {
						// webView is normally set in populateViews; this lookup covers the case
						// where it is still null.
						if (webView == null) {
							webView = ((WebView) findViewById(R.id.webview));
						}
						// The WebView is GONE for text messages, so it is made visible before the
						// page loads.
						webView.setVisibility(View.VISIBLE);
						webView.loadUrl(url);
					} else{
						Intent i = new Intent(this, GenericPopupActivity.class);
						i.putExtra("title", getString(R.string.browser_name));
						i.putExtra("message", getString(R.string.iam_no_connectivity_popup_msg));
						startActivity(i);
					}
				} else {
					FileLogger.debug("Unexpected value for url: " + url);
				}
				
				break;

			case 4: // open the url in the in-app browser
				if (!TextUtils.isEmpty(url)) {
					if (DeviceReport.isNetworkConnected(IAMDetailActivity.this)) {
						// launch the mobile app browser activity and pass in
						// the url

						Intent mabIntent = new Intent(getApplicationContext(),
								InAppWebActivity.class);
						mabIntent.putExtra("url", url);
						startActivity(mabIntent);
					} else{
						Intent i = new Intent(this, GenericPopupActivity.class);
						i.putExtra("title", getString(R.string.browser_name));
						i.putExtra("message", getString(R.string.iam_no_connectivity_popup_msg));
						startActivity(i);
					}
				} else {
					FileLogger.debug("Unexpected value for url: " + url);
				}
				break;

			case 5: // open the url in the system browser
				if (!TextUtils.isEmpty(url)) {
					if (DeviceReport.isNetworkConnected(IAMDetailActivity.this)) {
						new Intent(getApplicationContext(), InAppWebActivity.class);
						// ACTION_VIEW lets the system choose an app for the URL; startActivity
						// throws ActivityNotFoundException if no app can handle it.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);

					} else{
						Intent i = new Intent(this, GenericPopupActivity.class);
						i.putExtra("title", getString(R.string.browser_name));
						i.putExtra("message", getString(R.string.iam_no_connectivity_popup_msg));
						startActivity(i);
					}
				} else {
					FileLogger.debug("Unexpected value for url: " + url);
				}

				break;

			default:
				FileLogger.debug("Unexpected actionId: " + id);
				break;
		}

	}

	/* Set up the webview to show msg body if HTML */
	private void setupWebView() {

		// Applies the same settings, clients and htmlContent load as the HTML branch of
		// populateViews.
		WebSettings settings = webView.getSettings();

		// Enable javascript support
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new DetailWebViewClient(IAMDetailActivity.this));
	    webView.setWebChromeClient(new DetailWebChromeClient(IAMDetailActivity.this));
		webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
	}
    
	@Override
	public void onBackPressed() {
		// Pages opened through action 3 add WebView history, so back steps through them before the
		// activity finishes.
		backPressed = true;
		if (webView == null) {
			webView = ((WebView) findViewById(R.id.webview));
		}
		
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
		else {
			finish();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// populateViews reads every extra and also calls setContentView, so the views exist only
		// after it returns.
		populateViews();
	 }
	
    /**
     * Listener for the left button
     * @param view
     */
	public void onLeftButtonClicked(View view) {
		// Passes the URL already expanded in populateViews.
		handleButtonAction(leftButtonId, leftButtonUrl);
	}

	/**
	 * Listener for the right button
	 * @param view
	 */
	public void onRightButtonClicked(View view) {
		handleButtonAction(rightButtonId, rightButtonUrl);
	}
	
	public void onTitleBarUpClicked(View view) {
		finish();
	}

	
}

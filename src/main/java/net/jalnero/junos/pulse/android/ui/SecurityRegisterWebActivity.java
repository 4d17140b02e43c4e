package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

/**
 * The Class SecurityRegisterWebActivity.
 */
public class SecurityRegisterWebActivity extends RemoteServiceActivity
{
    /** The web view. */
    WebView webView;

    /** The page url. */
    String pageUrl;

    /** The progress dialog. */
    ProgressDialog progressDialog;

    /**
	 * Start registration.
	 * 
	 * @param code
	 *            the code
	 * @param userName
	 *            the user name
	 * @param password
	 *            the password
	 */
    final void startRegistration(String code, String userName, String password)
    {

        // A new callback is made for each attempt and passed to the service with the request.
        DeviceAdminCallback deviceAdminCallback =
                new DeviceAdminCallback(this);

        try
        {
            remoteService.forceRegister(deviceAdminCallback, code, userName,
                password);
            // The progress dialog appears only if forceRegister returns without a
            // RemoteException; on failure the error is saved as a status instead.
            showDialog(0);
        }
        catch (RemoteException e)
        {
            String errorMsg =
                    ErrorUtils.getErrorMessage(e,
                        R.string.junos_application_exception_toast, this);
            // Assumes the application object is AppState; anything else throws ClassCastException.
            AppState appState = (AppState) getApplicationContext();
            JunosDbAdapter junosDb = new JunosDbAdapter(this);
            ErrorUtils.saveStatus(errorMsg,
                1, this, appState);
        }
    }

	/**
	 * Open validation status.
	 */
    private void openValidationStatus()
    {
        // Finishing before the start keeps this page off the back stack, so back from validation
        // does not return to the web registration.
        finish();
        Intent intentValidate = new Intent(this, ValidationStatusActivity.class);
        startActivity(intentValidate);
    }

    /**
	 * Start enrollment.
	 * 
	 * @param code
	 *            the code
	 * @param userName
	 *            the user name
	 * @param password
	 *            the password
	 */
    final void startEnrollment(String code, String userName, String password)
    {

        RegisterStatusCallback registerStatusCallback =
                new RegisterStatusCallback(this);

        try
        {
            remoteService.forceValidate(registerStatusCallback, code, userName,
                password);
            showDialog(0);
        }
        catch (RemoteException e)
        {
            String errorMsg =
                    ErrorUtils.getErrorMessage(e,
                        R.string.junos_application_exception_toast, this);
            AppState appState = (AppState) getApplicationContext();
            JunosDbAdapter junosDb = new JunosDbAdapter(this);
            ErrorUtils.saveStatus(errorMsg,
                1, this, appState);
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Request 48879 (the admin prompt after registration) closes the screen; when cancelled
        // it posts the admin notification first. Other requests do nothing.
        if (requestCode == 48879
            && resultCode == Activity.RESULT_CANCELED)
        {
            // request was cancelled, show the notification
            PulseNotifications.showAdminNotification(getApplicationContext());
        }
        if (requestCode == 48879)
        {
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // Back walks the web history first and leaves the activity only when no history remains.
        if (webView.canGoBack() == true)
        {
            webView.goBack();
        }
        else
        {
            finish();
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This must come before setContentView or it throws. The title text is set only when the
        // feature was granted.
        boolean hasCustomTitle = requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.security_register_webview);

        TextView text = (TextView) findViewById(R.id.activityTitle);

        if (hasCustomTitle && (text != null))
        {
            text.setText(R.string.registerDevice);
        }

        webView = (WebView) findViewById(R.id.webVpnLoginSec);

        WebSettings settings = webView.getSettings();
        // The WebView stores neither passwords nor form data from this page, while scripts are
        // enabled for it.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);

        // Both clients are set before loadUrl so the first load already goes through them.
        webView.setWebViewClient(new SecurityRegisterWebClient(this));
        webView.setWebChromeClient(new SecurityRegisterChromeClient(this));
        webView.loadUrl(PreferenceStore.getWebRegistrationUrl());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Every dialog id yields the same non-cancelable progress dialog, which is kept in
        // progressDialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.connecting));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}

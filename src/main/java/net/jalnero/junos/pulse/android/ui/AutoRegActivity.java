/*
 * Routes an incoming registration intent, by its action, to an auto-register, retry-now or
 * manual-registration flow. If the application is already enabled, every action is ignored and
 * LaunchActivity is opened instead. A new auto-register URL or a switch to manual mode first shows
 * an AlertDialog, whose buttons are listener objects given this activity and, for OK, the URL.
 * Otherwise the flow forwards straight to LaunchActivity, with boolean extras and an optional URL,
 * or to a registration screen. Each direct path calls finish(), so this activity never stays on
 * the back stack.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Handles auto-registration, retry-now and manual-registration requests,
 * asking the user to confirm changes to the registration settings.
 */
public class AutoRegActivity extends Activity
{
	private static final String TAG = "AutoRegActivity";

	/**
	 * Fallback when there is nothing to register: it opens LaunchActivity as a MAIN/LAUNCHER
	 * intent in a new task and closes this activity.
	 */
	private void launchLauncher()
	{
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
		finish();
	}

	/**
	 * Present a confirmation dialog to the user asking for permission to change
	 * the autoreg URL and then reg-now.  
	 * @param url The URL to use as the new autoreg URL.
	 */
	private void confirmAutoRegUrl(String url)
	{
		// onCreate already filters out empty URLs, so this branch only matters for other callers;
		// startAutoRegistration(null) then relies on a stored autoreg URL, or falls back to the
		// launcher.
		if (url == null || url.length() == 0)
		{
			FileLogger.infoLog("Resetting autoreg URL to default");
			startAutoRegistration(null);
			return;
		}
		
		// Same URL as before: retry without asking again.
		String prevUrl = PreferenceStore.getAutoRegistrationUrl();
		// An unchanged URL skips the prompt, so repeating the same request goes straight to a new
		// auto-registration attempt.
		if (prevUrl != null && prevUrl.equals(url))
		{
			FileLogger.infoLog("Same autoreg URL. Just retry");
			startAutoRegistration(prevUrl);
			return;
		}

		// Present the confirmation prompt.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The message is formatted with the gateway brand string; this activity is not finished
		// here, so it stays under the dialog until a listener acts.
		dialog.setMessage(getString(R.string.autoreg_confirm, getString(R.string.gatewayBrand)));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.autoreg_confirm_ok), 
				new AutoRegUrlListener(this, url));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.autoreg_confirm_cancel), 
				new AutoRegFinishListener(this));
		dialog.show();

	}
	
	/**
	 * First use goes to LaunchActivity, otherwise to SecurityRegisterActivity; it is
	 * package-visible rather than private, unlike the other helpers here.
	 */
	final void openRegistrationScreen()
	{
		Intent intent;
		if (PreferenceStore.isFirstUse())
		{
			intent = new Intent(this, LaunchActivity.class);
		}
		else
		{
			intent = new Intent(this, SecurityRegisterActivity.class);
		}
        startActivity(intent);
		finish();
	}
	
	private void retryAutoRegistration(String url)
	{
		// Proceeds when a URL is given or one is already stored; with a null url no
		// autoRegisterUrl extra is sent, so LaunchActivity gets only the autoRegisterRetryNow
		// flag.
		if (url != null || PreferenceStore.hasAutoRegistrationUrl())
		{
			Intent intent = new Intent(this, LaunchActivity.class);
	        intent.putExtra("autoRegisterRetryNow", true);
	        if (url != null)
	        {
	        	intent.putExtra("autoRegisterUrl", url);
	        }
	        // FLAG_ACTIVITY_CLEAR_TOP brings an existing LaunchActivity in this task to the front
	        // and removes activities above it, instead of stacking a second copy.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
			finish();
		}
		else
		{
			launchLauncher();
		}
		
	}
	
	/**
	 * Present a confirmation dialog to the user asking for permission to switch
	 * to manual registration mode.  
	 */
	private void offerManualRegistration(String url)
	{
		// Compares the URL with the stored IP address, not the autoreg URL. For example, with
		// autoreg off, a null, empty or equal URL opens the registration screen directly; with
		// autoreg on, the prompt always appears, even for a null URL.
		String prevUrl = PreferenceStore.getIpAddress();
		if (!PreferenceStore.hasAutoRegistrationUrl() && (url == null || url.length() == 0 || (prevUrl != null && prevUrl.equals(url))))
		{
			FileLogger.infoLog("Autoreg isn't enabled and no URL change, so nothing to do to switch to manual registration");
			openRegistrationScreen();
		}
		else
		{
			// Present the confirmation prompt.
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage(getString(R.string.autoreg_manual_confirm, getString(R.string.gatewayBrand)));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.autoreg_confirm_ok), 
					new AutoRegOffListener(this, url));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.autoreg_confirm_cancel), 
					new AutoRegCloseListener(this));
			dialog.show();
		}
	}
	
	final void startAutoRegistration(String url)
	{
		// Same gate as retryAutoRegistration, but it sets the autoRegister extra instead of
		// autoRegisterRetryNow.
		if (url != null || PreferenceStore.hasAutoRegistrationUrl())
		{
			Intent intent = new Intent(this, LaunchActivity.class);
	        intent.putExtra("autoRegister", true);
	        if (url != null)
	        {
	        	intent.putExtra("autoRegisterUrl", url);
	        }
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
			finish();
		}
		else
		{
			launchLauncher();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before any other PreferenceStore call, including isApplicationEnabled just
		// below.
		PreferenceStore.init(getApplicationContext());

		// Already registered: ignore new registration settings and go to the launcher.
		if (PreferenceStore.isApplicationEnabled())
		{
			FileLogger.infoLog("Already registered, so ignoring new registration settings.");
			launchLauncher();
		}
		else
		{
			Intent intent = getIntent();
			String action = intent.getAction();
			if (action.equals("net.jalnero.junos.pulse.intent.action.AUTO_REGISTER"))
			{
				String urlStr = intent.getStringExtra("url");
				if (urlStr == null || urlStr.length() == 0)
				{
					FileLogger.infoLog("Resetting autoreg URL to default");
					startAutoRegistration(null);
				}
				else
				{
					confirmAutoRegUrl(urlStr);
				}
			}
			else if (action.equals("net.jalnero.junos.pulse.intent.action.AUTO_REGISTER_RETRY_NOW"))
			{
				// Retry uses the stored URL, not any extra carried by the intent.
				retryAutoRegistration(PreferenceStore.getAutoRegistrationUrl());
			}
			else if (action.equals("net.jalnero.junos.pulse.intent.action.MANUAL_REGISTER"))
			{
				String urlStr = intent.getStringExtra("url");
				offerManualRegistration(urlStr);
			}
		}
		
	}
}

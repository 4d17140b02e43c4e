/*
 * Carries the registration handshake between a web page and SecurityRegisterWebActivity. After
 * each page loads, a fresh random token is put in activity.pageUrl. Injected script then builds a
 * jnprmsgregister: address from the page's url, saml, registrationId and reportUrl fields plus
 * that token, and navigates to it. shouldOverrideUrlLoading catches that address and parses it.
 * Only when the token matches does it clear the token and start enrollment or registration.
 */
package net.jalnero.junos.pulse.android.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.security.SecureRandom;

import net.jalnero.junos.pulse.android.core.PreferenceStore;

final class SecurityRegisterWebClient extends WebViewClient
{
	private SecurityRegisterWebActivity activity;
	
	SecurityRegisterWebClient(SecurityRegisterWebActivity wa)
	{
		activity = wa;
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		// 32 random bytes encode to 44 URL-safe Base64 characters, including one '=' pad; NO_WRAP
		// keeps them on one line so they fit in the address.
		byte[] randBytes = new byte[32];
		SecureRandom rand = new SecureRandom();
		
		rand.nextBytes(randBytes);
		activity.pageUrl = Base64.encodeToString(randBytes,
		    Base64.URL_SAFE | Base64.NO_WRAP);

		// The script navigates only when the page has a url field and at least one of saml or
		// registrationId. url is appended last because the parser takes everything after url= as
		// its value.
		view.loadUrl("javascript:(function() { "
		    + "var url = document.getElementById('url'); "
		    + "var saml = document.getElementById('saml'); "
		    + "var registrationId = document.getElementById('registrationId'); "
        + "var reportUrl = document.getElementById('reportUrl');"
		    + "if (url && (saml || registrationId)) {"
		    + "     var separator = '?';"
		    + "    var loc = \"jnprmsgregister:\";" + "    if (saml) {"
		    + "        loc += separator + \"saml=\" + saml.value;"
		    + "        separator = '&';" + "    }" + "    if (registrationId) {"
		    + "        loc += separator + \"registrationId=\" + registrationId.value;"
		    + "        separator = '&';" + "    }" + "    if (reportUrl) {"
        + "        loc += separator + \"reportUrl=\" + encodeURIComponent(reportUrl.value);"
        + "        separator = '&';" + "    }" + "    loc += separator + \"auth=" + activity.pageUrl + "\";"
		    + "    loc += separator + \"url=\" + url.value;" + "    window.location = loc;"
		    + "} })()");
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean result = false;
		if (!url.startsWith("jnprmsgregister:"))
		{
			// Returning false lets the WebView load any other address normally.
			return false;
		}
		String saml = null;
		String registrationId = null;
		String authString = null;
		String reportString = null;
		String urlString = null;
		int ind = url.indexOf('?');
		if (ind != -1)
		{
			String rest = url.substring(++ind);
			for (;;)
			{
				ind = rest.indexOf('=');
				if (ind == -1)
				{
					break;
				}
				String key = rest.substring(0, ind);
				int ind2 = rest.indexOf('&', ind + 1);
				String value;
				if (ind2 == -1)
				{
					value = rest.substring(ind + 1);
				}
				else
				{
					value = rest.substring(ind + 1, ind2);
				}
				if (key.equals("saml"))
				{
					saml = value;
				}
				else if (key.equals("registrationId"))
				{
					registrationId = value;
				}
				else if (key.equals("auth"))
				{
					authString = value;
				}
				else if (key.equals("reportUrl"))
				{
					// Only reportUrl is percent-decoded, matching the encodeURIComponent call in
					// the script.
					reportString = Uri.decode(value);
				}
				else if (key.equals("url"))
				{
					urlString = rest.substring(ind + 1);
					break;
				}
				if (ind2 != -1)
				{
					rest = rest.substring(ind2 + 1);
				}
				else
				{
					break;
				}
			}

			// validate
			if (activity.pageUrl != null && activity.pageUrl.equals(authString))
			{
				// Clearing the token here means each token can match at most once, and a later
				// page load issues a new one.
				activity.pageUrl = null;
				
				// Set the report URL, in case there is one
				if (!TextUtils.isEmpty(reportString))
				{
					PreferenceStore.setAutoRegistrationReportUrl(reportString);
				}
				
				if (PreferenceStore.isRegType())
				{
					activity.startEnrollment(urlString, saml, registrationId);
				}
				else
				{
					activity.startRegistration(urlString, saml, registrationId);
				}
				
				result = true;
			}
			else
			{
				Toast.makeText(activity, "auth: " + authString + ", " + "randString: " + ((activity.pageUrl != null) ? activity.pageUrl : "null"), Toast.LENGTH_LONG).show();
				result = false;
			}
		}
		return result;
	}
}

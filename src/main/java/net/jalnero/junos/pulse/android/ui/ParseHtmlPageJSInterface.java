/*
 * Receives the sign-in page's HTML back from the WebView through two JavaScript bridge methods,
 * and fills in the gateway's login form. Each bridge method acts only while the activity's
 * expectHtml flag is set, and clears it, so one injected request gets one answer. parseHtmlPage
 * cleans the HTML and looks for a form named frmLogin posting to login.cgi. When it finds one, it
 * injects a script that fills the username, password and realm fields and submits the form when it
 * can. showHTML keeps short pages in the activity's htmlBuffer, or flags a host check when the
 * page is the marker text. All state read or written lives on the one SignInActivity passed to the
 * constructor.
 */
package net.jalnero.junos.pulse.android.ui;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.io.IOException;

import org.htmlcleaner.TagNode;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.html.HtmlCleanerParser;

/*
 * Exposed to the pages loaded in the SignInActivity's WebView as the
 * JavaScript object "HTMLOUT"; receives the HTML of the loaded page.
 * 
 * If the interface is exposed to web pages loaded from untrusted websites, 
 * it may expose the application to a security risk.
 */
class ParseHtmlPageJSInterface {
    
	/**
	 * showHTML ignores any page that is at least this many characters after trimming; only shorter
	 * bodies are buffered or compared with the marker.
	 */
	private static final int EXPECTED_PAGE_LENGTH = 2000;
	
    /**
     * Chooses the credentials, empties the pending values so they are used once, and injects a
     * script that fills and may submit the form. Values from the launching intent take priority
     * over the profile selected in the spinner.
     */
    private void loginActionWithJavaScript() {
        ProfileRecord record = ((AppState)activity.getApplicationContext()).getProfiles().get(activity.profileSpinner.getSelectedItemPosition());
        String user = null;
        String password = null;
        String realm = null;
        boolean canAutoSubmit = true;
        if (!TextUtils.isEmpty(activity.pendingUser)) {
            user = activity.pendingUser;
        } else if (null != record){
            user = record.getUsername();
        }
        if (!TextUtils.isEmpty(activity.pendingPassword)) {
            password = activity.pendingPassword;
        } else if (null != record){
            password = null;
        }
        if (!TextUtils.isEmpty(activity.pendingRealm)) {
        	realm = activity.pendingRealm;
        } else if(null != record){
            realm = record.getRealm();
        }
        
        // The form is submitted automatically only when both user and password are non-empty. For
        // example, a profile with a username and no pending password gets its fields filled, and
        // submitting is left to the user.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            canAutoSubmit = false;
        }
        
        // Null values become empty strings, because escapeJsString calls replace on its argument
        // and the values are concatenated into the script.
        if (null == user){
        	user = "";
        }
        if (null == password) {
        	password = "";
        }
        if (null == realm) {
        	realm = "";
        }
        
        // Reset pending action data after consuming them.
        activity.pendingUser = "";
        activity.pendingPassword = "";
        activity.pendingRealm = "";
        
        // The script fills text inputs named username or user#2 and realm, and password inputs
        // named password or password#2. It then selects the realm option whose value matches.
        // needsUserInteraction ends true when a realm select has no matching option; for example,
        // with options A and B and realm C, frmLogin is not submitted even with full credentials.
        // canAutoSubmit is spliced in as the literal true or false.
        final String script = "javascript:{"
             + "var script=document.createElement('script');"
             + "script.type='text/javascript';"
             + "var inputs = document.getElementsByTagName('input');"
             + "var needsUserInteraction = false;"
             + "var realmparam = '" + SignInActivity.escapeJsString(realm) + "';"
             + "for (var idx = 0; idx < inputs.length; idx++) {"
             + "var input = inputs[idx];"
             + "if (input.type == 'text' || input.type == 'textarea') { "
             + "if (input.name == 'username' || input.name == 'user#2') {"
             + "input.value = '" + SignInActivity.escapeJsString(user) + "';"
             + "}"
             + "if (input.name == 'realm') {"
             + "input.value = realmparam"
             + "}"
             + "}"
             + "if (input.type == 'password') { "
             + "if (input.name == 'password' || input.name == 'password#2') {"
             + "input.value = '" + SignInActivity.escapeJsString(password) + "';"
             + "}"
             + "}"
             + "}"
             + "var selects = document.getElementsByTagName('select');"
             + "for (var idx = 0; idx < selects.length; idx++) {"
             + "var select = selects[idx];"
             + "if (select.name == 'realm') {"
             + "for (var j = 0; j < select.options.length; j++) {"
             + "var option = select.options[j];"
             + "if (option.value == realmparam) {"
             + "needsUserInteraction = false;"
             + "option.selected = true;"
             + "break;"
             + "} else {"
             + "needsUserInteraction = true;"
             + "}"
             + "}"
             + "}"
             + "}"
             + "if ((" + canAutoSubmit + ") && !needsUserInteraction) {"
             + "var frms = document.getElementsByName('frmLogin');"
             + "frms[0].submit();"
             + "}"
             + "document.getElementsByTagName('head').item(0).appendChild(script); "
             + "};";
        // The bridge runs on its own thread; the WebView takes calls only on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.webView.loadUrl(script);
            }
        });
    }
    
    /**
     * Shared with the activity: both bridge methods read and clear its expectHtml and write its
     * host-check fields and buffer.
     */
    final SignInActivity activity;
    
    ParseHtmlPageJSInterface(SignInActivity value) {
        activity = value;
    }
    
    /**
     * Cleans the page with HtmlCleaner and scans form elements recursively. A form named exactly
     * frmLogin with action exactly login.cgi triggers the fill-in. The loop stops at the first
     * form that lacks a name or an action, so later forms are not examined. An IOException from
     * cleaning is only printed, and the page is left as it is.
     */
    private void parseContent(String content) {
        HtmlCleanerParser htmlParser = new HtmlCleanerParser();
        
        try
        {
            TagNode node = htmlParser.clean(content);
            TagNode[] forms = node.getElementsByName("form", true);
            for (int i = 0; (forms != null) && (i < forms.length); i++) {
                String formName = forms[i].getAttributeByName("name");
                String action = forms[i].getAttributeByName("action");
                if (formName == null || action == null) {
                    break;
                }
                if (formName.equals("frmLogin") && action.equals("login.cgi")) {
                    loginActionWithJavaScript();
                }
            }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }       
    }
    
    @JavascriptInterface
    public void parseHtmlPage(String content)
    {
        // requestHtmlParse sets the flag just before injecting this call; clearing it first makes
        // a repeated or unrequested call a no-op.
        if (activity.expectHtml) {
            activity.expectHtml = false;
            content = content.trim();
            parseContent(content);
        }
    }
    
    @JavascriptInterface
    public void showHTML(String html) {
        // Set by loadHostCheck before it injects this call. An unrequested call records an error
        // status instead of touching the activity's state.
        if (activity.expectHtml) {
            activity.expectHtml = false;
            html = html.trim();
            /* sanity check - check length */
            if (html.length() < EXPECTED_PAGE_LENGTH) {
                // A page whose whole body equals this text, ignoring case, asks for a host check
                // instead of being buffered.
                if (html.compareToIgnoreCase("my APP") == 0) {
                    activity.hostCheckRequested = true;
                    ErrorUtils.saveStatus("HostCheck Requested.", 0, activity, (AppState)activity.getApplicationContext());
                } else {
                    // An existing non-empty buffer is cleared and refilled in place. A null or
                    // empty buffer is replaced with a new one holding the page.
                    if ((activity.htmlBuffer != null) && (activity.htmlBuffer.length() > 0)) {
                        activity.htmlBuffer.delete(0, activity.htmlBuffer.length());
                        activity.htmlBuffer.append(html);
                    } else {
                        activity.htmlBuffer = new StringBuffer(html);
                    }
                }
            }
        } else {
            ErrorUtils.saveStatus("Unauthorized access to HCJSInterface", 1, activity, (AppState)activity.getApplicationContext());
        }
    }
}

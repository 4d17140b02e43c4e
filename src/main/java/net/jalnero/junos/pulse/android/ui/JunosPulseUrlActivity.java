/*
 * Receives a URI from the launching intent, pulls name=value parameters out of it, and turns them
 * into an intent for AutoRegActivity (method "mss") or LaunchActivity (method "vpn"). onCreate
 * hands the URI to handleDeepLink, which picks the query text, parses it with UrlQuerySanitizer,
 * branches on method and then action, and starts the chosen activity. For a vpn "start", the URI's
 * host goes through lookUpHostName, which blocks the caller until a worker thread finishes the
 * lookup. A missing or unrecognized method or action is logged and ends handling without starting
 * anything.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * Handles junospulse URIs and starts the registration or VPN activities they ask for.
 */
public class JunosPulseUrlActivity extends Activity {

    final private String logTag = JunosPulseUrlActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        Uri uri = intent.getData();

        // Any exception from parsing, lookup or startActivity is logged here instead of crashing,
        // so the finish below still runs.
        try {

            handleDeepLink(uri);

        } catch (Exception e) {
            FileLogger.error("Exception handling uri", e);
        }
        // The activity never sets a layout; it finishes on every path, whether or not another
        // activity was started.
        finish();
    }

    private void handleDeepLink(Uri uri) {

        // Stays null unless a '?' or ':' is found, and a null query stops handling below.
        String query = null;
        if (uri == null) {
            FileLogger.errorLog("junospulse uri with no uri");
        } else {
            String uriStr = uri.toString();
            if (!TextUtils.isEmpty(uriStr)) {
                FileLogger.debug("junos pulse uri received: " + uriStr);
            }

            int idxBeginQuery = uriStr.indexOf('?');
            if (idxBeginQuery >= 0) {
                //extract query parameters
                query = uriStr.substring(idxBeginQuery + 1);
            }
            else {
                // With no '?', the text after the first ':' is parsed instead, e.g.
                // "junospulse:method=mss&action=autoRegister" gives
                // "method=mss&action=autoRegister".
                idxBeginQuery = uriStr.indexOf(':');
                if (idxBeginQuery >= 0) {
                    //extract query parameters
                    query = uriStr.substring(idxBeginQuery + 1);
                }
            }

            // An empty URI string has neither character, so it ends here too.
            if (query == null) {
                FileLogger.errorLog("Can't find required query parameters");
                return;
            }

            //use the sanitizer to extract all name-value pairs of the format: "name=value"
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            // Without this, the sanitizer would drop every parameter name that was not registered
            // first, and getValue would return null for all of them.
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.parseQuery(query);
            // getValue returns null when the parameter is absent, which is logged as a missing
            // method.
            String method = sanitizer.getValue("method");
            if (method == null) {
                FileLogger.errorLog("junospulse uri with no method");
            }
            else if (method.equals("mss")) {
                String action = sanitizer.getValue("action");
                if (action == null) {
                    FileLogger.errorLog("Missing action parameter");
                } else {
                    Intent intent = new Intent(this, AutoRegActivity.class);

                    // An empty url is turned into null so the "url" extra is only added when it
                    // has text.
                    String url = sanitizer.getValue("url");
                    if (url != null && url.length() == 0) {
                        url = null;
                    }

                    // Only autoRegister and manualRegister forward the url; autoRegisterRetryNow
                    // sets just the action and ignores it.
                    if (action.equals("autoRegister")) {
                        intent.setAction("net.jalnero.junos.pulse.intent.action.AUTO_REGISTER");
                        if (url != null) {
                            intent.putExtra("url", url);
                        }
                    } else if(action.equals("autoRegisterRetryNow")) {
                        intent.setAction("net.jalnero.junos.pulse.intent.action.AUTO_REGISTER_RETRY_NOW");
                    } else if (action.equals("manualRegister")) {
                        intent.setAction("net.jalnero.junos.pulse.intent.action.MANUAL_REGISTER");
                        if (url != null) {
                            intent.putExtra("url", url);
                        }
                    } else {
                        // Returning here skips startActivity, so an unknown action opens nothing.
                        FileLogger.errorLog("junospulse uri with unrecognized action: " + action);
                        return;
                    }

                    startActivity(intent);
                }
            }
            else if (method.equals("vpn")) {
                Intent intent = new Intent(this, LaunchActivity.class);

                String action = sanitizer.getValue("action");

                if (action == null) {
                    FileLogger.errorLog("Missing action parameter");
                } else {

                    // ACTION is put for both "start" and "stop"; it is the only extra a stop
                    // intent carries.
                    intent.putExtra("ACTION", action.toString());

                    if (action.equals("start")) {

                        String host = null;
                        try {
                            // Runs only for "start"; if the lookup fails the method returns and
                            // LaunchActivity is not started.
                            host = lookUpHostName(uri.getHost());
                        } catch (UnknownHostException e) {
                            FileLogger.debug("Unable to convert to a hostname " + uri.getHost());
                            return;
                        }

                        String path = uri.getPath();

                        String dsid = sanitizer.getValue("DSID");
                        // The value is sent with a "DSID=" prefix, e.g. DSID=abc becomes the extra
                        // "DSID=abc".
                        if (dsid != null) {
                            // pass the dsid to the downstream activities
                            intent.putExtra("DSID", "DSID=" + dsid);
                        }

                        // HOST and PATH are each added only when non-null.
                        if (host != null) {
                            intent.putExtra("HOST", host);
                        }
                        if (path != null) {
                            intent.putExtra("PATH", path);
                        }
                    } else if (action.equals("stop")) {
                        // nothing to do
                    } else {
                        FileLogger.errorLog("junospulse uri with unrecognized action: " + action);
                        return;
                    }
                    startActivity(intent);
                }
            }
            else {
                FileLogger.errorLog("junospulse uri with unrecognized method: " + method);
                return;
            }
        }
    }

    private void handleVpnUri(Uri uri, UrlQuerySanitizer sanitizer) {
        Intent intent = new Intent(this, LaunchActivity.class);

        String action = sanitizer.getValue("action");

        if (action == null) {
            FileLogger.errorLog("Missing action parameter");
            return;
        }

        intent.putExtra("ACTION", action.toString());

        if (action.equals("start")) {

            String host = null;
            try {
                host = lookUpHostName(uri.getHost());
            } catch (UnknownHostException e) {
                FileLogger.debug("Unable to convert to a hostname " + uri.getHost());
                return;
            }

            String path = uri.getPath();

            String dsid = sanitizer.getValue("DSID");
            if (dsid != null) {
                // pass the dsid to the downstream activities
                intent.putExtra("DSID", "DSID=" + dsid);
            }

            if (host != null) {
                intent.putExtra("HOST", host);
            }
            if (path != null) {
                intent.putExtra("PATH", path);
            }
        } else if (action.equals("stop")) {
            // nothing to do
        } else {
            FileLogger.errorLog("junospulse uri with unrecognized action: " + action);
            return;
        }
        startActivity(intent);
    }

    /** The host's name, looked up on a worker thread: the platform refuses network access on the UI thread. */
    private static String lookUpHostName(final String host) throws UnknownHostException {
        // The lookup runs in a Callable so its UnknownHostException reaches get() wrapped in an
        // ExecutionException.
        FutureTask<String> lookup = new FutureTask<String>(new Callable<String>() {
            public String call() throws UnknownHostException {
                // For a literal address, getHostName tries a reverse lookup and falls back to the
                // address text; for a name it returns that name.
                return InetAddress.getByName(host).getHostName();
            }
        });
        // A new thread is started for each call; nothing reuses or stops it.
        new Thread(lookup).start();
        try {
            // get() blocks the calling thread until the lookup completes, with no timeout.
            return lookup.get();
        } catch (Exception e) {
            // Every failure, including interruption or a wrapped lookup error, is reported as an
            // UnknownHostException carrying the host string.
            throw new UnknownHostException(host);
        }
    }

    private void handleAutoRegUri(UrlQuerySanitizer sanitizer) {
        String action = sanitizer.getValue("action");
        if (action == null) {
            FileLogger.errorLog("Missing action parameter");
        } else {
            Intent intent = new Intent(this, AutoRegActivity.class);

            String url = sanitizer.getValue("url");
            if (url != null && url.length() == 0) {
                url = null;
            }

            if (action.equals("autoRegister")) {
                intent.setAction("net.jalnero.junos.pulse.intent.action.AUTO_REGISTER");
                if (url != null) {
                    intent.putExtra("url", url);
                }
            } else if (action.equals("autoRegisterRetryNow")) {
                intent.setAction("net.jalnero.junos.pulse.intent.action.AUTO_REGISTER_RETRY_NOW");
            } else if (action.equals("manualRegister")) {
                intent.setAction("net.jalnero.junos.pulse.intent.action.MANUAL_REGISTER");
                if (url != null) {
                    intent.putExtra("url", url);
                }
            } else {
                FileLogger.errorLog("junospulse uri with unrecognized action: " + action);
                return;
            }

            startActivity(intent);
        }
    }

}

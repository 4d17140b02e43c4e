/*
 * Stand-in for the SSL-VPN gateway's web server that the app signs in to (SignInActivity's
 * WebView, http2.CertificateClient) and whose pages its session layer reads (session.SessionManager
 * and the *Request classes), plus the host check's update calls (hostchecker.TncoHttpClient,
 * LoginTimeoutThread). A small HTTPS server on loopback (127.0.0.1) on the JDK's SSLServerSocket
 * (one request per connection; header names are sent as written, e.g. Set-Cookie, which
 * CertificateClient matches case-sensitively and com.sun.net.httpserver would send as Set-cookie),
 * with a self-signed certificate made at start (GatewayCertificate); test code only, not part of
 * the app.
 *
 * It answers:
 * - GET /: 302 to /dana/home/index.cgi with a live DSID cookie, else to the sign-in page.
 * - GET /dana-na/auth/SIGNIN/welcome.cgi (SIGNIN is any name, the app's profiles use url_default):
 *   the sign-in page, form frmLogin (action login.cgi; username, password, realm: a hidden
 *   input). With ?p=failed&auth=2 it tells the sign-in failed. With the host check required and
 *   no passed DSPREAUTH cookie it is instead the host check page: it sets the cookies DSPREAUTH, DSSIGNIN
 *   and DSHCMOBILESECURITY, and its one input holds the host checker's parameters.
 * - POST /dana-na/auth/SIGNIN/login.cgi (username|user#2, password|password#2, realm): right
 *   credentials give a session, cookie DSID and 302 to /dana/home/index.cgi; wrong ones 302 to
 *   welcome.cgi?p=failed&auth=2. GET login.cgi over a TLS connection that presented a client
 *   certificate signs in its subject (302 + DSID).
 *   With the host check required and not passed, login.cgi sends back to welcome.cgi.
 *   With certificate sign-in on (setCertificateSignIn), welcome.cgi (without p=) sends on to
 *   login.cgi, and a GET login.cgi without a client certificate goes to welcome.cgi?p=failed&auth=2.
 * - Every /dana/ page wants a live DSID, else 302 to welcome.cgi (the session layer's code 1):
 *   /dana/home/mobile_params.cgi: 404 (the app then reads the HTML pages);
 *   /dana/home/starter.cgi: body onload="startFunc(0, 'TARGET', '');" (setStartTarget);
 *   /dana/home/am_params.cgi?am=nc: VPN parameters with cert_md5 (MD5 of the server certificate),
 *     or 302 to /dana/home/index.cgi when the VPN is off (setVpnEnabled);
 *   /dana/home/index_mobile_webkit.cgi: the session times (top.DStimediff = server time,
 *     top.DSfirstAccess = sign-in time, top.DSmaxTimeout = session length, in seconds) and the
 *     link to the web bookmarks;
 *   /dana/home/index.cgi: the session times and the bookmarks in div#webContentDiv
 *     (div#webUserDiv, div#webSystemDiv);
 *   /dana/home/webbookmarks_mobile_webkit.cgi: ul#userbmTable and ul#systembmTable with the bookmarks of
 *     gateway.properties (the user, password and realm come from there too);
 *   /dana/home/launch.cgi?url=U: the intranet page of U, the webmail inbox for a webmail URL.
 * - GET /dana-na/auth/logout.cgi: ends the session, clears DSID, 302 to the sign-in page.
 * - POST /dana-na/hc/tnchcupdate.cgi (body connId=N;msg=BASE64;[firsttime=1;], cookies DSPREAUTH and
 *   DSSIGNIN): 200, lines "TNCS", connId=N, msg=BASE64 of a TNCCS-Batch with the recommendation
 *   of the verdict (setHostCheckVerdict: PASS allow, LIMITED isolate, REMEDIATE none), an empty
 *   line, interval=MINUTES, SESSION=OK; it renews DSPREAUTH (Set-Cookie) and, unless REMEDIATE,
 *   marks it passed. Unknown DSPREAUTH: 403. After a LIMITED check welcome.cgi sends 302 to
 *   remediate.cgi, the remediation page: it tells the access is limited and holds the sign-in form.
 * - GET /dana-na/hc/hcupdate.cgi?query=checkusersession (cookie DSPREAUTH): 200 while a session
 *   signed in with that host check lives, else 403.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public final class GatewayServer {
    private static final String HOME = "/dana/home/index.cgi";
    private static final String SIGNIN_PREFIX = "/dana-na/auth/";
    private static final String DEFAULT_SIGNIN = "url_default";
    private static final String HC_PARAMS = "interval=10;process_timeout=20";
    private static final int HC_INTERVAL_MINUTES = 10;
    private static final int MAX_SESSION_SECONDS = 36000;
    private static final Pattern BATCH_ID = Pattern.compile("BatchId=\"(\\d+)\"");
    /** The user's one role. */
    private static final String ROLE = "Users";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, PreAuth> preAuths = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();

    private volatile String user = "user";
    private volatile String password = "password";
    private volatile String realm = "Users";
    private final List<String[]> userBookmarks = new ArrayList<String[]>();
    private final List<String[]> systemBookmarks = new ArrayList<String[]>();
    private volatile boolean hostCheckRequired = false;
    private volatile Verdict hostCheckVerdict = Verdict.PASS;
    private volatile boolean vpnEnabled = true;
    private volatile boolean certificateSignIn = false;
    private volatile String startTarget = "/dana/home/index_mobile_webkit.cgi";

    private GatewayCertificate certificate;
    private SSLServerSocket server;
    private ExecutorService executor;

    /** One signed-in session (DSID). */
    private static final class Session {
        final String user;
        final String role;
        final long firstAccess = System.currentTimeMillis() / 1000L;
        final PreAuth preAuth;

        Session(String user, String role, PreAuth preAuth) {
            this.user = user;
            this.role = role;
            this.preAuth = preAuth;
        }
    }

    /** The host check's outcome: full access, limited access, or no access until remediated. */
    public enum Verdict { PASS, LIMITED, REMEDIATE }

    /** One host check, known by its DSPREAUTH values (renewed by each update). */
    private static final class PreAuth {
        volatile boolean passed;
        volatile boolean limited;
        volatile int connId;
        volatile String dsid;
    }

    /** User, password, realm and bookmarks from the settings file a try can edit. */
    private void loadSettings(File file) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            settings.load(in);
        }
        setCredentials(settings.getProperty("user"), settings.getProperty("password"), settings.getProperty("realm"));
        for (String kind : new String[] { "user", "system" }) {
            List<String[]> list = kind.equals("user") ? userBookmarks : systemBookmarks;
            list.clear();
            for (int i = 1; settings.getProperty("bookmark." + kind + "." + i) != null; i++) {
                list.add(settings.getProperty("bookmark." + kind + "." + i).split("\\|", 2));
            }
        }
    }

    /** The bookmarks as list items (web bookmarks page) or as bold links (index page). */
    private static String bookmarks(List<String[]> list, boolean listItems) {
        StringBuilder html = new StringBuilder();
        for (String[] bookmark : list) {
            html.append(listItems ? "<li>" + link(bookmark[1], bookmark[0]) + "</li>"
                : link(bookmark[1], "<b>" + bookmark[0] + "</b>"));
        }
        return html.toString();
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public void start() throws IOException {
        start(0);
    }

    /** Binds 127.0.0.1 on the given port (0: a free one) and starts serving. */
    public synchronized void start(int port) throws IOException {
        // Robolectric puts Conscrypt first; the JDK's TLS of this server needs the JDK's own EC
        // parameters, which Conscrypt does not all handle.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
            Security.addProvider(conscrypt);
        }
        loadSettings(new File("stubs/server/gateway.properties"));
        try {
            if (certificate == null) {
                certificate = new GatewayCertificate();
            }
            server = (SSLServerSocket) certificate.newServerContext().getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.setWantClientAuth(true);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "gateway-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        final ServerSocket listening = server;
        final ExecutorService workers = executor;
        workers.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    final Socket socket = listening.accept();
                    workers.execute(() -> handle((SSLSocket) socket));
                } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                    // closed by stop()
                }
            }
        });
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** https://127.0.0.1:PORT */
    public String getUrl() {
        return "https://" + getHost();
    }

    /** 127.0.0.1:PORT, the host a SessionManager is made with. */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The sign-in page, the URL of a connection profile. */
    public String getSignInUrl() {
        return getUrl() + SIGNIN_PREFIX + DEFAULT_SIGNIN + "/welcome.cgi";
    }

    /** The server's self-signed certificate, for a test to trust. */
    public X509Certificate getCertificate() {
        return certificate.certificate;
    }

    /** The cert_md5 that am_params.cgi sends: MD5 of the certificate, lower-case hex. */
    public String getCertMd5() {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(certificate.certificate.getEncoded()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The credentials login.cgi takes (default user / password / Users). */
    public void setCredentials(String user, String password, String realm) {
        this.user = user;
        this.password = password;
        this.realm = realm;
    }

    /** Whether the host check must pass before sign-in (default false). */
    public void setHostCheckRequired(boolean required) {
        this.hostCheckRequired = required;
    }

    /** The host check's verdict (default PASS). */
    public void setHostCheckVerdict(Verdict verdict) {
        this.hostCheckVerdict = verdict;
    }

    /** Whether the sign-in page is a certificate realm: welcome.cgi sends on to login.cgi (default false). */
    public void setCertificateSignIn(boolean on) {
        this.certificateSignIn = on;
    }

    /** Whether the user may start the VPN (am_params.cgi); default true. */
    public void setVpnEnabled(boolean enabled) {
        this.vpnEnabled = enabled;
    }

    /** The page starter.cgi names in startFunc(); default /dana/home/index_mobile_webkit.cgi. */
    public void setStartTarget(String target) {
        this.startTarget = target;
    }

    /** Opens a session as a sign-in would; returns its DSID value. */
    public String openSession(String user) {
        return newSession(user, ROLE, null);
    }

    public boolean isSessionActive(String dsid) {
        return dsid != null && sessions.containsKey(dsid);
    }

    /** Requests served so far, in order, as "METHOD /path?query". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Reads one request from the connection, answers it and closes the connection. */
    private void handle(SSLSocket socket) {
        try (SSLSocket s = socket) {
            s.setSoTimeout(30000);
            Exchange exchange = Exchange.read(s);
            if (exchange == null) {
                return;
            }
            try {
                serve(exchange);
            } catch (RuntimeException e) {
                if (!exchange.sent) {
                    send(exchange, 500, "text/plain", e.toString());
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void serve(Exchange exchange) throws IOException {
        String method = exchange.method;
        String path = exchange.path;
        String query = exchange.query;
        synchronized (requests) {
            requests.add(method + " " + path + (query == null ? "" : "?" + query));
        }
        Map<String, String> cookies = cookies(exchange);
        Map<String, String> params = form(query);
        Session session = cookies.get("DSID") == null ? null : sessions.get(cookies.get("DSID"));

        if (path.equals("/")) {
            redirect(exchange, session != null ? HOME : signInPath(DEFAULT_SIGNIN));
        } else if (path.startsWith(SIGNIN_PREFIX) && (path.endsWith("/welcome.cgi") || path.endsWith("/remediate.cgi"))) {
            welcome(exchange, signInName(path), params, cookies);
        } else if (path.startsWith(SIGNIN_PREFIX) && path.endsWith("/login.cgi")) {
            if ("POST".equals(method)) {
                params = form(new String(exchange.body, StandardCharsets.UTF_8));
            }
            login(exchange, signInName(path), method, params, cookies);
        } else if (path.equals("/dana-na/auth/logout.cgi")) {
            if (session != null) {
                sessions.remove(cookies.get("DSID"));
            }
            exchange.addHeader("Set-Cookie",
                "DSID=; path=/; expires=Thu, 01 Jan 1970 00:00:00 GMT; Secure");
            redirect(exchange, signInPath(DEFAULT_SIGNIN));
        } else if (path.equals("/dana-na/hc/tnchcupdate.cgi") && "POST".equals(method)) {
            hostCheckUpdate(exchange, cookies);
        } else if (path.equals("/dana-na/hc/hcupdate.cgi")) {
            PreAuth preAuth = preAuth(cookies);
            boolean live = preAuth != null && preAuth.dsid != null && sessions.containsKey(preAuth.dsid);
            send(exchange, live ? 200 : 403, "text/plain", live ? "SESSION=OK\n" : "SESSION=NONE\n");
        } else if (path.startsWith("/dana/")) {
            if (session == null) {
                redirect(exchange, signInPath(DEFAULT_SIGNIN));
            } else {
                home(exchange, path, params, session);
            }
        } else {
            send(exchange, 404, "text/html", page("Not Found", "<p>Not found.</p>"));
        }
    }

    private void welcome(Exchange exchange, String signIn, Map<String, String> params,
                         Map<String, String> cookies) throws IOException {
        if (hostCheckRequired && !hostCheckPassed(cookies)) {
            String token = token();
            preAuths.put(token, new PreAuth());
            exchange.addHeader("Set-Cookie", "DSPREAUTH=" + token + "; path=/dana-na/; Secure");
            exchange.addHeader("Set-Cookie", "DSSIGNIN=" + signIn + "; path=/dana-na/; Secure");
            exchange.addHeader("Set-Cookie", "DSHCMOBILESECURITY=1; path=/; Secure");
            send(exchange, 200, "text/html", page("Host Checker",
                "<p>Checking the device before sign-in.</p>"
                    + "<form name=\"frmHC\"><input type=\"hidden\" name=\"hcparams\" value=\""
                    + HC_PARAMS + "\"></form>"));
            return;
        }
        if (hostCheckRequired && preAuth(cookies).limited && !exchange.path.endsWith("/remediate.cgi")) {
            redirect(exchange, SIGNIN_PREFIX + signIn + "/remediate.cgi");
            return;
        }
        String p = params.get("p");
        if (certificateSignIn && p == null) {
            redirect(exchange, SIGNIN_PREFIX + signIn + "/login.cgi");
            return;
        }
        StringBuilder body = new StringBuilder();
        if (exchange.path.endsWith("/remediate.cgi")) {
            body.append("<p id=\"remediation\">Your device does not meet the security policy: access is limited.</p>");
        }
        if ("failed".equals(p)) {
            body.append("<p id=\"error\">Invalid username or password. Please re-enter your user information.</p>");
        }
        body.append("<form name=\"frmLogin\" action=\"login.cgi\" method=\"POST\" autocomplete=\"off\">")
            .append("<input type=\"text\" name=\"username\" value=\"\">")
            .append("<input type=\"password\" name=\"password\" value=\"\">")
            .append("<input type=\"hidden\" name=\"realm\" value=\"").append(escape(realm)).append("\">")
            .append("<input type=\"submit\" name=\"btnSubmit\" value=\"Sign In\"></form>");
        send(exchange, 200, "text/html", page("Sign In", body.toString()));
    }

    private void login(Exchange exchange, String signIn, String method, Map<String, String> params,
                       Map<String, String> cookies) throws IOException {
        if (hostCheckRequired && !hostCheckPassed(cookies)) {
            redirect(exchange, signInPath(signIn));
            return;
        }
        PreAuth preAuth = preAuth(cookies);
        if ("GET".equals(method)) {
            String subject = exchange.clientSubject;
            if (subject == null) {
                redirect(exchange, signInPath(signIn) + (certificateSignIn ? "?p=failed&auth=2" : ""));
            } else {
                signedIn(exchange, newSession(subject, ROLE, preAuth));
            }
            return;
        }
        String name = params.containsKey("username") ? params.get("username") : params.get("user#2");
        String pass = params.containsKey("password") ? params.get("password") : params.get("password#2");
        String given = params.get("realm");
        boolean ok = user.equals(name) && password.equals(pass)
            && (realm == null || realm.equals(given));
        if (!ok) {
            redirect(exchange, signInPath(signIn) + "?p=failed&auth=2");
        } else {
            signedIn(exchange, newSession(name, ROLE, preAuth));
        }
    }

    private void signedIn(Exchange exchange, String dsid) throws IOException {
        exchange.addHeader("Set-Cookie", "DSID=" + dsid + "; path=/; Secure");
        redirect(exchange, HOME);
    }

    private String newSession(String user, String role, PreAuth preAuth) {
        String dsid = token();
        sessions.put(dsid, new Session(user, role, preAuth));
        if (preAuth != null) {
            preAuth.dsid = dsid;
        }
        return dsid;
    }

    private void home(Exchange exchange, String path, Map<String, String> params, Session session)
            throws IOException {
        switch (path) {
            case "/dana/home/mobile_params.cgi":
                send(exchange, 404, "text/html", page("Not Found", "<p>Not found.</p>"));
                break;
            case "/dana/home/starter.cgi":
                send(exchange, 200, "text/html", "<html><head><title>Starting</title></head>"
                    + "<body onload=\"startFunc(0, '" + startTarget + "', '');\"><p>Loading...</p></body></html>");
                break;
            case "/dana/home/am_params.cgi":
                if (!vpnEnabled) {
                    redirect(exchange, HOME);
                } else {
                    send(exchange, 200, "text/html", page("Network Connect",
                        "<applet name=\"ncapplet\" code=\"NC.class\">"
                            + "<param name=\"parameter0\" value=\"host=127.0.0.1;cert_md5=" + getCertMd5()
                            + ";user=" + escape(session.user) + "\">"
                            + "</applet>"));
                }
                break;
            case "/dana/home/index_mobile_webkit.cgi":
                send(exchange, 200, "text/html", "<html><head><title>Home</title>" + times(session)
                    + "</head><body><p>Welcome, " + escape(session.user) + " (" + escape(session.role) + ")</p>"
                    + "<a href=\"/dana/home/webbookmarks_mobile_webkit.cgi\">Web Bookmarks</a></body></html>");
                break;
            case "/dana/home/index.cgi":
                send(exchange, 200, "text/html", "<html><head><title>Home</title>" + times(session)
                    + "</head><body><p>Welcome, " + escape(session.user) + " (" + escape(session.role) + ")</p>"
                    + "<div id=\"webContentDiv\">"
                    + "<div id=\"webUserDiv\">" + bookmarks(userBookmarks, false)
                    + "</div><div id=\"webSystemDiv\">" + bookmarks(systemBookmarks, false)
                    + "</div></div></body></html>");
                break;
            case "/dana/home/webbookmarks_mobile_webkit.cgi":
                send(exchange, 200, "text/html", page("Web Bookmarks",
                    "<ul id=\"userbmTable\">" + bookmarks(userBookmarks, true)
                        + "</ul><ul id=\"systembmTable\">" + bookmarks(systemBookmarks, true) + "</ul>"));
                break;
            case "/dana/home/launch.cgi":
                String url = params.get("url") == null ? "" : params.get("url");
                if (url.contains("webmail")) {
                    send(exchange, 200, "text/html", page("Mobile Webmail",
                        "<h1>Inbox</h1><ul id=\"inbox\">"
                            + "<li>IT Helpdesk: Welcome to the intranet</li>"
                            + "<li>Facilities: Office closed on Friday</li></ul>"));
                } else {
                    send(exchange, 200, "text/html", page("Intranet",
                        "<h1>Intranet</h1><p>Intranet page " + escape(url) + "</p>"));
                }
                break;
            default:
                send(exchange, 404, "text/html", page("Not Found", "<p>Not found.</p>"));
        }
    }

    /** The session times, in seconds; the app reads the number up to the space after it. */
    private static String times(Session session) {
        return "<script type=\"text/javascript\">\n"
            + "top.DStimediff = " + (System.currentTimeMillis() / 1000L) + " ;\n"
            + "top.DSfirstAccess = " + session.firstAccess + " ;\n"
            + "top.DSmaxTimeout = " + MAX_SESSION_SECONDS + " ;\n"
            + "</script>";
    }

    private static String link(String target, String content) {
        return "<a href=\"/dana/home/launch.cgi?url=" + escape(target) + "\">" + content + "</a>";
    }

    private void hostCheckUpdate(Exchange exchange, Map<String, String> cookies) throws IOException {
        String body = new String(exchange.body, StandardCharsets.UTF_8);
        PreAuth preAuth = preAuth(cookies);
        if (preAuth == null) {
            send(exchange, 403, "text/plain", "unknown DSPREAUTH\n");
            return;
        }
        int batchId = 1;
        for (String field : body.split(";")) {
            if (field.startsWith("msg=")) {
                String xml = new String(Base64.getMimeDecoder().decode(field.substring(4)), StandardCharsets.UTF_8);
                Matcher m = BATCH_ID.matcher(xml);
                if (m.find()) {
                    batchId = Integer.parseInt(m.group(1));
                }
            }
        }
        if (preAuth.connId == 0) {
            preAuth.connId = 1 + random.nextInt(1000000);
        }
        Verdict verdict = hostCheckVerdict;
        String recommendation = verdict == Verdict.PASS ? "allow" : verdict == Verdict.LIMITED ? "isolate" : "none";
        preAuth.passed = verdict != Verdict.REMEDIATE;
        preAuth.limited = verdict == Verdict.LIMITED;
        String batch = "<?xml version=\"1.0\"?>"
            + "<TNCCS-Batch BatchId=\"" + (batchId + 1) + "\" Recipient=\"TNCC\""
            + " xmlns=\"http://www.trustedcomputinggroup.org/IWG/TNC/1_0/IF_TNCCS#\">"
            + "<TNCC-TNCS-Message><Type>00000001</Type><XML>"
            + "<TNCCS-Recommendation type=\"" + recommendation + "\"/>"
            + "</XML></TNCC-TNCS-Message></TNCCS-Batch>";
        String renewed = token();
        preAuths.put(renewed, preAuth);
        exchange.addHeader("Set-Cookie", "DSPREAUTH=" + renewed + "; path=/dana-na/; secure");
        String answer = "TNCS\n"
            + "connId=" + preAuth.connId + "\n"
            + "msg=" + Base64.getEncoder().encodeToString(batch.getBytes(StandardCharsets.UTF_8)) + "\n"
            + "\n"
            + "interval=" + HC_INTERVAL_MINUTES + "\n"
            + "SESSION=OK\n";
        send(exchange, 200, "text/plain", answer);
    }

    private boolean hostCheckPassed(Map<String, String> cookies) {
        PreAuth preAuth = preAuth(cookies);
        return preAuth != null && preAuth.passed;
    }

    /** The host check of the request's DSPREAUTH cookie; null without a known one. */
    private PreAuth preAuth(Map<String, String> cookies) {
        String token = cookies.get("DSPREAUTH");
        return token == null ? null : preAuths.get(token);
    }

    private static String signInName(String path) {
        String rest = path.substring(SIGNIN_PREFIX.length());
        int slash = rest.indexOf('/');
        return slash > 0 ? rest.substring(0, slash) : DEFAULT_SIGNIN;
    }

    private static String signInPath(String signIn) {
        return SIGNIN_PREFIX + signIn + "/welcome.cgi";
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Name=value pairs of a query or form body; the url parameter of launch.cgi may be unencoded. */
    private static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null) {
            return params;
        }
        int url = text.startsWith("url=") ? 0 : text.indexOf("&url=") + 1;
        if (text.startsWith("url=", url)) {
            String target = text.substring(url + 4);
            params.put("url", target.contains("://") ? target : URLDecoder.decode(target, StandardCharsets.UTF_8));
            text = text.substring(0, Math.max(0, url - 1));
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static Map<String, String> cookies(Exchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        List<String> headers = exchange.headers.get("cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.putIfAbsent(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
        return cookies;
    }

    private static void redirect(Exchange exchange, String location) throws IOException {
        exchange.addHeader("Location", location);
        send(exchange, 302, "text/html", "");
    }

    /** Sends status line, headers and body in one write, with the body's length in Content-Length. */
    private static void send(Exchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
        for (String[] header : exchange.responseHeaders) {
            head.append(header[0]).append(": ").append(header[1]).append("\r\n");
        }
        head.append("Content-Type: ").append(type).append("; charset=utf-8\r\n")
            .append("Content-Length: ").append(bytes.length).append("\r\n")
            .append("Connection: close\r\n\r\n");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(exchange.method)) {
            all.write(bytes);
        }
        exchange.out.write(all.toByteArray());
        exchange.out.flush();
        exchange.sent = true;
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            default: return "Internal Server Error";
        }
    }

    /** One HTTP/1.1 request read off a connection, and the answer's headers. */
    private static final class Exchange {
        String method;
        String path;
        String query;
        /** Request headers by lower-case name. */
        final Map<String, List<String>> headers = new HashMap<>();
        byte[] body = new byte[0];
        /** Subject of the client certificate of the connection, null without one. */
        String clientSubject;
        final List<String[]> responseHeaders = new ArrayList<>();
        OutputStream out;
        boolean sent;

        void addHeader(String name, String value) {
            responseHeaders.add(new String[] { name, value });
        }

        /** @return the request, or null when the connection closed before a request line. */
        static Exchange read(SSLSocket socket) throws IOException {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = line(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            Exchange exchange = new Exchange();
            exchange.out = socket.getOutputStream();
            String[] parts = line.split(" ");
            exchange.method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            exchange.path = q < 0 ? target : target.substring(0, q);
            exchange.query = q < 0 ? null : target.substring(q + 1);
            while ((line = line(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    exchange.headers.computeIfAbsent(line.substring(0, colon).trim().toLowerCase(),
                        k -> new ArrayList<>()).add(line.substring(colon + 1).trim());
                }
            }
            List<String> length = exchange.headers.get("content-length");
            if (length != null) {
                exchange.body = in.readNBytes(Integer.parseInt(length.get(0)));
            }
            try {
                Certificate[] chain = socket.getSession().getPeerCertificates();
                if (chain.length > 0 && chain[0] instanceof X509Certificate) {
                    exchange.clientSubject = ((X509Certificate) chain[0]).getSubjectX500Principal().getName();
                }
            } catch (SSLPeerUnverifiedException e) {
                // no client certificate
            }
            return exchange;
        }

        /** One header line without its CRLF; null at the end of the stream. */
        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            return c < 0 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
        }
    }
}

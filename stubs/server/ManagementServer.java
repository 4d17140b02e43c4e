/*
 * Stand-in for the organisation's management (security) server that the app's SoapClient,
 * ScanStarter, AppUpdateManager, CategoryRequest and IdentityClient talk to. A small HTTP server on
 * loopback (127.0.0.1) built on the JDK's com.sun.net.httpserver; test code only, not part of the
 * app.
 *
 * It answers:
 * - POST /soap, a SOAP 1.1 envelope whose body element names the operation (see SoapClient):
 *   getProfile (21) and updateProfile (12): the device profile read from profile.xml in this
 *     directory (or the file given to setProfile) on every request; ${serverUrl} and ${gatewayUrl} in it are replaced, and its
 *     mdmProfile element is sent AES-encrypted with the key the device sent in clientKey (left
 *     out while the server has no key for the device);
 *   autoValidate (4), forceRegister (5), startValidation (7), forceValidation (8): always a
 *     SOAP fault (the licence and registration check refuses every device);
 *   featureEnroll (54): a fault, the feature is not paid for;
 *   checkAppVersion (37): fault 501 (up to date) unless an app version other than the device's
 *     is offered (appVersion in server.properties, or setAppVersion); then its version and the
 *     download URL ${serverUrl}/download/AppUpdate.apk;
 *   storeBackup (15): keeps the backup text it is given (in memory);
 *   restoreBackup (16): the kept backup, else the text of backup.txt in this directory, or a
 *     fault when there is neither;
 *   setPushRegistration (33), postCompliance (48), postLocation (10): acknowledged;
 *   anything else: a fault.
 *   The last request of each operation is kept (lastRequest).
 * - GET /urlCategory?url=..&reqId=.. (CategoryRequest): 200 {"cat":["N"]}, N from the
 *   category.HOST entries of server.properties (or of setCategory), 153 (uncategorized) for other
 *   hosts.
 * - GET /autoregister (IdentityClient.autoRegister): 403 with a flat XML message; registration is
 *   refused.
 * - GET /download/AppUpdate.apk: AppUpdate.apk of this directory, or a few stand-in bytes.
 * - GET / (any other path): the web registration page, as after the user signed in to it: the
 *   hidden fields url (this server), saml and registrationId the app hands to forceRegister.
 * The last SOAP request of each operation and the number of requests are kept for tests
 * (lastRequest, count).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ManagementServer {
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NAMESPACE = "urn:mobile-security";
    private static final int UNCATEGORIZED = 153;
    private static final int FAULT_UP_TO_DATE = 501;

    private static final Pattern OPERATION =
            Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)", Pattern.DOTALL);
    private static final Pattern MDM_PROFILE =
            Pattern.compile("<mdmProfile[\\s>].*</mdmProfile>", Pattern.DOTALL);

    private final File dir;
    private volatile File profileFile;
    private final Map<String, String> clientKeys = new ConcurrentHashMap<String, String>();
    private final Map<String, String> lastRequests = new ConcurrentHashMap<String, String>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Integer> categories = new ConcurrentHashMap<String, Integer>();
    private volatile String gatewayUrl = "https://127.0.0.1";
    private volatile String appVersion = null;
    /** The backup the device sent last (storeBackup), given back on restoreBackup. */
    private volatile String storedBackup = null;
    private HttpServer server;
    private ExecutorService executor;

    /** Serves the files of stubs/server under the working directory (the project's base). */
    public ManagementServer() {
        this(new File("stubs/server"));
    }

    /** Serves profile.xml, server.properties, backup.txt and AppUpdate.apk of this directory. */
    public ManagementServer(File dir) {
        this.dir = dir;
        this.profileFile = new File(dir, "profile.xml");
    }

    /** Starts on any free loopback port. */
    public void start() throws IOException {
        start(0);
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/soap", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleSoap(exchange);
            }
        });
        server.createContext("/urlCategory", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleCategory(exchange);
            }
        });
        server.createContext("/autoregister", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                counts.merge("autoregister", 1, Integer::sum);
                send(exchange, 403, "text/xml; charset=utf-8",
                        "<response><message>Registration refused</message>"
                        + "<retryDelaySeconds>3600</retryDelaySeconds></response>");
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "text/html; charset=utf-8", "<html><body><p>Registered as "
                        + "stand-in user</p><form><input type=\"hidden\" id=\"url\" value=\""
                        + escape(getUrl()) + "\"/><input type=\"hidden\" id=\"saml\" value=\"SAML-1\"/>"
                        + "<input type=\"hidden\" id=\"registrationId\" value=\"REG-1\"/></form></body></html>");
            }
        });
        server.createContext("/download/AppUpdate.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File apk = new File(dir, "AppUpdate.apk");
                byte[] body = apk.isFile() ? Files.readAllBytes(apk.toPath())
                        : "stand-in application package".getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "application/vnd.android.package-archive", body);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** http://127.0.0.1:PORT, the value for the app's management server address. */
    public synchronized String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL the profile's VPN profile points at (${gatewayUrl} in profile.xml). */
    public void setGatewayUrl(String url) {
        gatewayUrl = url;
    }

    /** Serves this file as the device profile from now on (profile.xml of the directory at first). */
    public void setProfile(File file) {
        profileFile = file;
    }

    /** The body of the last SOAP request of the operation, or null. */
    public String lastRequest(String op) {
        return lastRequests.get(op);
    }

    /** How many requests of the operation arrived (SOAP operations and "autoregister"). */
    public int count(String op) {
        return counts.getOrDefault(op, 0);
    }

    /** The app version the server offers; null takes appVersion of server.properties. */
    public void setAppVersion(String version) {
        appVersion = version;
    }

    /** The category answered for the host, before those of server.properties. */
    public void setCategory(String host, int category) {
        categories.put(host, category);
    }

    /** The backup the device sent last (storeBackup), or null. */
    public String getStoredBackup() {
        return storedBackup;
    }

    // ---- SOAP ----

    private void handleSoap(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = OPERATION.matcher(request);
        String op = m.find() ? m.group(1) : "";
        lastRequests.put(op, request);
        counts.merge(op, 1, Integer::sum);
        String deviceId = element(request, "deviceId");
        String key = element(request, "clientKey");
        if (key != null) {
            clientKeys.put(String.valueOf(deviceId), key);
        }

        switch (op) {
        case "getProfile":
        case "updateProfile":
            reply(exchange, op, profile(deviceId));
            break;
        case "autoValidate":
        case "forceRegister":
        case "startValidation":
        case "forceValidation":
            fault(exchange, "soapenv:Client", "Licence validation refused");
            break;
        case "featureEnroll":
            fault(exchange, "soapenv:Client", "Feature not purchased");
            break;
        case "checkAppVersion": {
            String offered = offeredVersion();
            String installed = element(request, "appVersion");
            if (offered == null || offered.isEmpty() || offered.equals(installed)) {
                fault(exchange, String.valueOf(FAULT_UP_TO_DATE), "Application is up to date");
            } else {
                reply(exchange, op, "<version>" + escape(offered) + "</version><url>"
                        + escape(getUrl() + "/download/AppUpdate.apk") + "</url>");
            }
            break;
        }
        case "storeBackup":
            storedBackup = element(request, "backupData");
            reply(exchange, op, "<result>ok</result>");
            break;
        case "restoreBackup": {
            File backup = new File(dir, "backup.txt");
            if (storedBackup != null) {
                reply(exchange, op, "<backupData>" + escape(storedBackup) + "</backupData>");
            } else if (backup.isFile()) {
                String text = new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8);
                reply(exchange, op, "<backupData>" + escape(text) + "</backupData>");
            } else {
                fault(exchange, "soapenv:Client", "No backup stored for this token");
            }
            break;
        }
        case "setPushRegistration":
        case "postCompliance":
        case "postLocation":
            reply(exchange, op, "<result>ok</result>");
            break;
        default:
            fault(exchange, "soapenv:Client", "Unknown operation " + op);
            break;
        }
    }

    /** profile.xml with the placeholders filled and its MDM policy encrypted for the device. */
    private String profile(String deviceId) throws IOException {
        String profile = new String(Files.readAllBytes(profileFile.toPath()),
                StandardCharsets.UTF_8);
        profile = profile.replace("${serverUrl}", getUrl()).replace("${gatewayUrl}", gatewayUrl);
        Matcher m = MDM_PROFILE.matcher(profile);
        if (m.find()) {
            String key = clientKeys.get(String.valueOf(deviceId));
            String replacement = key == null ? ""
                    : "<mdmProfile>" + encrypt(key, m.group()) + "</mdmProfile>";
            profile = profile.substring(0, m.start()) + replacement + profile.substring(m.end());
        }
        return profile;
    }

    /** As the app's AesCrypto: AES with the key string's bytes, Base64 text. */
    private static String encrypt(String key, String text) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(
                    cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException("encrypting the MDM policy failed", e);
        }
    }

    private String offeredVersion() throws IOException {
        return appVersion != null ? appVersion : properties().getProperty("appVersion", "").trim();
    }

    private static void reply(HttpExchange exchange, String op, String content) throws IOException {
        send(exchange, 200, "text/xml; charset=utf-8", envelope(
                "<" + op + "Response xmlns=\"" + NAMESPACE + "\">\n" + content + "\n</" + op + "Response>"));
    }

    private static void fault(HttpExchange exchange, String code, String text) throws IOException {
        send(exchange, 500, "text/xml; charset=utf-8", envelope(
                "<soapenv:Fault><faultcode>" + escape(code) + "</faultcode><faultstring>"
                + escape(text) + "</faultstring></soapenv:Fault>"));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\">\n<soapenv:Body>\n"
                + body + "\n</soapenv:Body>\n</soapenv:Envelope>\n";
    }

    // ---- URL categories ----

    private void handleCategory(HttpExchange exchange) throws IOException {
        String url = query(exchange.getRequestURI(), "url");
        int category = UNCATEGORIZED;
        if (url != null) {
            String host;
            try {
                host = URI.create(url.contains("://") ? url : "http://" + url).getHost();
            } catch (IllegalArgumentException e) {
                host = null;
            }
            String value = host == null ? null : categories.containsKey(host)
                    ? String.valueOf(categories.get(host)) : properties().getProperty("category." + host);
            if (value != null) {
                category = Integer.parseInt(value.trim());
            }
        }
        send(exchange, 200, "application/json", "{\"cat\":[\"" + category + "\"]}");
    }

    private static String query(URI uri, String name) {
        String q = uri.getRawQuery();
        if (q == null) {
            return null;
        }
        for (String part : q.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).equals(name)) {
                return URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    // ---- helpers ----

    private Properties properties() throws IOException {
        Properties p = new Properties();
        File f = new File(dir, "server.properties");
        if (f.isFile()) {
            InputStream in = new FileInputStream(f);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1).trim()) : null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static void send(HttpExchange exchange, int status, String type, String body)
            throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

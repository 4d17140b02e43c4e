package net.jalnero.junos.pulse.android.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.htmlunit.BrowserVersion;
import org.htmlunit.DefaultCredentialsProvider;
import org.htmlunit.HttpMethod;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.WebWindowEvent;
import org.htmlunit.WebWindowListener;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.LambdaFunction;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.SerializableCallable;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.corejs.javascript.VarScope;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.http.Cookie;
import org.htmlunit.util.NameValuePair;
import org.htmlunit.util.UrlUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The test host's web engine: a WebView shadow that loads pages in HtmlUnit (a headless browser)
 * in place of the renderer Robolectric does not have. A test uses it with
 * {@code @Config(shadows = HtmlUnitWebView.class)} and idles the main looper to let pages load.
 * <p>
 * Loads, navigations the page makes (links, forms, script, redirects, meta refresh) and
 * {@code javascript:} URLs run as tasks on the main looper; each calls the app's WebViewClient as
 * a browser does: shouldOverrideUrlLoading for each navigation the page makes (not a POST, as in
 * Android) and each redirect, then onPageStarted, onPageFinished (or onReceivedError, onReceivedSslError,
 * onReceivedHttpAuthRequest). window.close() reaches WebChromeClient.onCloseWindow. Cookies are
 * those of Android's CookieManager: copied in before each request, copied back after it. The
 * objects of addJavascriptInterface are window.&lt;name&gt; on every page, with their public methods,
 * which run on a bridge thread while the page waits; loadUrl from another thread throws.
 * Scripts the page starts by timer run on HtmlUnit's own thread.
 * <p>
 * HtmlUnit needs httpclient 4.5's org.apache.http, which android-all also holds in part: the test
 * class path has httpclient before android-all, and surefire passes
 * {@code -Dorg.robolectric.packagesToNotAcquire=org.apache.http}.
 */
@Implements(WebView.class)
public class HtmlUnitWebView extends ShadowWebView {

    private static final Pattern REALM = Pattern.compile("realm=\"([^\"]*)\"");

    @RealObject
    private WebView view;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> jsObjects = new LinkedHashMap<>();
    private final List<String> history = new ArrayList<>();
    /** Per host, the cookie names HtmlUnit and CookieManager last agreed on. */
    private final Map<String, Set<String>> synced = new HashMap<>();
    /** Each navigation takes a new number; a step of an older one (stopped or replaced) is dropped. */
    private final AtomicInteger loadId = new AtomicInteger();
    private Browser browser;
    private WebWindow top;
    private WebView.PictureListener pictureListener;
    private WebRequest current;
    private String url;
    private String title;

    @Implementation
    protected void loadUrl(String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName()
                    + "'. All WebView methods must be called on the same thread.");
        }
        if (url.startsWith("javascript:")) {
            String script = url.substring("javascript:".length());
            main.post(() -> runScript(script));
        } else {
            try {
                navigate(new WebRequest(UrlUtils.toUrlUnsafe(url)), false);
            } catch (IOException e) {
                int id = loadId.incrementAndGet();
                main.post(() -> failed(url, e, id));
            }
        }
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        String charset = encoding == null ? "UTF-8" : encoding;
        String type = (mimeType == null ? "text/html" : mimeType) + "; charset=" + charset;
        int id = loadId.incrementAndGet();
        main.post(() -> {
            try {
                WebRequest request = new WebRequest(UrlUtils.toUrlUnsafe(baseUrl == null ? "about:blank" : baseUrl));
                commit(request, response(request, data.getBytes(Charset.forName(charset)), type), id);
            } catch (IOException e) {
                failed(baseUrl, e, id);
            }
        });
    }

    @Implementation
    protected String getUrl() {
        return url;
    }

    @Implementation
    protected String getTitle() {
        return title;
    }

    /** The text of the page shown, as a reader sees it. */
    public String text() {
        Page page = top == null ? null : top.getEnclosedPage();
        return page instanceof HtmlPage && ((HtmlPage) page).getBody() != null
                ? ((HtmlPage) page).getBody().asNormalizedText() : "";
    }

    /** Keeps the frame its layout gives it, as the platform's WebView does. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewFrame.class, view).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    /** Draws the page's text, so that a picture of the screen shows what the page says. */
    @Implementation
    protected void onDraw(Canvas canvas) {
        String text = text();
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14 * view.getResources().getDisplayMetrics().density);
        StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, view.getWidth())).build().draw(canvas);
    }

    @Implementation
    protected void reload() {
        if (current != null) {
            navigate(current, false);
        }
    }

    @Implementation
    protected void stopLoading() {
        loadId.incrementAndGet();
    }

    @Implementation
    protected boolean canGoBack() {
        return history.size() > 1;
    }

    @Implementation
    protected void goBack() {
        if (canGoBack()) {
            history.remove(history.size() - 1);
            loadUrl(history.get(history.size() - 1));
        }
    }

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        jsObjects.put(name, object);
        Page page = window().getEnclosedPage();
        if (page instanceof HtmlPage) {
            expose(page.getEnclosingWindow());
        }
    }

    @Implementation
    protected void setPictureListener(WebView.PictureListener listener) {
        pictureListener = listener;
    }

    @Implementation
    protected void destroy() {
        super.destroy();
        loadId.incrementAndGet();
        if (browser != null) {
            Browser closing = browser;
            browser = null;
            top = null;
            closing.close();
        }
    }

    private Browser browser() {
        if (browser == null) {
            browser = new Browser();
        }
        return browser;
    }

    /** The window this WebView shows; a new one once the page closed it. Windows the page opens stay hidden. */
    private WebWindow window() {
        if (top == null || top.isClosed()) {
            top = browser().getCurrentWindow().getTopWindow();
        }
        return top;
    }

    private WebViewClient client() {
        WebViewClient client = getWebViewClient();
        return client != null ? client : new WebViewClient();
    }

    /** A navigation: the page's own (fromPage) may be taken over by the app's client first. */
    private void navigate(WebRequest request, boolean fromPage) {
        int id = loadId.incrementAndGet();
        main.post(() -> {
            if (id != loadId.get()) {
                return;
            }
            // As in Android, a POST (a form sent) is not offered to the client.
            if (fromPage && request.getHttpMethod() != HttpMethod.POST
                    && client().shouldOverrideUrlLoading(view, request.getUrl().toExternalForm())) {
                return;
            }
            fetch(request, id);
        });
    }

    /** Fetches the request, following redirects, and shows the answer. */
    private void fetch(WebRequest request, int id) {
        Browser web = browser();
        for (;;) {
            String target = request.getUrl().toExternalForm();
            String scheme = request.getUrl().getProtocol();
            if (!scheme.equals("http") && !scheme.equals("https") && !scheme.equals("file")
                    && !scheme.equals("about") && !scheme.equals("data")) {
                error(target, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME", id);
                return;
            }
            WebResponse response;
            try {
                if (scheme.equals("file") && request.getUrl().getPath().startsWith("/android_asset/")) {
                    response = asset(request);
                } else {
                    cookiesIn(target);
                    String agent = view.getSettings().getUserAgentString();
                    if (agent != null) {
                        request.setAdditionalHeader("User-Agent", agent);
                    }
                    web.getOptions().setRedirectEnabled(false);
                    try {
                        response = web.loadWebResponse(request);
                    } finally {
                        web.getOptions().setRedirectEnabled(true);
                    }
                    cookiesOut(target);
                }
            } catch (SSLException e) {
                sslError(request, id, e);
                return;
            } catch (IOException | RuntimeException e) {
                failed(target, e, id);
                return;
            }
            int status = response.getStatusCode();
            String location = response.getResponseHeaderValue("Location");
            if (status >= 300 && status < 400 && location != null) {
                URL next;
                try {
                    next = UrlUtils.toUrlUnsafe(UrlUtils.resolveUrl(request.getUrl(), location));
                } catch (IOException e) {
                    failed(location, e, id);
                    return;
                }
                if (client().shouldOverrideUrlLoading(view, next.toExternalForm())) {
                    return;
                }
                if (status == 307 || status == 308) {
                    request.setUrl(next);
                } else {
                    request = new WebRequest(next);
                }
                continue;
            }
            String challenge = response.getResponseHeaderValue("WWW-Authenticate");
            if (status == 401 && challenge != null) {
                httpAuth(request, response, challenge, id);
                return;
            }
            commit(request, response, id);
            return;
        }
    }

    /** Puts the answer in the window (its scripts run here) with onPageStarted and onPageFinished. */
    private void commit(WebRequest request, WebResponse response, int id) {
        if (id != loadId.get()) {
            return;
        }
        String shown = response.getWebRequest().getUrl().toExternalForm();
        url = shown;
        current = request;
        client().onPageStarted(view, shown, null);
        try {
            Page page = browser().loadWebResponseInto(response, window());
            title = page instanceof HtmlPage ? ((HtmlPage) page).getTitleText() : shown;
        } catch (IOException | RuntimeException e) {
            title = shown;
            client().onReceivedError(view, WebViewClient.ERROR_UNKNOWN, e.toString(), shown);
        }
        view.setWillNotDraw(false);
        if (history.isEmpty() || !history.get(history.size() - 1).equals(shown)) {
            history.add(shown);
        }
        if (!shown.startsWith("file:") && !shown.startsWith("about:") && !shown.startsWith("data:")) {
            cookiesOut(shown);
        }
        client().onPageFinished(view, shown);
        if (pictureListener != null) {
            pictureListener.onNewPicture(view, null);
        }
    }

    private void failed(String target, Exception e, int id) {
        int code = WebViewClient.ERROR_UNKNOWN;
        String text = e.toString();
        if (e instanceof UnknownHostException) {
            code = WebViewClient.ERROR_HOST_LOOKUP;
            text = "net::ERR_NAME_NOT_RESOLVED";
        } else if (e instanceof ConnectException) {
            code = WebViewClient.ERROR_CONNECT;
            text = "net::ERR_CONNECTION_REFUSED";
        } else if (e instanceof SocketTimeoutException) {
            code = WebViewClient.ERROR_TIMEOUT;
            text = "net::ERR_TIMED_OUT";
        } else if (e instanceof FileNotFoundException) {
            code = WebViewClient.ERROR_FILE_NOT_FOUND;
            text = "net::ERR_FILE_NOT_FOUND";
        }
        error(target, code, text, id);
    }

    /** A failed load: onReceivedError, then the error page's onPageStarted and onPageFinished. */
    private void error(String target, int code, String text, int id) {
        if (id != loadId.get()) {
            return;
        }
        url = target;
        title = target;
        client().onReceivedError(view, code, text, target);
        client().onPageStarted(view, target, null);
        client().onPageFinished(view, target);
    }

    /** An untrusted certificate goes to onReceivedSslError; proceed() loads on without the check. */
    private void sslError(WebRequest request, int id, SSLException cause) {
        X509Certificate certificate;
        try {
            certificate = serverCertificate(request.getUrl());
        } catch (Exception e) {
            failed(request.getUrl().toExternalForm(), cause, id);
            return;
        }
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(certificate),
                request.getUrl().toExternalForm());
        client().onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void proceed() {
                main.post(() -> {
                    if (id == loadId.get()) {
                        browser().getOptions().setUseInsecureSSL(true);
                        fetch(request, id);
                    }
                });
            }

            @Override
            public void cancel() {
                loadId.compareAndSet(id, id + 1);
            }
        }, error);
    }

    private static X509Certificate serverCertificate(URL url) throws Exception {
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[] { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, null);
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        try (SSLSocket socket = (SSLSocket) trustAll.getSocketFactory().createSocket(url.getHost(), port)) {
            socket.startHandshake();
            return (X509Certificate) socket.getSession().getPeerCertificates()[0];
        }
    }

    /** A 401 goes to onReceivedHttpAuthRequest; proceed(user, password) asks again with them. */
    private void httpAuth(WebRequest request, WebResponse response, String challenge, int id) {
        Matcher realm = REALM.matcher(challenge);
        URL target = request.getUrl();
        String host = target.getHost();
        client().onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                main.post(() -> {
                    if (id == loadId.get()) {
                        ((DefaultCredentialsProvider) browser().getCredentialsProvider()).addCredentials(
                                username, password.toCharArray(), host, target.getPort(), null);
                        fetch(request, id);
                    }
                });
            }

            @Override
            public void cancel() {
                main.post(() -> commit(request, response, id));
            }
        }, host, realm.find() ? realm.group(1) : "");
    }

    private void runScript(String script) {
        Page page = window().getEnclosedPage();
        if (page instanceof HtmlPage && view.getSettings().getJavaScriptEnabled()) {
            ((HtmlPage) page).executeJavaScript(script);
            String shown = page.getUrl().toExternalForm();
            if (shown.startsWith("http")) {
                cookiesOut(shown);
            }
        }
    }

    /** The page of file:///android_asset/NAME is the app's asset NAME. */
    private WebResponse asset(WebRequest request) throws IOException {
        String name = request.getUrl().getPath().substring("/android_asset/".length());
        try (InputStream in = view.getContext().getAssets().open(name)) {
            String type = URLConnection.guessContentTypeFromName(name);
            return response(request, in.readAllBytes(), type == null ? "text/html" : type);
        } catch (IOException e) {
            throw new FileNotFoundException(name);
        }
    }

    private static WebResponse response(WebRequest request, byte[] body, String type) {
        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new NameValuePair("Content-Type", type));
        return new WebResponse(new WebResponseData(body, 200, "OK", headers), request, 0);
    }

    /** CookieManager's cookies for the URL replace HtmlUnit's of the URL. */
    private void cookiesIn(String target) {
        try {
            URL at = new URL(target);
            android.webkit.CookieManager manager = android.webkit.CookieManager.getInstance();
            org.htmlunit.CookieManager jar = browser().getCookieManager();
            for (Cookie cookie : browser().getCookies(at)) {
                jar.removeCookie(cookie);
            }
            Set<String> names = new HashSet<>();
            String cookies = manager.getCookie(target);
            for (String pair : cookies == null ? new String[0] : cookies.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    names.add(pair.substring(0, eq).trim());
                    jar.addCookie(new Cookie(at.getHost(), pair.substring(0, eq).trim(),
                            pair.substring(eq + 1).trim(), "/", null, false));
                }
            }
            synced.put(at.getHost(), names);
        } catch (IOException e) {
            // not a URL with a host: no cookies
        }
    }

    /** HtmlUnit's cookies of the URL's host become CookieManager's; those it dropped since expire there. */
    private void cookiesOut(String target) {
        try {
            String host = new URL(target).getHost();
            android.webkit.CookieManager manager = android.webkit.CookieManager.getInstance();
            Set<String> kept = new HashSet<>();
            browser().getCookieManager().clearExpired(new Date());
            for (Cookie cookie : browser().getCookieManager().getCookies()) {
                String domain = cookie.getDomain().startsWith(".") ? cookie.getDomain().substring(1) : cookie.getDomain();
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    manager.setCookie(target, cookie.getName() + "=" + cookie.getValue());
                    kept.add(cookie.getName());
                }
            }
            Set<String> before = synced.put(host, kept);
            if (before != null && !kept.containsAll(before)) {
                // Robolectric's CookieManager ignores a cookie set already expired: take it out of its store.
                List<Object> store = ReflectionHelpers.getField(manager, "store");
                store.removeIf(cookie -> !kept.contains((String) ReflectionHelpers.callInstanceMethod(cookie, "getName"))
                        && before.contains((String) ReflectionHelpers.callInstanceMethod(cookie, "getName"))
                        && (Boolean) ReflectionHelpers.callInstanceMethod(cookie, "isSameHost",
                                ReflectionHelpers.ClassParameter.from(String.class, host)));
            }
        } catch (IOException e) {
            // not a URL with a host: no cookies
        }
    }

    /** Puts each object of addJavascriptInterface on the window as window.&lt;name&gt;. */
    private void expose(WebWindow window) {
        if (jsObjects.isEmpty() || !(window.getScriptableObject() instanceof ScriptableObject)) {
            return;
        }
        ScriptableObject global = window.getScriptableObject();
        VarScope scope = global.getParentScope();
        for (Map.Entry<String, Object> entry : jsObjects.entrySet()) {
            Object target = entry.getValue();
            NativeObject object = new NativeObject();
            object.setPrototype(ScriptableObject.getObjectPrototype(scope));
            for (Method method : target.getClass().getMethods()) {
                if (method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String name = method.getName();
                SerializableCallable call = (cx, callScope, thisObj, args) -> invoke(target, name, args, callScope);
                ScriptableObject.putProperty(object, name,
                        new LambdaFunction(scope, name, method.getParameterCount(), call));
            }
            ScriptableObject.putProperty(global, entry.getKey(), object);
        }
    }

    private static Object invoke(Object target, String name, Object[] args, VarScope scope) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = Context.jsToJava(args[i], method.getParameterTypes()[i]);
                }
                // as on the platform, the method runs on the bridge's own thread while the page waits
                FutureTask<Object> bridge = new FutureTask<>(() -> {
                    method.setAccessible(true);
                    return method.invoke(target, values);
                });
                new Thread(bridge, "JavaBridge").start();
                try {
                    Object result = bridge.get();
                    return result == null ? Undefined.instance : Context.javaToJS(result, scope);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
                    throw new IllegalStateException("Java exception was raised during method invocation", cause);
                }
            }
        }
        throw Context.reportRuntimeError("Method not found: " + name);
    }

    /** HtmlUnit with the page's own navigations handed to this WebView. */
    private final class Browser extends WebClient {

        Browser() {
            super(BrowserVersion.CHROME);
            getOptions().setUseInsecureSSL(false);
            getOptions().setThrowExceptionOnFailingStatusCode(false);
            getOptions().setThrowExceptionOnScriptError(false);
            getOptions().setPrintContentOnFailingStatusCode(false);
            getOptions().setCssEnabled(false);
            setRefreshHandler((page, to, seconds) -> navigate(new WebRequest(to), true));
            addWebWindowListener(new WebWindowListener() {
                @Override
                public void webWindowOpened(WebWindowEvent event) {
                }

                @Override
                public void webWindowContentChanged(WebWindowEvent event) {
                }

                @Override
                public void webWindowClosed(WebWindowEvent event) {
                    WebChromeClient chrome = getWebChromeClient();
                    if (event.getWebWindow() == top && chrome != null) {
                        main.post(() -> chrome.onCloseWindow(view));
                    }
                }
            });
        }

        /** A page's new window object gets the interfaces before the page's scripts run. */
        @Override
        public void initialize(WebWindow window, Page page) {
            super.initialize(window, page);
            if (page instanceof HtmlPage) {
                expose(window);
            }
        }

        @Override
        public void download(WebWindow requestingWindow, String target, WebRequest request, boolean checkHash,
                String forceAttachmentWithFilename, String description) {
            WebWindow into = "_top".equals(target) ? requestingWindow.getTopWindow()
                    : target == null || target.isEmpty() || "_self".equals(target) ? requestingWindow : null;
            Page page = requestingWindow.getEnclosedPage();
            boolean hashJump = checkHash && page != null && request.getHttpMethod() == HttpMethod.GET
                    && UrlUtils.sameFile(request.getUrl(), page.getUrl()) && request.getUrl().getRef() != null;
            if (hashJump || !(into == top || "_blank".equals(target))) {
                super.download(requestingWindow, target, request, checkHash, forceAttachmentWithFilename, description);
                return;
            }
            navigate(request, true);
        }
    }
}

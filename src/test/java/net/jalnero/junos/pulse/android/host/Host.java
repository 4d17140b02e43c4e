package net.jalnero.junos.pulse.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.ui.EulaActivity;
import net.jalnero.junos.pulse.android.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import stubs.server.GatewayServer;
import stubs.server.ManagementServer;

/**
 * The host's part of the start, for Robolectric: starts the launcher intent, follows each activity
 * the app starts, creates each service it starts or binds, runs the stand-in servers of stubs/ on
 * loopback with the app's settings pointed at them, and prints and draws each screen it shows.
 */
public final class Host {
    private static final String[] BOUND_SERVICES = {
        "net.jalnero.junos.pulse.android.service.RemoteService",
        "net.jalnero.junos.pulse.android.hc.HCService",
        "net.jalnero.junos.pulse.android.vpnservice.VpnServiceIcs",
    };
    /** SignInActivity's request code of the platform's VPN prompt. */
    private static final int VPN_PROMPT = 47802;

    public final Application app = RuntimeEnvironment.getApplication();
    public final ManagementServer management = new ManagementServer();
    public final GatewayServer gateway = new GatewayServer();
    /** Intents for other apps' screens, in the order they were started. */
    public final List<Intent> otherApps = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int startId;

    /** Starts the stand-in servers, points the app's settings at them and makes the services bindable. */
    public Host() throws Exception {
        management.start();
        gateway.start();
        management.setGatewayUrl(gateway.getSignInUrl());
        PreferenceStore.init(app);
        PreferenceStore.setIpAddress(management.getUrl());
        PreferenceStore.setAutoRegistrationUrl(management.getUrl() + "/autoregister");
        ShadowApplication shadowApp = shadowOf(app);
        for (String name : BOUND_SERVICES) {
            Intent intent = new Intent().setClassName(app, name);
            Service service = service(name, intent);
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, name), service.onBind(intent));
        }
    }

    /** Makes the JVM trust the gateway's self-signed certificate (WebView and HttpsURLConnection). */
    public void trustGateway() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("gateway", gateway.getCertificate());
        try (FileOutputStream out = new FileOutputStream("target/gateway-trust.p12")) {
            store.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", "target/gateway-trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() {
        for (ActivityController<? extends Activity> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        for (Service service : services.values()) {
            service.onDestroy();
        }
        gateway.stop();
        management.stop();
    }

    /** The launcher intent of the manifest. */
    public Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return show(launcher);
    }

    /** Starts the app from the launcher, accepts the EULA where it is still pending, and returns home. */
    public HomeActivity launchHome() throws Exception {
        launch();
        if (PreferenceStore.isEulaPending()) {
            waitForScreen(EulaActivity.class, Duration.ofSeconds(10)).findViewById(R.id.eula_accept_btn).performClick();
        }
        return (HomeActivity) waitForScreen(HomeActivity.class, Duration.ofSeconds(10));
    }

    /** Creates the activity of the intent and brings it to the screen. */
    public Activity show(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller);
            follow();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Brings the screen of a tab screen's tab with the given tag to the front. */
    public Activity tab(Activity tabs, String tag) {
        RealTabHost tabHost = Shadow.extract(((TabActivity) tabs).getTabHost());
        return show(shadowOf(tabHost.getSpecByTag(tag)).getContentAsIntent());
    }

    /** Types the text into the screen's text field. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Brings a lower screen back to the front, as the platform does when the screens above it finish. */
    public void resume(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
        follow();
    }

    /** Runs the main looper for the given time, then hands on what the app started meanwhile. */
    public void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        follow();
    }

    /** Waits up to the given time (real threads of the app run meanwhile) until the top screen changes. */
    public Activity waitForScreen(Class<? extends Activity> cls, Duration max) throws Exception {
        idle(Duration.ofMillis(100));
        try {
            waitUntil(() -> cls.isInstance(top()), max);
        } catch (AssertionError e) {
            throw new AssertionError("no " + cls.getSimpleName() + " on screen, top is " + top());
        }
        return top();
    }

    /** Waits up to 15 s until the sign-in screen starts the platform's VPN prompt; returns the prompt. */
    public ShadowActivity.IntentForResult waitForVpnPrompt(Activity signIn) throws Exception {
        ShadowActivity.IntentForResult[] prompt = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (prompt[0] = shadowOf(signIn).getNextStartedActivityForResult()) != null
            && prompt[0].requestCode == VPN_PROMPT, Duration.ofSeconds(15));
        return prompt[0];
    }

    /** The user types the password into the gateway's sign-in page and sends its form frmLogin. */
    public static void typePassword(WebView page, String password) {
        page.loadUrl("javascript:document.getElementsByName('password')[0].value='" + password
            + "';document.getElementsByName('frmLogin')[0].submit();");
    }

    /** A state of the app that a test waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to 20 s (real threads of the app run meanwhile) until the condition holds. */
    public void waitUntil(Condition condition) throws Exception {
        waitUntil(condition, Duration.ofSeconds(20));
    }

    /** Waits up to the given time (real threads of the app run meanwhile) until the condition holds. */
    public void waitUntil(Condition condition, Duration max) throws Exception {
        long end = System.currentTimeMillis() + max.toMillis();
        while (!condition.holds()) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("timed out");
            }
            idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The newest activity not yet finished. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        return (T) services.get(cls.getName());
    }

    private Service service(String name, Intent intent) {
        Service service = services.get(name);
        if (service == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                service = Robolectric.buildService(cls, intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
        }
        return service;
    }

    /** Hands each started service its command and each started activity its screen. */
    private void follow() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent started;
        while ((started = shadowApp.getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            service(name, started).onStartCommand(started, 0, ++startId);
        }
        while ((started = shadowApp.getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                show(started);
            } else {
                otherApps.add(started);
            }
        }
    }

    /** Prints the screen's visible texts and writes it to target/screens/NAME.png. */
    public String screen(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")" + texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof WebView) {
            texts.append("\n  ").append(Shadow.<HtmlUnitWebView>extract(view).text());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

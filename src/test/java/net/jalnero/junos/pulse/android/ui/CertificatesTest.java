package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Date;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.ConnectionManager;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.host.Host;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Client certificates: picking the files, signing in with them, the untrusted-gateway dialog, the certificate screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificatesTest {
    private Host host;
    private JunosApplication app;
    private File cert;
    private File key;

    @Before
    public void startServers() throws Exception {
        host = new Host();
        app = (JunosApplication) host.app;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the user's certificate and PKCS#8 key, kept on the device's storage
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name subject = new X500Name("CN=phone-user");
        byte[] der = new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, new Date(),
            new Date(System.currentTimeMillis() + 86400000L), subject, pair.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        cert = new File(storage, "client.crt");
        key = new File(storage, "client.key");
        Files.write(cert.toPath(), der);
        Files.write(key.toPath(), pair.getPrivate().getEncoded());
    }

    @After
    public void stopServers() {
        System.clearProperty("javax.net.ssl.trustStore");
        host.stop();
    }

    /** Presses the button, picks the named file in the file browser and hands the result back. */
    private void pick(Activity screen, int button, String name) throws Exception {
        screen.findViewById(button).performClick();
        PickFileActivity picker = (PickFileActivity) host.waitForScreen(PickFileActivity.class, Duration.ofSeconds(2));
        int row = 0;
        while (!picker.currentFiles[row].getName().equals(name)) {
            row++;
        }
        picker.getListView().performItemClick(null, row, row);
        ShadowActivity shadow = Shadows.shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent,
            Activity.RESULT_OK, shadow.getResultIntent());
    }

    @Test
    public void pickCertificateAndKeyForAProfile() throws Exception {
        Activity vpn = host.show(new Intent(host.app, VPNActivity.class));
        vpn.findViewById(R.id.vpn_connections).performClick();
        Activity create = host.waitForScreen(CreateProfileActivity.class, Duration.ofSeconds(2));
        Host.type(create, R.id.name, "office");
        Host.type(create, R.id.url, host.gateway.getSignInUrl());
        Host.type(create, R.id.username, "user");
        ((CheckBox) create.findViewById(R.id.useCert)).setChecked(true);
        pick(create, R.id.pickFile1, "client.crt");
        pick(create, R.id.pickFile2, "client.key");
        assertEquals(cert.getPath(), ((EditText) create.findViewById(R.id.certificate_path)).getText().toString());
        create.findViewById(R.id.save_button).performClick();
        ProfileRecord saved = app.getProfiles().get(0);
        assertEquals(cert.getPath(), saved.getCertPath());
        assertEquals(key.getPath(), saved.getKeyPath());
    }

    @Test
    public void signInWithTheClientCertificate() throws Exception {
        host.trustGateway();
        host.gateway.setCertificateSignIn(true);
        new ConnectionManager(app).addConnection("office", host.gateway.getSignInUrl(), "user", null, null,
            cert.getPath(), key.getPath(), "00000000-0000-4000-8000-00000000000b");
        Activity vpn = host.show(new Intent(host.app, VPNActivity.class));
        vpn.findViewById(R.id.connect).performClick();
        SignInActivity signIn = (SignInActivity) host.waitForScreen(SignInActivity.class, Duration.ofSeconds(2));
        host.waitUntil(() -> app.getConnectionState().isConnected());
        assertTrue(host.gateway.getRequests().contains("GET /dana-na/auth/url_default/login.cgi"));
        assertTrue(app.getConnectionState().isConnected());
        assertNotNull(app.getKeyManagers());
    }

    /** Opens sign-in to the untrusted gateway and waits for the SSL error dialog. */
    private Dialog sslDialog() throws Exception {
        new ConnectionManager(app).addConnection("office", host.gateway.getSignInUrl(), "user", "Users", null,
            null, null, "00000000-0000-4000-8000-00000000000c");
        host.show(new Intent(host.app, VPNActivity.class)).findViewById(R.id.connect).performClick();
        host.waitForScreen(SignInActivity.class, Duration.ofSeconds(2));
        host.waitUntil(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().findViewById(R.id.proceedButton) != null, Duration.ofSeconds(5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void untrustedGatewayCancelStopsTheSignIn() throws Exception {
        Dialog dialog = sslDialog();
        // view: the certificate's details
        dialog.findViewById(R.id.certificateButton).performClick();
        host.idle(Duration.ofMillis(100));
        String details = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(details, details.contains("127.0.0.1"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // cancel: sign-in ends without the page
        Activity signIn = host.top();
        dialog.findViewById(R.id.cancelButton).performClick();
        host.idle(Duration.ofMillis(300));
        assertFalse(dialog.isShowing());
        assertTrue(signIn.isFinishing());
        assertTrue(host.gateway.getRequests().isEmpty());
    }

    @Test
    public void untrustedGatewayProceedSignsInThenSessionShowsTheCertificate() throws Exception {
        Dialog dialog = sslDialog();
        SignInActivity signIn = (SignInActivity) host.top();
        dialog.findViewById(R.id.proceedButton).performClick();
        host.waitUntil(() -> !host.gateway.getRequests().isEmpty(), Duration.ofSeconds(5));
        host.idle(Duration.ofMillis(500));
        Host.typePassword(signIn.webView, "password");
        // the gateway took the password; the session layer (on its own thread) then refuses the
        // untrusted certificate (code 3) before it sends a request, and shows it; Done closes sign-in
        host.waitUntil(() -> host.gateway.getRequests().contains("POST /dana-na/auth/url_default/login.cgi"));
        host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Stand-in gateway"));
        assertFalse(host.gateway.getRequests().contains("GET /"));
        assertNull(app.getSession());
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(Duration.ofMillis(100));
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void certificateScreensOpenByTheirIntentsAndReturnTheirResults() throws Exception {
        // certificate and key paths: browse replaces the certificate, Done returns both
        Activity paths = host.show(new Intent(host.app, CertificateActivity.class)
            .putExtra("auth_cert_path", "/old.crt").putExtra("auth_key_path", key.getPath()));
        pick(paths, R.id.right_button, "client.crt");
        paths.findViewById(R.id.done_button).performClick();
        Intent result = Shadows.shadowOf(paths).getResultIntent();
        assertEquals(cert.getPath(), result.getStringExtra("auth_cert_path"));
        assertEquals(key.getPath(), result.getStringExtra("auth_key_path"));

        // install: browse, then the platform's installer; its OK closes the screen
        Activity install = host.show(new Intent(host.app, InstallCertificateActivity.class));
        pick(install, R.id.browse_btn, "client.crt");
        install.findViewById(R.id.install_btn).performClick();
        ShadowActivity.IntentForResult installer = Shadows.shadowOf(install).getNextStartedActivityForResult();
        assertEquals(cert.length(), installer.intent.getByteArrayExtra("CERT").length);
        Shadows.shadowOf(install).receiveResult(installer.intent, Activity.RESULT_OK, null);
        assertTrue(install.isFinishing());
        install = host.show(new Intent(host.app, InstallCertificateActivity.class));
        install.findViewById(R.id.cancel_btn).performClick();
        assertTrue(install.isFinishing());

        // system certificate: confirm returns the alias and URL it was given
        Activity select = host.show(new Intent(host.app, SelectCertificateActivity.class)
            .putExtra("url", host.gateway.getSignInUrl()).putExtra("alias", "junos"));
        select.findViewById(R.id.confirm_button).performClick();
        result = Shadows.shadowOf(select).getResultIntent();
        assertEquals(1, result.getIntExtra("responseCode", 0));
        assertEquals("junos", result.getStringExtra("alias"));
        assertEquals(host.gateway.getSignInUrl(), result.getStringExtra("url"));

        // key store popup: shows its message, returns the alias the key chain picks; no alias, no popup
        KeyStorePopupActivity popup = (KeyStorePopupActivity) host.show(new Intent(host.app, KeyStorePopupActivity.class)
            .putExtra("aliasNameAIDL", "junos").putExtra(KeyStorePopupActivity.EXTRA_MESSAGE, "Choose a certificate"));
        assertEquals("Choose a certificate", ((TextView) popup.findViewById(R.id.message)).getText().toString());
        popup.alias("junos");
        assertEquals("junos", Shadows.shadowOf(popup).getResultIntent().getStringExtra("aliasSelected"));
        assertTrue(host.show(new Intent(host.app, KeyStorePopupActivity.class)).isFinishing());
    }
}

package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;
import net.jalnero.junos.pulse.android.scan.ScanManager;
import net.jalnero.junos.pulse.android.scan.ScanStarter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The antivirus jobs from the Security tab, on a device activated by the test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AntiVirusTest {
    private static final byte[] EICAR =
        "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*".getBytes();
    private Host host;

    @Before
    public void activate() throws Exception {
        host = new Host();
        PreferenceStore.setEulaAccepted(true);
        PreferenceStore.setStoredRegistrationId("reg-1");
        PreferenceStore.setApplicationEnabled(true);
        PreferenceStore.setVirusguardVisible(true);
        PreferenceStore.setVirusguardEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void fullScanWithArchivesOffShowsProgressThenTheDetectionItsDetailsAndDeletesIt() throws Exception {
        File infected = storageFile("dl/eicar.com", EICAR);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("eicar.com"));
            out.write(EICAR);
        }
        storageFile("dl/eicar.zip", zip.toByteArray());
        PreferenceStore.setScanArchive(false);
        Activity detections = detections();
        ScanProgress progress = scan(detections, R.id.radio2);
        assertTrue(host.screen(progress, "av-progress-done").contains("Threats found: 1"));
        progress.findViewById(R.id.done_button).performClick();
        detections = host.tab(host.waitForScreen(AntiVirusActivity.class, Duration.ofSeconds(2)), "detections");
        View row = row(detections, 0);
        assertTrue(host.screen(detections, "av-detections").contains("EICAR-Test-File"));

        row.findViewById(R.id.removeIcon).performClick();
        row.findViewById(R.id.action_overview).performClick();
        Activity detail = host.waitForScreen(DetectionDetailActivity.class, Duration.ofSeconds(2));
        String shown = host.screen(detail, "av-detail");
        assertTrue(shown.contains(infected.getPath()) && shown.contains("EICAR-Test-File"));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_allow).getVisibility());
        detail.finish();

        row.findViewById(R.id.action_delete).performClick();
        assertFalse(infected.exists());
        assertEquals(0, ThreatStore.getVirusCount(host.app));
        assertEquals(0, ((ListActivity) detections).getListAdapter().getCount());
    }

    @Test
    public void definitionsUpdateBringsASignatureTheNextScanFindsThenUpdatesAgain() throws Exception {
        storageFile("stand-in.bin", "STAND-IN-SERVER-TEST-SIGNATURE-FILE!".getBytes());
        Activity security = security();
        security.findViewById(R.id.appUpdateFrame).performClick();
        Activity update = host.waitForScreen(UpdateActivity.class, Duration.ofSeconds(2));
        Button button = update.findViewById(R.id.update_button);
        button.performClick();
        host.waitUntil(() -> host.management.count("updateProfile") == 1
            && button.getText().toString().equals(update.getString(R.string.update_title)));
        host.screen(update, "av-definitions-updated");
        button.performClick();
        host.waitUntil(() -> host.management.count("updateProfile") == 2 && !ScanStarter.isRunning());
        update.finish();

        ScanProgress progress = scan(detections(), R.id.radio2);
        assertTrue(host.screen(progress, "av-scan-new-signature").contains("Threats found: 1"));
        assertEquals("Stand-In-Server-Test", ThreatStore.getMatchingFiles(host.app).get(0).getSignature());
    }

    @Test
    public void suspiciousAppAllowedMovesToTheAllowList() throws Exception {
        ScanStarter.startTask(host.app, null);
        host.waitUntil(() -> !ScanStarter.isRunning());
        PackageInfo adware = new PackageInfo();
        adware.packageName = "com.example.testadware";
        shadowOf(host.app.getPackageManager()).installPackage(adware);

        Activity detections = detections();
        scan(detections, R.id.radio0).findViewById(R.id.done_button).performClick();
        Activity av = host.waitForScreen(AntiVirusActivity.class, Duration.ofSeconds(2));
        detections = host.tab(av, "detections");
        View row = row(detections, 0);
        row.findViewById(R.id.removeIcon).performClick();
        row.findViewById(R.id.action_clear).performClick();
        Activity popup = host.waitForScreen(DetectionsAllowPopupActivity.class, Duration.ofSeconds(2));
        popup.findViewById(R.id.detections_allow_ok).performClick();
        shadowOf(detections).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(),
            shadowOf(popup).getResultIntent());
        host.idle(Duration.ofMillis(100));

        assertTrue(ThreatStore.isAllowedApplication(host.app, "com.example.testadware"));
        Activity whitelist = host.tab(av, "whitelist");
        assertEquals(1, ((ListActivity) whitelist).getListAdapter().getCount());
        assertTrue(host.screen(whitelist, "av-whitelist").contains("com.example.testadware"));
    }

    @Test
    public void scanSettingReachesTheService() throws Exception {
        Activity settings = host.show(new Intent(host.app, SecuritySettingsActivity.class));
        Spinner inactivity = settings.findViewById(R.id.scanAfterInactiveFor);
        int updatePeriod = PreferenceStore.getAutoUpdatePeriod();
        int position = java.util.Arrays.asList(0, 1, 4, 12, 24, 48, 168, 336, 672).indexOf(updatePeriod);
        inactivity.setSelection(position);
        host.idle(Duration.ofMillis(100));
        assertEquals(updatePeriod, PreferenceStore.getScanPeriod());
    }

    @Test
    public void appUpdateCheckReportsANewerVersion() throws Exception {
        host.management.setAppVersion("99.0");
        Activity update = host.show(new Intent(host.app, UpdateActivity.class));
        update.findViewById(R.id.install_button).performClick();
        host.waitUntil(() -> host.screen(update, "av-app-update").contains(update.getString(R.string.app_status_out_of_date)));
        // the download goes to the installer, another app, through a content URI it is allowed to read
        host.waitUntil(() -> !host.otherApps.isEmpty());
        Intent install = host.otherApps.get(0);
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream apk = host.app.getContentResolver().openInputStream(install.getData())) {
            assertEquals(new File(host.app.getFilesDir(), "AppUpdate.apk").length(), apk.readAllBytes().length);
        }
    }

    @Test
    public void storageScanWithoutStorageGivesItsError() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity dialog = open(detections().findViewById(R.id.detections_scan_start), ScanDialogActivity.class);
        dialog.findViewById(R.id.radio2).performClick();
        dialog.findViewById(R.id.scan_ok).performClick();
        assertEquals(dialog.getString(R.string.no_card), ShadowToast.getTextOfLatestToast());
        host.waitUntil(() -> !ScanManager.isScanning());
    }


    private File storageFile(String name, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private Activity security() throws Exception {
        host.launch();
        Activity home = host.waitForScreen(HomeActivity.class, Duration.ofSeconds(5));
        return host.tab(home, "security");
    }

    private Activity detections() throws Exception {
        Activity security = security();
        return host.tab(open(security.findViewById(R.id.antivirus_item), AntiVirusActivity.class), "detections");
    }

    private Activity open(View button, Class<? extends Activity> screen) throws Exception {
        button.performClick();
        return host.waitForScreen(screen, Duration.ofSeconds(2));
    }

    private static View row(Activity list, int index) {
        ListView view = ((ListActivity) list).getListView();
        view.measure(0, 0);
        view.layout(0, 0, 480, 800);
        return view.getChildAt(index);
    }

    /** Runs the scan chosen in the scan dialog (radio0 quick, radio2 storage) to its results. */
    private ScanProgress scan(Activity detections, int choice) throws Exception {
        Activity dialog = open(detections.findViewById(R.id.detections_scan_start), ScanDialogActivity.class);
        dialog.findViewById(choice).performClick();
        ScanProgress progress;
        // the scan waits for the detection store while the test holds it, so its progress shows
        synchronized (ThreatStore.class) {
            if (choice == R.id.radio2) {
                dialog.findViewById(R.id.scan_ok).performClick();
                Activity warning = host.waitForScreen(ScanDialogWarningActivity.class, Duration.ofSeconds(2));
                warning.findViewById(R.id.scan_start).performClick();
            } else {
                dialog.findViewById(R.id.scan_ok).performClick();
            }
            progress = (ScanProgress) host.waitForScreen(ScanProgress.class, Duration.ofSeconds(2));
            assertTrue(host.screen(progress, "av-progress").contains(progress.getString(R.string.status_scanning)));
        }
        host.waitUntil(() -> progress.findViewById(R.id.done_button).getTag() != null);
        return progress;
    }
}

/*
 * Fills a support-information screen with values from PreferenceStore, DeviceReport, Build and app
 * resources. It hides each row whose value is empty or whose feature is turned off. onCreate sets
 * the layout and calls PreferenceStore.init before populateViews reads any stored value, then
 * sizes and wires two action buttons. One button writes the known log files and a fresh logcat
 * dump into an external-storage directory, then hands every file found there to an email chooser.
 * The email body comes from buildSupportInfoText, which largely repeats the show/hide rules of
 * populateViews as text lines, so a change to one screen row usually needs a matching change in
 * the text.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.mdm.eas.EasManager;
import net.jalnero.junos.pulse.android.mdm.eas.EasProfile;
import net.jalnero.junos.pulse.android.mdm.restrictions.DeviceRestrictions;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Activity to show Support Information screen.
 *
 */
public class SupportInfoActivity extends Activity
{
    /**
     * Populates the support information for viewing
     */
    private void populateViews()
    {
        // The header text comes from the same string resource that heads the email summary built
        // in buildSupportInfoText, so the screen and the mail stay titled alike.
        TextView headerView = (TextView) findViewById(R.id.header_label);
        headerView.setText(R.string.support_screen_header);

        // populate device id
        String did = PreferenceStore.getStoredDid();
        // TextUtils.isEmpty treats null and "" alike, so a device id that was never stored hides
        // the whole row instead of showing a blank label. Most optional fields below follow this
        // same pattern.
        if (TextUtils.isEmpty(did))
        {
            findViewById(R.id.device_id_row).setVisibility(View.GONE);
        }
        else
        {
            TextView didLabel = (TextView) findViewById(R.id.device_id_label);
            didLabel.setText(did);
        }

        // Unlike the other identifiers, the IMEI is read live through DeviceReport with this
        // activity as context rather than taken from PreferenceStore.
        String imei = DeviceReport.getImei(this);
        if (TextUtils.isEmpty(imei))
        {
            findViewById(R.id.imei_row).setVisibility(View.GONE);
        }
        else
        {
            TextView imeiLabel = (TextView) findViewById(R.id.imei_label);
            imeiLabel.setText(imei);
        }

        String msisdn = PreferenceStore.getStoredMsisdn();
        if (TextUtils.isEmpty(msisdn))
        {
            findViewById(R.id.mobile_number_row).setVisibility(View.GONE);
        }
        else
        {
            TextView msisdnLabel = (TextView) findViewById(R.id.mobile_number_label);
            msisdnLabel.setText(msisdn);
        }

        // The device label is a string resource, not a stored preference, so whether this row
        // shows is fixed by the packaged resources rather than by runtime state.
        String label = getString(R.string.device_label);
        if (TextUtils.isEmpty(label))
        {
            findViewById(R.id.label_row).setVisibility(View.GONE);
        }
        else
        {
            TextView deviceLabel = (TextView) findViewById(R.id.device_label);
            deviceLabel.setText(label);
        }

        View verView = findViewById(R.id.client_version_row);
        // Only the row's visibility depends on this resource flag; its text is set further down
        // whatever the flag says, so a hidden row still holds the version string.
        if (!getResources().getBoolean(R.bool.show_client_version))
        {
            verView.setVisibility(View.GONE);
        }

        View virusDbRow = findViewById(R.id.virus_definitions_row);
        String virusDefinitions = PreferenceStore.getMalwareDbVersion();
        // The malware database row needs both conditions: the application must be enabled and a
        // version must be stored. If either fails, the row is hidden. The signature-capacity and
        // engine rows below use the same two-part test.
        if (!PreferenceStore.isApplicationEnabled() ||
            TextUtils.isEmpty(virusDefinitions))
        {
            virusDbRow.setVisibility(View.GONE);
        }
        else
        {
            TextView virusDbVersion = (TextView) findViewById(R.id.virus_definitions);
            virusDbVersion.setText(virusDefinitions);
        }

        View vgDbRow = findViewById(R.id.vg_definitions_row);
        String vgDbVersion = PreferenceStore.getVgDbVersion();
        if (!PreferenceStore.isApplicationEnabled() ||
            TextUtils.isEmpty(vgDbVersion))
        {
            vgDbRow.setVisibility(View.GONE);
        }
        else
        {
            TextView vgDbVersionView = (TextView) findViewById(R.id.vg_definitions);
            vgDbVersionView.setText(vgDbVersion);
        }

        String prohibitedDbVersion = PreferenceStore.getProhibitedDbVersion();
        // This row is gated on the prohibited-scan setting from DeviceReport instead of on
        // isApplicationEnabled. The condition is written in its positive form, so the branch that
        // shows the row comes first here.
        if (!DeviceReport.isProhibitedScanDisabled(this) &&
            !TextUtils.isEmpty(prohibitedDbVersion))
        {
            TextView jdDb = (TextView) findViewById(R.id.jd_definitions);
            jdDb.setText(prohibitedDbVersion);
        }
        else
        {
            findViewById(R.id.jd_definitions_row).setVisibility(View.GONE);
        }

        View aveSigRow = findViewById(R.id.ave_signatures_row);
        String aveSigCapacity = PreferenceStore.getAvSigCapacity();
        if (!PreferenceStore.isApplicationEnabled() || TextUtils.isEmpty(aveSigCapacity))
        {
            aveSigRow.setVisibility(View.GONE);
        }
        else
        {
            TextView aveSigCapacityView = (TextView) findViewById(R.id.ave_signatures);
            aveSigCapacityView.setText(aveSigCapacity);
        }

        View vgEngineRow = findViewById(R.id.vg_engine_row);
        String vgEngineVersion = PreferenceStore.getAvEngineVersion();
        if (!PreferenceStore.isApplicationEnabled() ||
            TextUtils.isEmpty(vgEngineVersion))
        {
            vgEngineRow.setVisibility(View.GONE);
        }
        else
        {
            TextView vgEngineVersionView = (TextView) findViewById(R.id.vg_engine);
            vgEngineVersionView.setText(vgEngineVersion);
        }

        String licenseId = PreferenceStore.getLicenseKey();
        if (TextUtils.isEmpty(licenseId))
        {
            findViewById(R.id.license_id_row).setVisibility(View.GONE);
        }
        else
        {
            TextView licenseIdView = (TextView) findViewById(R.id.license_id_label);
            licenseIdView.setText(licenseId);
        }

        // One resource flag controls both the server row and the info map row. When it is false,
        // both rows are hidden and the stored key read here is not shown.
        boolean infomapVisible = getResources().getBoolean(R.bool.show_server_url);
        String infomapKey = PreferenceStore.getInfomapKey();
        if (infomapVisible)
        {
            TextView serverRow = (TextView) findViewById(R.id.server_label);
            try
            {
                // The stored address is parsed as a URL so that only its host part is displayed. A
                // value with a scheme, host and path shows just the host.
                URL url = new URL(PreferenceStore.getIpAddress());
                serverRow.setText(url.getHost());
            }
            catch (MalformedURLException e)
            {
                // A value that java.net.URL cannot parse, such as a bare host with no scheme,
                // throws MalformedURLException and is shown exactly as stored.
                serverRow.setText(PreferenceStore.getIpAddress());
            }

            // The info map key row is only considered while server information is shown. An empty
            // key hides just this row and leaves the server row visible.
            if (!TextUtils.isEmpty(infomapKey))
            {
                TextView infomapKeyView = (TextView) findViewById(R.id.info_map_label);
                infomapKeyView.setText(infomapKey);
            }
            else
            {
                findViewById(R.id.info_map_row).setVisibility(View.GONE);
            }
        }
        else
        {
            findViewById(R.id.server_row).setVisibility(View.GONE);
            findViewById(R.id.info_map_row).setVisibility(View.GONE);

        }

        String clientVersion =  getString(R.string.client_version);
        TextView clientVersionView = (TextView) findViewById(R.id.client_version);
        clientVersionView.setText(clientVersion);

        // Joins the stored OS version and Build.DISPLAY with a single space. For example, "4.0.4"
        // and "IMM76D" give "4.0.4 IMM76D".
        String osVersionText = new StringBuilder().append(PreferenceStore.getOsVersion()).append(" ").append(
                                                          Build.DISPLAY).toString();
        TextView osVersionView = (TextView) findViewById(R.id.os_version_label);
        osVersionView.setText(osVersionText);

        TextView modelView = (TextView) findViewById(R.id.device_model);
        modelView.setText(PreferenceStore.getModel());

        TextView manufacturerView = (TextView) findViewById(R.id.device_manufacturer);
        manufacturerView.setText(PreferenceStore.getBrand());

        TextView buildIdView = (TextView) findViewById(R.id.build_id);
        buildIdView.setText(Build.ID);

        // Only the hardware row can hide; the board value set just after it is written
        // unconditionally, even when Build.BOARD is empty.
        String hardwareId = Build.HARDWARE;
        if (TextUtils.isEmpty(hardwareId))
        {
            findViewById(R.id.hardware_id_row).setVisibility(View.GONE);
        }
        else
        {
            TextView hardwareIdView = (TextView) findViewById(R.id.hardware_id);
            hardwareIdView.setText(Build.HARDWARE);
        }

        TextView socView = (TextView) findViewById(R.id.soc_version);
        socView.setText(Build.BOARD);

        String mdmProfile = PreferenceStore.getMdmProfileName();
        // This is an early return. Without a stored MDM profile name, the profile version, the
        // restriction lines and the managed email row below are never touched and keep whatever
        // state the layout declares.
        if (TextUtils.isEmpty(mdmProfile))
        {
            findViewById(R.id.mdm_profile_row).setVisibility(View.GONE);
            return ;
        }

        TextView mdmProfileView = (TextView) findViewById(R.id.mdm_profile);
        mdmProfileView.setText(mdmProfile);

        // The profile version is an int turned into text with String.valueOf, so a stored 0
        // displays as "0" rather than hiding the row.
        int mdmProfileVer = PreferenceStore.getMdmProfileVersion();
        TextView mdmProfileVerView = (TextView) findViewById(R.id.mdm_profile_ver);
        mdmProfileVerView.setText(String.valueOf(mdmProfileVer));

        // check and update the restriction values
        DeviceRestrictions devRestriction = PreferenceStore.getDeviceRestrictions();
        View extraRestrictionRow = findViewById(R.id.mdm_extra_restriction_row);
        TextView wifiRestrictionView = (TextView) findViewById(R.id.wifi_restriction);
        TextView btRestrictionView = (TextView) findViewById(R.id.bt_restriction);
        // The wifi and Bluetooth lines depend only on DeviceReport.hasEnterprisePolicy with this
        // fixed code. buildSupportInfoText checks the same code, so the screen and the mail list
        // the same restrictions.
        if(DeviceReport.hasEnterprisePolicy(238))
        {
            if(!devRestriction.getWifiAllowed())
                wifiRestrictionView.setText(getString(R.string.restriction_wifi_disabled));

            if(!devRestriction.getBluetoothAllowed())
                btRestrictionView.setText(getString(R.string.restriction_bt_disabled));

            extraRestrictionRow.setVisibility(View.VISIBLE);
            btRestrictionView.setVisibility(View.VISIBLE);
            wifiRestrictionView.setVisibility(View.VISIBLE);
        } 

        TextView cameraRestrictionView = (TextView) findViewById(R.id.camera_restriction);
        // Either condition alone is enough to show the camera line. The extra restriction row is
        // made visible again here because the wifi/Bluetooth block above may not have run.
        if(Build.VERSION.SDK_INT >= 14 || DeviceReport.hasEnterprisePolicy(238))
        {
            if(!devRestriction.getCameraAllowed())
                cameraRestrictionView.setText(getString(R.string.restriction_camera_disabled));

            extraRestrictionRow.setVisibility(View.VISIBLE);
            cameraRestrictionView.setVisibility(View.VISIBLE);
        } 

        // check to see if we managed any EAS profiles. 
        EasManager eas = new EasManager(this);
        // Managed accounts are loaded through the static loadRecords under the key "managedEASes".
        // An empty list hides the managed-email row.
        List<EasProfile> easProfiles = EasManager.loadRecords("managedEASes");
        int easProfilesSize = easProfiles.size();
        if (easProfilesSize > 0)
        {
           // One line per managed account in the one view.
           StringBuilder mails = new StringBuilder();
           // A separator goes only before each entry after the first, so three profiles give
           // "a\nb\nc" with no trailing newline.
           for (int i=0; i < easProfilesSize; i++) {
               mails.append(i > 0 ? "\n" : "").append(easProfiles.get(i).getEmail());
            }
           TextView acctMail = (TextView) findViewById(R.id.emailAccountview);
           acctMail.setText(mails);
        } else 
        {
            findViewById(R.id.email_managed_row).setVisibility(View.GONE);
        }

    }

    /**
     * Button click listener to launch the logs export
     *
     */
    class OpenLogsListener implements View.OnClickListener
    {
        /**
         * Holds the activity that serves both as the intent's context and as the component that
         * starts the file exporter.
         */
        private Activity activity;

        OpenLogsListener(Activity activity)
        {
            this.activity = activity;
        }

        public void onClick(View v)
        {
            // This is an explicit intent with no extras, so FileExporterActivity opens with no
            // data passed from this screen.
            Intent i = new Intent(activity, FileExporterActivity.class);
            activity.startActivity(i);
        }
    }

    /**
     * Button click listener to launch the mail intent to export the logs.
     *
     */
    class RunSupportActionListener implements View.OnClickListener
    {
        /**
         * Holds the activity passed in at construction; the click itself goes through the
         * enclosing instance, since this is a non-static inner class.
         */
        private Activity activity;

        RunSupportActionListener(Activity activity)
        {
            this.activity = activity;
        }

        public void onClick(View v)
        {
            // Delegates to the enclosing activity's sendLogsByEmail, which does all the storage
            // checks and file gathering.
            sendLogsByEmail();
        }
    }

    /**
     * This method does the following:
     * 1. make sure that the external storage card is present
     * 2. force store the debug and ncsvc logs into the external storage card
     * 3. Create an mail intent to send the logs via email
     * 4. sets the support information into the email body
     *
     */
    private void sendLogsByEmail()
    {
        // Only the exact MEDIA_MOUNTED state passes. Read-only, removed or shared storage shows a
        // toast and returns before any log is written or any intent is built.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED))
        {
            Toast.makeText(this, getString(R.string.storage_card_not_found), Toast.LENGTH_LONG).show();
            return;
        }

        // Force store any old debug logs we might have
        DeviceReport.storeDebugLogs(this);

        // Store the ncsvc logs into storage card.
        DeviceReport.storeSystemLogs(this);

        // The log directory sits under the external storage root, named by a string resource. It
        // is created if missing so that logcat's -f path below has a parent. The two DeviceReport
        // store calls just above run first, so files they write exist before the checks below.
        File rootDirFile = new File(Environment.getExternalStorageDirectory(),
                                    getString(R.string.device_log_directory));
        if (!rootDirFile.exists())
            rootDirFile.mkdirs();

        // Each file name is fixed, and each file is attached only if it exists at this moment.
        // Missing files are skipped silently, and the order of the checks sets the attachment
        // order.
        File debugLogsFile = new File(rootDirFile, "debugLogs");
        File scanLogsFile = new File(rootDirFile, "scanlogs");
        File scanLogsFileOld = new File(rootDirFile, "scanlogs.old");
        File systemLogsFile = new File(rootDirFile, "ncsvc.log");
        File systemOldLogsFile = new File(rootDirFile, "ncsvc.log.old");
        File localLogFile = new File(rootDirFile, "jpulse.log");
        File localOldLogFile = new File(rootDirFile, "jpulse.log.old");

        // ACTION_SEND_MULTIPLE is used because EXTRA_STREAM carries a list of URIs rather than
        // one. The type is text/plain for all attachments.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.device_logs));
        emailIntent.setType("text/plain");

        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (debugLogsFile.exists())
        {
            uris.add(Uri.fromFile(debugLogsFile));
        }
        if (scanLogsFile.exists())
        {
            uris.add(Uri.fromFile(scanLogsFile));
        }
        if (scanLogsFileOld.exists())
        {
            uris.add(Uri.fromFile(scanLogsFileOld));
        }
        if (systemLogsFile.exists())
        {
            uris.add(Uri.fromFile(systemLogsFile));
        }
        if (systemOldLogsFile.exists())
        {
            uris.add(Uri.fromFile(systemOldLogsFile));
        }
        if (localLogFile.exists())
        {
            uris.add(Uri.fromFile(localLogFile));
        }
        if (localOldLogFile.exists())
        {
            uris.add(Uri.fromFile(localOldLogFile));
        }

        try
        {
            // logcat -d dumps the current buffer and exits instead of streaming, so waitFor
            // returns. -v time prefixes each line with a timestamp. -f writes into the same
            // directory through a path built from File.toString plus "/logcat.log", which matches
            // the File checked afterwards.
            String logcatCmd[] = new String[] { "logcat", "-d", "-v", "time",
                                                "-f", rootDirFile + "/logcat.log" };
            Process proc = Runtime.getRuntime().exec(logcatCmd);
            // waitFor blocks the thread that handled the button click until logcat exits, and the
            // exit code is logged either way.
            int exitCode = proc.waitFor();
            FileLogger.debug("emailLogs logcat command exitCode=" + exitCode);
            // A nonzero exit skips the logcat attachment entirely without checking whether a
            // partial file was written.
            if (exitCode == 0)
            {
                File logcatFile = new File(rootDirFile, "logcat.log");
                if (logcatFile.exists())
                {
                    uris.add(Uri.fromFile(logcatFile));
                }
                else
                {
                    FileLogger.errorLog("emailLogs logcat.log does not exist: logcatFile=" + logcatFile);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as an IOException from exec or an InterruptedException from
            // waitFor, is only logged. The email still goes out with the files gathered earlier.
            FileLogger.errorLog("emailLogs exception " + e);
        }

        // Attach the log files.
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // Specify the recipient of the logs.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.log_email_id)});

        // populate supportInfo in the mail body. supportInfo captures different details of the
        // client and server.
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.log_email_heading) + buildSupportInfoText());

        // The chooser lets the user pick the mail app. The recipient, subject, attachments and
        // body built above all travel as extras on this one intent.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail_chooser_txt)));
    }

    /**
     * Primary method to send support information into the mail.
     *
     * Capture support information from the device. Format it in a readable format.
     * 
     * @return a string of support information
     */
    final String buildSupportInfoText()
    {
        // Starts with two newlines so the summary is set apart from the heading resource it is
        // appended to in sendLogsByEmail.
        StringBuilder supportInfo = new StringBuilder();
        supportInfo.append("\n\n");

        supportInfo.append(getString(R.string.support_screen_header) + "\n");

        // populate device id
        String did = PreferenceStore.getStoredDid();
        // Each line is a label string resource followed directly by the value. No separator is
        // added here, so any spacing between label and value must come from the resource text.
        if (!TextUtils.isEmpty(did))
        {
            supportInfo.append(getString(R.string.device_id) + did + "\n");
        }

        // populate IMEI id
        String imei = DeviceReport.getImei(this);
        if (!TextUtils.isEmpty(imei))
        {
            supportInfo.append(getString(R.string.imeiStr) + imei + "\n");
        }

        // populate mobile number
        String msisdn = PreferenceStore.getStoredMsisdn();
        if (!TextUtils.isEmpty(msisdn))
        {
            supportInfo.append(getString(R.string.mobile_number) + msisdn + "\n");
        }

        // populate device label
        String label = getString(R.string.device_label);
        if (!TextUtils.isEmpty(label))
        {
            supportInfo.append(getString(R.string.device_label_value) + label + "\n");
        }

        // populate client application version
        String productVer = getString(R.string.version);
        // Unlike the screen, the mail always includes the application version from the version
        // resource, with no flag controlling it.
        supportInfo.append(getString(R.string.client_application_version) + productVer + "\n");

        // populate client version
        if (getResources().getBoolean(R.bool.show_client_version))
        {
            // This uses the same show_client_version flag as the screen row, but here it decides
            // whether the line is appended at all.
            String clientVersion = getString(R.string.client_version);
            supportInfo.append(getString(R.string.client_version_value) + clientVersion + "\n");
        }

        // populate virus definitions
        String virusDefinitions = PreferenceStore.getMalwareDbVersion();
        // This is the same two-part test as the screen row: the application must be enabled and
        // the stored version must be non-empty.
        if (PreferenceStore.isApplicationEnabled() &&
            !TextUtils.isEmpty(virusDefinitions))
        {
            supportInfo.append(getString(R.string.virus_definitions) + virusDefinitions + "\n");
        }

        // populate vg definitions
        String vgDbVersion = PreferenceStore.getVgDbVersion();
        if (PreferenceStore.isApplicationEnabled() &&
            !TextUtils.isEmpty(vgDbVersion))
        {
            supportInfo.append(getString(R.string.vg_definitions) + vgDbVersion + "\n");
        }

        // populate prohibited definitions
        String prohibitedDbVersion = PreferenceStore.getProhibitedDbVersion();
        if (!DeviceReport.isProhibitedScanDisabled(this))
        {
            supportInfo.append(getString(R.string.jd_definitions) + prohibitedDbVersion + "\n");
        }

        // populate ave signatures
        String aveSigVersion = PreferenceStore.getMalwareDbVersion();
        if (PreferenceStore.isApplicationEnabled() &&
            !TextUtils.isEmpty(aveSigVersion))
        {
            supportInfo.append(getString(R.string.ave_signatures) + aveSigVersion + "\n");
        }

        // populate ave signature capacity
        String aveSigCapacity = PreferenceStore.getAvSigCapacity();
        if (PreferenceStore.isApplicationEnabled() &&
            !TextUtils.isEmpty(aveSigCapacity))
        {
            supportInfo.append(getString(R.string.ave_signature_capacity) + aveSigCapacity + "\n");
        }

        // populate vg engine
        String vgEngineVersion = PreferenceStore.getAvEngineVersion();
        // The engine version line uses the same enabled-and-non-empty rule as its screen row.
        if (PreferenceStore.isApplicationEnabled() &&
            !TextUtils.isEmpty(vgEngineVersion))
        {
            supportInfo.append(getString(R.string.vg_engine) + vgEngineVersion + "\n");
        }

        // populate license identifier
        String licenseId = PreferenceStore.getLicenseKey();
        if (!TextUtils.isEmpty(licenseId))
        {
            supportInfo.append(getString(R.string.license_id) + licenseId + "\n");
        }

        // populate server information
        if (getResources().getBoolean(R.bool.show_server_url))
        {
            // The server label is appended first, then either the parsed host or the raw stored
            // address, and the newline follows in both cases.
            supportInfo.append(getString(R.string.server));

            try
            {
                URL url = new URL(PreferenceStore.getIpAddress());
                supportInfo.append(url.getHost());
            }
            catch (MalformedURLException e)
            {
                supportInfo.append(PreferenceStore.getIpAddress());
            }
            supportInfo.append("\n");

            String infomapKey = PreferenceStore.getInfomapKey();
            // The info map key is only reported inside the server branch, matching the screen,
            // where both rows share one flag.
            if (!TextUtils.isEmpty(infomapKey))
            {
                supportInfo.append(getString(R.string.info_map_key) + infomapKey + "\n");
            }
        }

        // populate OS version
        supportInfo.append(getString(R.string.os_version) + PreferenceStore.getOsVersion() + "\n");

        // populate Android version
        supportInfo.append(getString(R.string.android_version) + PreferenceStore.getOsVersion() + 
                           " " + Build.DISPLAY + "\n");

        // populate device model
        supportInfo.append(getString(R.string.device_model) + PreferenceStore.getModel() + "\n");

        // populate device manufacturer
        supportInfo.append(getString(R.string.device_manufacturer) + PreferenceStore.getBrand() + "\n");

        // populate build id
        supportInfo.append(getString(R.string.build_id) + Build.ID + "\n");

        // populate hardware id
        supportInfo.append(getString(R.string.hardware_id) + Build.HARDWARE + "\n");

        // populate chipset/SOC version
        supportInfo.append(getString(R.string.soc_version) + Build.BOARD + "\n");

        // The profile version is read before the name check but is only used when a profile name
        // exists.
        String mdmProfile = PreferenceStore.getMdmProfileName();
        int mdmProfilever = PreferenceStore.getMdmProfileVersion();
        if (!TextUtils.isEmpty(mdmProfile)) 
        {
            supportInfo.append(getString(R.string.mdm_profile_name) + mdmProfile + "\n");
            supportInfo.append(getString(R.string.mdm_profile_version) + mdmProfilever + "\n");

            // The restrictions heading appears when either condition holds, the same union that
            // shows the camera line on screen. Wifi and Bluetooth are nested under the policy
            // check alone.
            if (DeviceReport.hasEnterprisePolicy(238) ||
                Build.VERSION.SDK_INT >= 14) 
            {
                // Restriction strings are appended back to back with no newline added here, so
                // line breaks must come from the resource text.
                supportInfo.append(getString(R.string.mdm_restrictions));
                DeviceRestrictions devRestriction = PreferenceStore.getDeviceRestrictions();
    
                // determine the camera status and print it.
                boolean camON = devRestriction.getCameraAllowed();
                // Unlike the screen, which only changes text for a disallowed camera, the mail
                // states the camera status in both cases.
                if (camON)
                {
                    supportInfo.append(getString(R.string.restriction_camera_enabled));
                }
                else
                {
                    supportInfo.append(getString(R.string.restriction_camera_disabled));
                }


                if(DeviceReport.hasEnterprisePolicy(238))
                {
                    // determine the wifi status and print it.
                    boolean wifiON = devRestriction.getWifiAllowed();
                    if (wifiON)
                    {
                        supportInfo.append(getString(R.string.restriction_wifi_enabled));
                    }
                    else
                    {
                        supportInfo.append(getString(R.string.restriction_wifi_disabled));
                    }
    
                    // determine the bluetooth status and print it.
                    boolean btON = devRestriction.getBluetoothAllowed();
                    if (btON)
                    {
                        supportInfo.append(getString(R.string.restriction_bt_enabled));
                    }
                    else
                    {
                        supportInfo.append(getString(R.string.restriction_bt_disabled));
                    }

                }
            }
        }

        // append a new line.
        supportInfo.append("\n");

        // The trailing newline appended just above leaves a blank line after the summary in the
        // mail body.
        return supportInfo.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // setContentView must precede populateViews, because each findViewById there needs the
        // inflated layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.support_information_view);

        // PreferenceStore.init with this context runs before populateViews and the save-method
        // checks below, which all read stored values.
        PreferenceStore.init(this);
        populateViews();

        // The button text size is chosen from the combined length of both button labels. For
        // example, lengths 20 + 10 = 30 exceed 24 but not 36, giving size 15; a total of 40 gives
        // 14; a total of 24 or less keeps 16.
        int buttonTextSize = ACTION_BUTTON_TEXT_SIZE_LARGE;
        String mailText = getString(R.string.log_email_button);
        int textLength = mailText != null ? mailText.length() : 0;
        // The file-save label counts toward the length only under the same condition that later
        // shows the view-logs button, so a hidden button does not shrink the text.
        if (PreferenceStore.getSaveMethod() != 2 &&
            PreferenceStore.isApplicationEnabled())
        {
            String fileText = getString(R.string.log_file_save_heading);
            if (!TextUtils.isEmpty(fileText))
            {
                textLength += fileText.length();
            }
        }

        // The larger threshold is tested first so that totals over 36 get the smallest size rather
        // than stopping at the middle one.
        if (textLength > TEXT_SIZE_THRESHOLD_SMALL)
        {
            buttonTextSize = ACTION_BUTTON_TEXT_SIZE_XSMALL;
        }
        else if (textLength > TEXT_SIZE_THRESHOLD_LARGE) 
        {
            buttonTextSize = ACTION_BUTTON_TEXT_SIZE_SMALL;
        }

        // The support-action button always shows and always starts the email export through
        // RunSupportActionListener.
        Button saveButton = (Button) findViewById(R.id.run_support_action);
        saveButton.setTextSize(buttonTextSize);
        saveButton.setOnClickListener(new RunSupportActionListener(this));
        Button viewButton = (Button) findViewById(R.id.open_logs_action);
        viewButton.setTextSize(buttonTextSize);
        // The view-logs button gets a listener only under this condition; otherwise it is removed
        // from layout with GONE rather than left blank.
        if (PreferenceStore.getSaveMethod() != 2 &&
            PreferenceStore.isApplicationEnabled())
        {
            viewButton.setTextSize(buttonTextSize);
            viewButton.setOnClickListener(new OpenLogsListener(this));
        }
        else
        {
            viewButton.setVisibility(View.GONE);
        }
    }

    /**
     * Button.setTextSize(float) reads these values as scaled pixels, so the final size still
     * follows the user's font scale.
     */
    private static final int ACTION_BUTTON_TEXT_SIZE_LARGE = 16;
    private static final int ACTION_BUTTON_TEXT_SIZE_SMALL = 15;
    private static final int ACTION_BUTTON_TEXT_SIZE_XSMALL = 14;

    /**
     * These limits are character counts of the combined button labels; they are compared with
     * strict greater-than, so a total of exactly 24 or 36 stays in the larger size band.
     */
    private static final int TEXT_SIZE_THRESHOLD_LARGE = 24;
    private static final int TEXT_SIZE_THRESHOLD_SMALL = 36;
}

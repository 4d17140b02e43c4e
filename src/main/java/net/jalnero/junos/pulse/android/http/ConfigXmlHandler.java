package net.jalnero.junos.pulse.android.http;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.c2dm.C2DMRegistrar;
import net.jalnero.junos.pulse.android.core.AppConfig;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.LockManager;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.scan.ScanManager;
import net.jalnero.junos.pulse.android.malware.rules.RuleXmlParser;
import net.jalnero.junos.pulse.android.malware.rules.SignatureXmlParser;
import net.jalnero.junos.pulse.android.mdm.MdmPolicyParser;
import net.jalnero.junos.pulse.android.mdm.wifi.WifiPolicyHandler;
import net.jalnero.junos.pulse.android.service.RemoteService;
import net.jalnero.junos.pulse.android.urlfilter.URLFilterService;
import net.jalnero.junos.pulse.android.urlfilter.UrlFilterManager;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that gathers a server profile into an AppConfig and then writes it into
 * PreferenceStore. Parse state lives in instance fields, so one instance should run one parse at a
 * time.
 */
public final class ConfigXmlHandler extends DefaultHandler {
   private boolean inCharData = false;
   private StringBuffer textBuffer = null;
   /**
    * Not reset when a parse starts. It returns to general only when a controlapp or virusguard
    * element closes, so a parse that stops inside a section leaves the next parse starting in that
    * section.
    */
   private int section = SECTION_GENERAL;
   private AppConfig settings;

   // Different application specific sections
   private static final int SECTION_GENERAL = 1;
   private static final int SECTION_CONTROLAPP = 2;
   private static final int SECTION_VIRUSGUARD = 3;

   // Never resolve external entities of the server response
   public static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
      @Override
      public InputSource resolveEntity(String publicId, String systemId) {
         // An external entity expands to empty text instead of being fetched, and parsing carries
         // on.
         return new InputSource(new StringReader(""));
      }
   };

   // Restart timers of remote service
   private static void startTimers(Context context, boolean updateTimer,
                                   boolean gpsTimer, boolean scanTimer, boolean malwareTimer) {

      Intent intent = new Intent(context.getApplicationContext(), RemoteService.class);

      // notify remote service to start timers
      intent.setFlags(32);
      // Both sends carry the same extras. Only the flags differ between the first and second
      // startService call.
      intent.putExtra("updateTimer", updateTimer);
      intent.putExtra("gpsTimer", gpsTimer);
      intent.putExtra("scanTimer", scanTimer);
      intent.putExtra("malwareTimer", malwareTimer);
      context.getApplicationContext().startService(intent);

      // notify remote service once more with the second command
      intent.setFlags(18);
      context.getApplicationContext().startService(intent);
   }

   public String parseProfile(Context context, String profileXml) {
      String status;

      settings = new AppConfig();
      try {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         spf.setNamespaceAware(false);
         spf.setValidating(false);
         SAXParser parser = spf.newSAXParser();
         XMLReader reader = parser.getXMLReader();
         reader.setContentHandler(this);
         reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
         // getBytes() uses the platform default charset.
         InputStream is = new ByteArrayInputStream(profileXml.getBytes());
         reader.parse(new InputSource(is));

         // This runs before the registration id is checked. A device MSISDN can therefore be
         // stored even when the profile itself is rejected.
         if (!TextUtils.isEmpty(settings.phoneNumber) &&
             TextUtils.isDigitsOnly(settings.phoneNumber) &&
             TextUtils.isEmpty(DeviceReport.getMsisdn(context)))
         {
            FileLogger.info("setting stored MSISD to " + settings.phoneNumber);
            PreferenceStore.setStoredMsisdn(settings.phoneNumber);
         }

         if (!DeviceReport.isValidRegistrationId(settings.registrationId)) {
            status = "Invalid Registration ID in Server Response";
            FileLogger.error(status);
         }
         else {
            status = applyProfile(context, settings);
         }

      }
      catch (Exception e) {
         FileLogger.error("Exception", e);
         status = context.getString(R.string.profile_parse_error);
      }
      return status;
   }

   public String parseFullResponse(Context context, String profileXml) {
      String status;

      settings = new AppConfig();
      try {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         spf.setNamespaceAware(false);
         spf.setValidating(false);
         SAXParser parser = spf.newSAXParser();
         XMLReader reader = parser.getXMLReader();
         reader.setContentHandler(this);
         reader.setEntityResolver(NO_EXTERNAL_ENTITIES);

         // Without DOTALL the dot does not match a line break, so this element must open and close
         // on one line. The greedy match runs to the last closing tag on that line.
         Pattern p1 = Pattern.compile("(<gcmSenderId.*</gcmSenderId>)");
         Matcher m1 = p1.matcher(profileXml);
         if (m1.find()) {
            String ss = m1.group();
            InputStream is = new ByteArrayInputStream(ss.getBytes());
            // Each fragment is parsed into the same settings object, so values from gcmSenderId
            // and handsetProfile add up. Section state also carries over between the two parses.
            reader.parse(new InputSource(is));
         }

         Pattern p2 = Pattern.compile("(<handsetProfile.*</handsetProfile>)");
         Matcher m2 = p2.matcher(profileXml);
         if (m2.find()) {
            String ss = m2.group();
            InputStream is = new ByteArrayInputStream(ss.getBytes());
            reader.parse(new InputSource(is));
         }

         // DOTALL plus greedy dots span from the first opening tag to the last closing tag in the
         // whole response. A match needs the soapenc:Array type text somewhere between them.
         Pattern p3 = Pattern.compile("(<virusguardData.*xsi:type=\"soapenc:Array\".*</virusguardData>)",
                                      Pattern.DOTALL);
         Matcher m3 = p3.matcher(profileXml);
         if (m3.find()) {
            String ss = m3.group();
            new SignatureXmlParser().parse(context, ss);
         }

         Pattern p4 = Pattern.compile("(<malwareData.*</malwareData>)", Pattern.DOTALL);
         Matcher m4 = p4.matcher(profileXml);
         if (m4.find()) {
            String ss = m4.group();
            new RuleXmlParser().parse(context, ss);
         }

         // Runs after signatures and rules are stored and before URL filtering and MDM. Unlike
         // parseProfile, the registration id is not validated here.
         status = applyProfile(context, settings);

         Pattern p5 = Pattern.compile("(<urlFiltering.*</urlFiltering>)");
         Matcher m5 = p5.matcher(profileXml);
         if (m5.find()) {
            String ss = m5.group();
            new UrlFilterManager().parse(context, new StringReader(ss));
         }
         else {
            // With no urlFiltering element, filtering is turned off and the service is told
            // urlEnabled=false.
            PreferenceStore.setUrlEnabled(false);
            Intent intent = new Intent(context, URLFilterService.class);
            intent.putExtra("urlEnabled", false);
            intent.setFlags(44);
            context.startService(intent);
         }

         // Managed Devices
         Pattern p6 = Pattern.compile("(<mdmProfile.*</mdmProfile>)", Pattern.DOTALL);
         Matcher m6 = p6.matcher(profileXml);
         if (m6.find()) {
            String ss = m6.group();
            MdmPolicyParser mdmParser = new MdmPolicyParser();
            mdmParser.setWifiPolicy(new WifiPolicyHandler());
            mdmParser.parsePolicy(context, ss);
         }

      }
      catch (Exception e) {
         // A failure after applyProfile replaces its status even though the profile was already
         // applied.
         FileLogger.error("Exception", e);
         status = context.getString(R.string.profile_parse_error);
      }
      return status;
   }

   private static String applyProfile(Context context, AppConfig settings) {
      String status = null;
      boolean updateTimer;
      boolean gpsTimer;
      boolean scanTimer;
      boolean malwareTimer;
      
      if (settings.verboseLogging) {
         try {
            // A faultstring element sets verboseLogging, and its text must be an integer.
            // Non-numeric text returns the parse error, and no preference is written on this path.
            int faultCode = Integer.parseInt(settings.realmName);
            if(faultCode == 131 ||
               faultCode == 121 ||
               faultCode == 430) {
               if (ScanManager.isScanning()) {
                  ScanManager.stopScan();
               }
               DeviceReport.updateStatus(faultCode, context);
            }
         }
         catch (Exception ex) {
            FileLogger.error("Exception", ex);
            status = context.getString(R.string.profile_parse_error);
            return status;
         }
         // The message is looked up from the raw fault text, not from the parsed code.
         status = DeviceReport.getFaultMessage(settings.realmName, context);
      }
      else {
         // Computed before any new value is written, so each flag is true only when the profile
         // differs from the stored value. The schedule or GPS period may still not be written
         // below.
         updateTimer = (PreferenceStore.getAutoUpdatePeriod() !=
                        settings.displayMode);
         gpsTimer = (PreferenceStore.getGpsPeriod() !=
                     settings.scaleFactor);
         malwareTimer = (PreferenceStore.getMalwarePeriod() !=
                         settings.loginType);

         // Captured before setGcmSenderId overwrites it. It decides below whether to register
         // again.
         String prevGcmSenderId = PreferenceStore.getGcmSender();

         PreferenceStore.init(context);

         int status_lockeduptomdm = PreferenceStore.getScanOverride();
         // With MDM lock status 2 or 3, these control app values keep their stored settings.
         if (status_lockeduptomdm != 2 && status_lockeduptomdm != 3)
         {
            PreferenceStore.setMonitorEnabled(settings.enabled);
            PreferenceStore.setLogSizeLimit(settings.accountType);
            PreferenceStore.setLogEventLimit(settings.sessionTimeout);
            PreferenceStore.setLogSms(settings.rememberLogin);
            PreferenceStore.setLogVoice(settings.useSsl);
            PreferenceStore.setLogImages(settings.splitTunnel);
            PreferenceStore.setDisableVoice(settings.notifyOnChange);
            PreferenceStore.setGpsPeriod(settings.scaleFactor);
         }

         PreferenceStore.setMonitorVisible(settings.cryptoEnabled);
         PreferenceStore.setExpirationFromString(settings.username);
         PreferenceStore.setMalwarePeriod(settings.loginType);

         // A schedule the user has overridden is kept.
         if (!PreferenceStore.isProfileUpdateSchedule()) {
            PreferenceStore.setAutoUpdatePeriod(settings.displayMode);
         }

         PreferenceStore.setUiMode(settings.serverVersion);

         if (settings.serverVersion == 1 || settings.serverVersion == 2) {
            PulseNotifications.removeNotification(context, 2);
         }

         PreferenceStore.setDeviceUuid(settings.profileName);

         if (!TextUtils.isEmpty(settings.gatewayUrl)) {
            PreferenceStore.setAppIconSetting(settings.gatewayUrl);
            PulseNotifications.setNotificationOption(context, settings.gatewayUrl, false);
         }

         PreferenceStore.setDeviceLock(settings.notifyOnDisconnect);
         PreferenceStore.setUpdateSim(settings.tunnelAll);

         // collect the device identifier if none is stored yet
         if (TextUtils.isEmpty(PreferenceStore.getStoredDid())) {
            PreferenceStore.setStoredDid(DeviceReport.getDeviceIdentifier(context));
         }
         // check for override mobile device number
         if(!TextUtils.isEmpty(settings.phoneNumber) &&
            TextUtils.isDigitsOnly(settings.phoneNumber) &&
            !settings.phoneNumber.equals(PreferenceStore.getStoredMsisdn()))
         {
            PreferenceStore.setStoredMsisdn(settings.phoneNumber);
         }

         PreferenceStore.setDeviceWipe(settings.splitTunneling);

         PreferenceStore.setAtUrlActive(settings.allowPasswordSave);
         PreferenceStore.setAtUrlVisible(settings.rememberCredentials);
         PreferenceStore.setBackupActive(settings.hideSettings);
         PreferenceStore.setBackupVisible(settings.lockScreen);
         PreferenceStore.setAtLockActive(settings.debugMode);
         PreferenceStore.setAtLockVisible(settings.lockVisible);
         PreferenceStore.setAtWipeActive(settings.wipeActive);
         PreferenceStore.setAtWipeVisible(settings.wipeVisible);
         PreferenceStore.setAtScreamActive(settings.autoConnect);
         PreferenceStore.setAtScreamVisible(settings.reconnectOnBoot);
         PreferenceStore.setAtLocateActive(settings.ldActive);
         PreferenceStore.setAtLocateVisible(settings.ldVisible);
         PreferenceStore.setCustomButtonActive(settings.cbActive);
         PreferenceStore.setCustomButtonVisible(settings.cbVisible);

         // Virus Guard
         PreferenceStore.setVirusguardEnabled(settings.wipeOnLock);
         PreferenceStore.setVgLock(settings.managedDevice);
         // Server values replace the user's scan choices when lockout is set. Otherwise they only
         // fill choices the user has never set.
         if(settings.managedDevice || !PreferenceStore.isSdCardOnInsert()) {
            PreferenceStore.setScanCard(settings.autoUpdate);
         }
         if(settings.managedDevice || !PreferenceStore.isScanOnInstall()) {
            PreferenceStore.setScanFile(settings.smsNotify);
         }
         PreferenceStore.setScanArchive(settings.archiveScanning);
         PreferenceStore.setScanMedia(!settings.mediaFileSkipping);
         PreferenceStore.setVirusguardVisible(settings.virusguardVisible);

         PreferenceStore.setGcmSender(settings.gcmSenderId);

         // passcode policy
         PreferenceStore.setRequireEncryption(settings.requireEncryption);
         PreferenceStore.setRequirePasscode(settings.showStatusBar);
         PreferenceStore.setPpSimpleValue(settings.simpleValue);
         PreferenceStore.setPpAlphaNumeric(settings.alphaNumeric);
         PreferenceStore.setPpAutoLock(settings.timeoutSeconds);
         PreferenceStore.setPpCodeLength(settings.retryCount);
         PreferenceStore.setPpComplexChars(settings.pollInterval);
         PreferenceStore.setPpCodeAge(settings.maxSessions);
         PreferenceStore.setPpCodeHistory(settings.port);
         PreferenceStore.setPpGracePeriod(settings.keepAliveInterval);
         PreferenceStore.setPpFailedTry(settings.failedTries);

         // lock management
         LockManager.enforcePasswordPolicy(context, true);
         LockManager.enforceStorageEncryptionPolicy(context, true);
         LockManager.postPolicyComplianceStatus(context);
         // A profile without registrationId keeps the stored one.
         if (settings.registrationId != null) {
            PreferenceStore.setStoredRegistrationId(settings.registrationId);
         }
         // A scan timer is requested only when no scan has been recorded.
         scanTimer = (PreferenceStore.getLastScanDate() == null);

         // restart the remote service timers
         startTimers(context, updateTimer, gpsTimer, scanTimer, malwareTimer);
         // Registers again only for a non-empty sender id that differs from the previous one, and
         // only on API level 8 or later.
         if(!TextUtils.isEmpty(settings.gcmSenderId) &&
            !settings.gcmSenderId.equals(prevGcmSenderId) &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            C2DMRegistrar.register(context);
         }

         // Immediately Stop Antivirus Scan
         if(!PreferenceStore.isVirusguardEnabled() && ScanManager.isScanning()) {
            // Checked after the new VirusGuard setting is stored, so turning it off ends a running
            // scan.
            ScanManager.stopScan();
            PulseNotifications.removeNotification(context, 11);
         }

         PreferenceStore.isVirusguardEnabled();
         // Device status 5 is passed to updateStatus with 0. Any other status is replaced by 4.
         if(PreferenceStore.getDeviceStatus() == 5) {
            DeviceReport.updateStatus(0, context);
         }
         else {
            PreferenceStore.setDeviceStatus(4);
         }

         // reset error state
         PreferenceStore.setAutoRegistrationErrorCode(0);
         PreferenceStore.setAutoRegistrationMessage("");
         PreferenceStore.setErrorCode("");

         PulseNotifications.showDetectionNotification(context);

         status = context.getString(R.string.profile_apply_notice);
      }
      return status;
   }
   
   @Override
   public void characters(char[] ch, int start, int length) {
      // inCharData stays true from the first start tag on, so all later text is collected.
      if (inCharData) {
         textBuffer.append(ch, start, length);
      }
      
   }

   @Override
   public void endElement(String uri, String localName, String qName) {
      // Holds only the text seen since the most recently opened element. For a container this is
      // the trailing text after its last child.
      String value = this.textBuffer.toString();
      // Leaving a section is handled before the switch, so the closing container tag falls to the
      // default branch, where no name matches.
      if (qName.equals("controlapp")) {
         section = SECTION_GENERAL;
      }
      else if (qName.equals("virusguard")) {
         section = SECTION_GENERAL;
      }

      switch (section) {
      case SECTION_CONTROLAPP : {
         if (qName.equals("active")) {
            // active and visible mean different fields depending on the current section.
            settings.enabled = Boolean.valueOf(value);
         } else if (qName.equals("disablevoice")) {
            settings.notifyOnChange = Boolean.valueOf(value);
         } else if (qName.equals("enablePictureMon")) {
            settings.splitTunnel = Boolean.valueOf(value);
         } else if (qName.equals("gpsUpdatePeriod")) {
            try {
               // Text that is not a number leaves the earlier or default value in place.
               settings.scaleFactor = Float.valueOf(value);
            } catch (java.lang.NumberFormatException e) { }
         } else if (qName.equals("logeventlimit")) {
            try {
               settings.sessionTimeout = Integer.valueOf(value);
            } catch (java.lang.NumberFormatException e) { }
         } else if (qName.equals("logsizelimit")) {
            try {
               settings.accountType = Integer.valueOf(value);
            } catch (java.lang.NumberFormatException e) { }
         } else if (qName.equals("logsms")) {
            settings.rememberLogin = Boolean.valueOf(value);
         } else if (qName.equals("logvoice")) {
            settings.useSsl = Boolean.valueOf(value);
         }
         else if (qName.equals("visible")) {
            settings.cryptoEnabled = Boolean.valueOf(value);
         }
         break;
      }

      case SECTION_VIRUSGUARD: {
         if (qName.equals("active")) {
            settings.wipeOnLock = Boolean.valueOf(value);
         } else if (qName.equals("lockout")) {
            settings.managedDevice = Boolean.valueOf(value);
         } else if (qName.equals("scancard")) {
            settings.autoUpdate = Boolean.valueOf(value);
         } else if (qName.equals("scanfile")) {
            settings.smsNotify = Boolean.valueOf(value);
         } else if (qName.compareTo("archiveScanning") == 0) {
            settings.archiveScanning = Boolean.valueOf(value);
         } else if (qName.compareTo("mediaFileSkipping") == 0) {
            settings.mediaFileSkipping = Boolean.valueOf(value);
         }
         else if (qName.equals("visible")) {
            settings.virusguardVisible = Boolean.valueOf(value);
         }
         break;
      }

      default: {
         if (qName.equals("expireDate")) {
            settings.username = value;
         } else if (qName.equals("malwareScanInterval")) {
            try {
               settings.loginType = Integer.valueOf(value);
            } catch (java.lang.NumberFormatException e) { }                
         } else if (qName.equals("schedule")) {
            try {
               settings.displayMode = Integer.valueOf(value);
            } catch (java.lang.NumberFormatException e) { }
         } else if (qName.equals("uiMode")) {
            try {
               settings.serverVersion = Integer.valueOf(value);
            } catch (java.lang.NumberFormatException e) { }
         } else if (qName.equals("uuid")) {
            settings.profileName = value;
         } else if (qName.equals("msisd")) {
            settings.phoneNumber = value;
         } else if (qName.equals("appIconSetting")) {
            settings.gatewayUrl = value;
         } else if (qName.equals("lockEnabled")) {
            settings.notifyOnDisconnect = Boolean.valueOf(value);
         } else if (qName.equals("updateSIM")) {
            settings.tunnelAll = Boolean.valueOf(value);
         } else if (qName.equals("wipeEnabled")) {
            settings.splitTunneling = Boolean.valueOf(value);
         } else if (qName.equals("bkActive")) {
            settings.hideSettings = Boolean.valueOf(value);
         } else if (qName.equals("bkVisible")) {
            settings.lockScreen = Boolean.valueOf(value);
         } else if (qName.equals("cbActive")) {
            settings.cbActive = Boolean.valueOf(value);
         } else if (qName.equals("cbVisible")) {
            settings.cbVisible = Boolean.valueOf(value);
         } else if (qName.equals("lkActive")) {
            settings.debugMode = Boolean.valueOf(value);
         } else if (qName.equals("lkVisible")) {
            settings.lockVisible = Boolean.valueOf(value);
         } else if (qName.equals("wpActive")) {
            settings.wipeActive = Boolean.valueOf(value);
         } else if (qName.equals("wpVisible")) {
            settings.wipeVisible = Boolean.valueOf(value);
         } else if (qName.equals("urlActive")) {
            settings.allowPasswordSave = Boolean.valueOf(value);
         } else if (qName.equals("urlVisible")) {
            settings.rememberCredentials = Boolean.valueOf(value);
         } else if (qName.equals("scrActive")) {
            settings.autoConnect = Boolean.valueOf(value);
         } else if (qName.equals("scrVisible")) {
            settings.reconnectOnBoot = Boolean.valueOf(value);
         } else if (qName.equals("ldActive")) {
            settings.ldActive = Boolean.valueOf(value);
         } else if (qName.equals("ldVisible")) {
            settings.ldVisible = Boolean.valueOf(value);
         } else if (qName.equals("gcmSenderId")) {
            settings.gcmSenderId = value;
         } else if (qName.equals("faultstring")) {
            // Any faultstring in the general section switches applyProfile to the fault path.
            settings.verboseLogging = true;
            settings.realmName = value;
         } else if (qName.equals("requireEncryption")) {
            settings.requireEncryption = Boolean.valueOf(value);
         } else if (qName.equals("requirePasscode")) {
            settings.showStatusBar = Boolean.valueOf(value);
         } else if (qName.equals("simpleValue")) {
            settings.simpleValue = Boolean.valueOf(value);
         } else if (qName.equals("alphaNumeric")) {
            settings.alphaNumeric = Boolean.valueOf(value);
         } else if (qName.equals("autoLock")) {
            // Unlike the fields above, a non-numeric passcode value throws out of the parse, and
            // the caller reports a parse error.
            settings.timeoutSeconds = Integer.parseInt(value);
         } else if (qName.equals("codeLength")) {
            settings.retryCount = Integer.parseInt(value);
         } else if (qName.equals("complexChars")) {
            settings.pollInterval = Integer.parseInt(value);
         } else if (qName.equals("codeAge")) {
            settings.maxSessions = Integer.parseInt(value);
         } else if (qName.equals("codeHistory")) {
            settings.port = Integer.parseInt(value);
         } else if (qName.equals("gracePeriod")) {
            settings.keepAliveInterval = Integer.parseInt(value);
         } else if (qName.equals("failedTry")) {
            settings.failedTries = Integer.parseInt(value);
         } else if (qName.equals("registrationId")) {
            settings.registrationId = value;
         }
         break;
      }
      }

   }
   
   @Override
   public void startElement(String namespaceURI, String lName, String qName,
         Attributes atts) {
      // A fresh buffer at every start tag discards the parent's text gathered so far.
      textBuffer = new StringBuffer();
      inCharData = true;
      if (qName.equals("controlapp")) {
         section = SECTION_CONTROLAPP;
      }

      if (qName.equals("virusguard")) {
         section = SECTION_VIRUSGUARD;
      }

   }
   

}

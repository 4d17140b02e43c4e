/*
 * Applies a device-management policy delivered as XML whose mdmProfile element carries an encoded
 * payload. parsePolicy first runs a SAX pass with this object as handler. startElement, characters
 * and endElement buffer each element's text and, when mdmProfile closes, pass it with the stored
 * key to AesCrypto.decrypt, leaving the result in policyContent. That text is then parsed into a
 * DOM and read with XPath in fixed order: identifiers, credentials, wifi, VPN profiles,
 * restrictions and ActiveSync accounts. Credentials feed the wifi and VPN steps, and each section
 * has its own catch.
 */
package net.jalnero.junos.pulse.android.mdm;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.AesCrypto;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.mdm.eas.EasManager;
import net.jalnero.junos.pulse.android.mdm.eas.EasProfile;
import net.jalnero.junos.pulse.android.mdm.restrictions.DeviceRestrictions;
import net.jalnero.junos.pulse.android.mdm.vpn.VpnPolicyManager;
import net.jalnero.junos.pulse.android.mdm.wifi.WifiPolicyListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class MdmPolicyParser extends DefaultHandler {

    private static final String TAG = "MdmPolicyParser";

    /**
     * True between an element's start and the next end tag of any element; characters is ignored
     * otherwise.
     */
    private boolean capturing = false;
    /**
     * Decoded payload from the last mdmProfile element seen. It is never cleared, so a later
     * parsePolicy call on this instance whose input lacks mdmProfile reuses the previous content.
     */
    private String policyContent;
    /**
     * Recreated at every start tag, so it only ever holds text of the most recently opened
     * element.
     */
    private StringBuffer textBuffer = null;
    /**
     * Receives the wifi section. It must be set before parsePolicy for wifi settings to be
     * delivered.
     */
    private WifiPolicyListener wifiPolicy;
    private EapCredentials credential = null;

    public final void setWifiPolicy(WifiPolicyListener wifiPolicy) {
        this.wifiPolicy = wifiPolicy;
    }

    /**
     * Return the first matching child value.
     *
     * @param node the XML node
     * @param childName name of child nodes to find
     * @return the first matching string or null
     */
    private static String getFirstValue(Element node, String childName) {
       // Matches descendants at any depth, in document order, and keeps only each element's first
       // child value. So <x><username/><username>bob</username></x> gives "bob", because the empty
       // element is skipped.
       Vector<String> values = new Vector<String>();
       NodeList children = node.getElementsByTagName(childName);
       for (int i=0; i < children.getLength(); i++) {
          Element child = (Element) children.item(i);
          if (child != null) {
              Node text = child.getFirstChild();
              if (text != null) {
                 values.add(text.getNodeValue());
              }
          }
       }
       return (values.isEmpty()) ? null : values.firstElement();
    }
    /**
     * Builds a DOM from the decoded text with external entities switched off where the factory
     * allows it. If the features cannot be set, parsing goes on with the factory defaults. Any
     * configuration, parse or IO error is logged and returns null, which parsePolicy treats as a
     * rejected policy.
     */
    private static Document parseDocument(final String content) {
        Document document = null;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            FileLogger.debug("parser keeps its external entity settings: " + e.toString());
        }
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(new InputSource(new StringReader(content)));
        } catch (ParserConfigurationException e) {
            FileLogger.errorLog("parser configuration error: " + e.toString());
        } catch (SAXException e) {
            FileLogger.debug("sax error parsing policy: " + e.toString());
        } catch (IOException e) {
            FileLogger.debug("IO error parsing policy: " + e.toString());
        }
        return document;
    }

    /**
     * Return all matching child values.
     *
     * @param node the XML node
     * @param childName name of child nodes to find
     * @return vector of match strings
     */
    @SuppressWarnings("unused")
    private static Vector<String> getAllValues(Element node, String childName) {
       // Same walk as getFirstValue, but it returns every match, and an empty vector when none
       // exist.
       Vector<String> values = new Vector<String>();
       NodeList children = node.getElementsByTagName(childName);
       for (int i=0; i < children.getLength(); i++) {
          Element child = (Element) children.item(i);
          if (child != null) {
              Node text = child.getFirstChild();
              if (text != null) {
                 values.add(text.getNodeValue());
              }
          }
       }
       return values;
    }

    /**
     * Returns false only when the outer SAX pass fails, the decoded text does not parse, or an
     * exception escapes a section. Failures caught inside a section are logged and the result
     * stays true.
     */
    public final boolean parsePolicy(Context context, String policy) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(false);
            spf.setValidating(false);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(this); 
            // getBytes uses the platform default charset, so the input must be encoded to match
            // it.
            InputSource is = new InputSource(new ByteArrayInputStream(policy.getBytes()));
            xr.parse(is);
            // Null when no mdmProfile element was seen; nothing is applied and the method still
            // returns true.
            if (policyContent != null) {
               Document doc = parseDocument(policyContent);
               // A policy that does not parse leaves the one in force as it is.
               if (doc == null) {
                  return false;
               }
               XPathFactory xPathFactory = XPathFactory.newInstance();
               XPath xPath = xPathFactory.newXPath();

               // Parse the wifi policy identifiers.
               try {
                  Node mdmProfile = (Node) xPath.evaluate("/mdmProfile", doc, XPathConstants.NODE);
                  if (mdmProfile != null) {
                      Element e = (Element) mdmProfile;
                      // A missing or non-numeric version makes Integer.valueOf throw before any
                      // setter runs, so none of the three identifiers is stored.
                      int version = Integer.valueOf(e.getAttribute("version"));
                      String uuid = e.getAttribute("uuid");
                      String name = e.getAttribute("name");
                      PreferenceStore.setMdmProfileVersion(version);
                      PreferenceStore.setMdmProfileUuid(uuid);
                      PreferenceStore.setMdmProfileName(name);
                  }
               } catch(Exception x) {
                  FileLogger.error("Exception while parsing the wifi policy identifiers", x);
               }

               // Parse the credentials
               HashMap<String, EapCredentials> credentialMap = new HashMap<String, EapCredentials>();
               try {
                   NodeList nodes = (NodeList) xPath.evaluate("/mdmProfile/credentials/credential",
                           doc, XPathConstants.NODESET);
                   // Keyed by the name attribute. A later credential with the same name replaces
                   // the earlier one, and a missing name gives the empty key.
                   for ( int i = 0; i < nodes.getLength(); i++ ) {
                       Element e = (Element) nodes.item(i);
                       EapCredentials cred = new EapCredentials();
                       cred.name = e.getAttribute("name");
                       cred.username = getFirstValue(e, "username");
                       cred.realm = getFirstValue(e, "realm");
                       cred.role = getFirstValue(e, "role");
                       cred.password = getFirstValue(e, "password");
                       FileLogger.debug("Parsed MDM policy credential: " + cred.name);
                       credentialMap.put(cred.name, cred);
                   }
               } catch(Exception x) {
                   FileLogger.error("Exception while parsing the MDM policy credentials", x);
               }

               // Parse the wifi profiles
               try {
                   // Works on the raw decoded text, not the DOM. The greedy match with DOTALL
                   // spans from the first opening tag to the last closing tag across line breaks,
                   // and group() hands that whole span to the listener.
                   Pattern wifiExp = Pattern.compile("(<wifiNetworkConfigs.*</wifiNetworkConfigs>)",
                           Pattern.DOTALL);
                   Matcher wifiMatch = wifiExp.matcher(policyContent);
                   if (wifiMatch.find()) {
                      if (wifiPolicy != null) {
                          wifiPolicy.onPolicyUpdate(wifiMatch.group(), credentialMap);
                      }
                   } else {
                       // With no wifi section, the listener gets null for both the text and the
                       // credentials.
                       wifiPolicy.onPolicyUpdate(null,null);
                   }
              } catch(Exception x) {
                  FileLogger.error("Exception while parsing the MDM wifi policy", x);
              }

               // Parse and store the VPN profiles
               List<ProfileRecord> profiles = new Vector<ProfileRecord>();
               try {
                   NodeList nodes = (NodeList) xPath.evaluate("/mdmProfile/vpnProfiles/vpnProfile",
                           doc, XPathConstants.NODESET);
                   // The url is compared in lower case against these resource strings, so the
                   // prefixes only match as written in lower case.
                   String secure = context.getString(R.string.HTTPS);
                   String insecure = context.getString(R.string.HTTP);
                   for ( int i = 0; i < nodes.getLength(); i++ ) {
                       Element e = (Element) nodes.item(i);
                       ProfileRecord prof = new ProfileRecord();
                       prof.setMdm(true);

                       // Configure the vpn profile
                       prof.setUuid(e.getAttribute("uuid"));
                       prof.setProfileName(e.getAttribute("name") + ' ' +
                               context.getString(R.string.managed_by_mdm));
                       String url = getFirstValue(e, "url");
                       if (url == null) {
                           FileLogger.warn("missing url for vpn profile: " + prof.getProfileName());
                           // A profile without a url is dropped entirely and never reaches the
                           // database or the policy manager.
                           continue;
                       }
                       // Any url not already starting with the secure prefix is forced onto it.
                       // With secure prefix S and insecure prefix I, I+host becomes S+host, and a
                       // bare host also becomes S+host.
                       if (!url.toLowerCase().startsWith(secure)) {
                           if (url.toLowerCase().startsWith(insecure)) {
                               int i2 = url.toLowerCase().indexOf(insecure) + insecure.length();
                               url = url.substring(i2);
                           }
                           url = secure + url;
                       }
                       prof.setProfileUrl(url);

                       // Configure the EAP credentials for the profile
                       String credentialRef = getFirstValue(e, "credential");
                       // A missing or empty reference leaves the profile without credentials. An
                       // unknown reference is logged, and the profile is still added without them.
                       // Only username, realm and role are copied; the credential's password is
                       // not.
                       if (!TextUtils.isEmpty(credentialRef)) {
                           if (!credentialMap.containsKey(credentialRef)) {
                               FileLogger.warn("unable to locate credentials for vpn profile: "
                                       + prof.getProfileName());
                           } else {
                              EapCredentials cred = credentialMap.get(credentialRef);
                              prof.setUsername(cred.username);
                              prof.setRealm(cred.realm);
                              prof.setRole(cred.role);
                           }
                       }
                       FileLogger.debug("Parsed MDM vpn profile: " + prof.getProfileName());
                       profiles.add(prof);
                   }

                   // pushProfiles runs after every profile is built and before the policy is
                   // applied. The finally closes the adapter even if it throws, but such a throw
                   // skips applyPolicy.
                   JunosDbAdapter db = new JunosDbAdapter(context);
                   db.open();
                   try {
                       db.pushProfiles();
                   } finally {
                       db.close();
                   }

                   // Apply the VPN policy with the parsed profiles.
                   VpnPolicyManager pm = new VpnPolicyManager();
                   // Called even when no vpnProfile nodes exist, in which case it gets an empty
                   // list.
                   pm.applyPolicy(profiles);
               } catch(Exception x) {
                   FileLogger.error("Exception while parsing the MDM vpn profiles", x);
               }

               // Parse the device restriction and store the policy 
               try {
                  NodeList nodes = (NodeList) xPath.evaluate("/mdmProfile/restrictions", doc,
                          XPathConstants.NODESET);
                  // Starts from a fresh DeviceRestrictions on each call. Only an explicit "false",
                  // in any case, disallows a feature; a missing or other value leaves the default.
                  // Several restrictions elements add up.
                  DeviceRestrictions dr = new DeviceRestrictions();
                  for ( int i = 0; i < nodes.getLength(); i++ ) {
                     Element e = (Element) nodes.item(i);
                     String allow = getFirstValue(e, "allowCamera");
                     if (allow != null && allow.compareToIgnoreCase("false") == 0) {
                         dr.disallowCamera();
                     }
                     allow = getFirstValue(e, "allowWifi");
                     if (allow != null && allow.compareToIgnoreCase("false") == 0) {
                         dr.disallowWifi();
                     }
                     allow = getFirstValue(e, "allowBluetooth");
                     if (allow != null && allow.compareToIgnoreCase("false") == 0) {
                         dr.disallowBluetooth();
                     }
                  }

                  // Apply the restrictions
                  dr.applyRestrictions(context);
                  PreferenceStore.setDeviceRestrictions(dr);
               } catch(Exception x) {
                   FileLogger.error("Exception while parsing the MDM policy restrictions", x);
               }
               // The ActiveSync section runs only when this device check passes; otherwise nothing
               // is done for those accounts.
               if (DeviceReport.hasEnterprisePolicy(239)) {
                 // Parse the EAS profiles and store the policy
                 List<EasProfile> easProfiles = new Vector<EasProfile>();
                 try {
                   // The double slash finds activeSyncConfig elements at any depth under
                   // activeSyncConfigs.
                   NodeList nodes = (NodeList) xPath.evaluate(
                           "/mdmProfile/activeSyncConfigs//activeSyncConfig", doc,
                           XPathConstants.NODESET);
                   for (int i = 0; i < nodes.getLength(); i++) {
                     Element e = (Element) nodes.item(i);
                     // get the necessary info
                     String uuid = e.getAttribute("uuid");
                     String userName = getFirstValue(e, "userName");
                     String hostName = getFirstValue(e, "host");
                     String domain = getFirstValue(e, "domain");
                     String password = getFirstValue(e, "password");
                     String syncLookbackDays = getFirstValue(e, "syncLookbackDays");
                     // Unlike the restriction flags, this is case-sensitive: "true" enables SSL,
                     // while "True" or a missing value leaves it off.
                     boolean useSSL = "true".equals(getFirstValue(e, "useSSL"));
                     // create profile data
                     EasProfile profile = new EasProfile(userName,hostName,domain,
                               useSSL,uuid,password,syncLookbackDays,
                               DeviceReport.getDeviceIdentifier(context));
                     easProfiles.add(profile);
                   }

                   EasManager eas = new EasManager(context);
                   // All parsed accounts are saved together, including an empty list when the
                   // policy has none.
                   eas.saveProfiles(easProfiles);
                 } catch (Exception e ) {
                   FileLogger.error("Exception while parsing the MDM policy EAS accounts", e);
                 }
               }
           }
        } catch (Exception x) {
            // Covers SAX setup and parse errors, plus anything thrown outside the per-section
            // catches.
            FileLogger.error("Unable to process the MDM policy", x);
            return false;
        }
        return true;
    }

    @Override
    public final void characters(final char[] ch, final int start, final int count) {
        // SAX may deliver one element's text in several calls, so the pieces are appended rather
        // than replaced.
        if (capturing) {
            textBuffer.append(ch, start, count);
        }
    }

    @Override
    public final void endElement(final String uri, final String sname, final String qname) {
        // Any end tag stops capture. So mdmProfile must hold its payload as plain text: a child
        // element would reset the buffer and end capture early. The parser is not namespace-aware,
        // so qname is the raw tag as written.
        capturing = false;
        if (qname.equals("mdmProfile")) {
            policyContent = AesCrypto.decrypt(PreferenceStore.getKey(),textBuffer.toString());
        }
    }

    @Override
    public final void startElement(final String namespaceURI, final String sname, final String qname,
                                   final Attributes attrs) {
        // A new buffer for every element drops any text gathered for the previous one.
        textBuffer = new StringBuffer();
        capturing = true;
    }
}

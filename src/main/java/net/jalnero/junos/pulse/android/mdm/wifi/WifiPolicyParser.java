/*
 * Turns an XML Wi-Fi policy into Android Wi-Fi configurations. parseDocument builds a DOM from a
 * string. parse then takes each wifiNetworkConfig under the wifiNetworkConfigs root and has
 * parseNetwork fill one WifiNetworkEntry with the SSID, BSSID, priority and hidden flag.
 * parseNetwork then reads the security child and maps its name lists onto WifiConfiguration bit
 * sets, adding defaults when nothing is recognised, and applies EAP, WEP and pre-shared key
 * values. EAP credentials come from the caller's map, keyed by each network's eapCredentials text.
 * Static helpers read the first text value of a tag and parse it with a fallback.
 */
package net.jalnero.junos.pulse.android.mdm.wifi;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import android.net.wifi.WifiConfiguration;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.WifiUtil;
import net.jalnero.junos.pulse.android.mdm.EapCredentials;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class WifiPolicyParser {
	private final String tag = "WifiPolicyParser";
	/**
	 * One XPath per parser, built in the constructor and used by parseNetwork, parseSecurity and
	 * parse; the static helpers do not touch it.
	 */
	private XPath xpath;
	
	public WifiPolicyParser() {
		xpath = XPathFactory.newInstance().newXPath();
	}
	
	/**
	 * Returns origValue when the tag is absent or its text is not a plain integer. For example,
	 * "12" gives 12, and "abc" or " 12" (parseInt does not trim) logs and gives origValue.
	 */
	private static int getIntValue(Element parent, String itemName, int origValue) {
		int retval = origValue;
		String item = getElementText(parent, itemName);
		
		if(item != null) {
			try {
				retval = Integer.parseInt(item);
			} catch(Exception e) {
				FileLogger.debug("exception caught parsing int: "+e.toString());
			}
		}
		return retval;
	}

	/**
	 * Same fallback rule as getIntValue, but parsed with Long.parseLong.
	 */
	private static long getLongValue(Element parent, String itemName, long origValue) {
		long retval = origValue;
		String item = getElementText(parent, itemName);
		
		if(item != null) {
			try {
				retval = Long.parseLong(item);
			} catch(Exception e) {
				FileLogger.debug("exception caught parsing long: "+e.toString());
			}
		}
		return retval;
	}
	
	// if there are multiple tags of same name, then return first one
	private static String getElementText(Element parent, String tag) {
		Vector result = new Vector();
		// getElementsByTagName matches descendants at any depth in document order, not only direct
		// children, so a tag nested deeper inside parent also counts.
		NodeList nl = parent.getElementsByTagName(tag);
		for(int i = 0; i < nl.getLength(); i++) {
			Element elt = (Element)nl.item(i);
			if(elt != null) {
				// Only the first child node's value is taken; an element with no children, such as
				// an empty tag, is skipped, and the next match is used instead.
				Node n = elt.getFirstChild();
				if(n != null) {
					String val = n.getNodeValue();
					result.add(val);
				}
			}
		}
		// Null means no matching element had any child node; callers treat null as "not given".
		return result.isEmpty() ? null : (String)result.firstElement();
	}
	
	/**
	 * Builds one entry from a wifiNetworkConfig element. General fields are read first, then the
	 * optional security child is applied in a fixed order. Key management must be parsed before
	 * the EAP check, because that check reads the key management bit set. Each XPath failure is
	 * logged and the entry is still returned, with whatever was filled before the failure.
	 */
	private WifiNetworkEntry parseNetwork(Element e,
										  HashMap fallbackEapCredentials) {
		WifiNetworkEntry entry = new WifiNetworkEntry();
		entry.config = new WifiConfigurationEx();
		
		// The name attribute becomes the map key in parse.
		entry.name = e.getAttribute("name");
		
		// apply general network parameters
		String ssid = getElementText(e, "ssid");
		// The same WifiUtil.quoteSsid helper also wraps the pre-shared key further down.
		entry.config.SSID = WifiUtil.quoteSsid(ssid);
		entry.config.BSSID = getElementText(e,  "bssid");
		// Defaults to 1 when missing or non-numeric; equals on the entry also compares this
		// priority.
		entry.config.priority = getIntValue(e, "priority", 1);
		// Any integer other than 0 counts as hidden: "2" and "-1" both give true, while "0", a
		// missing tag or a non-numeric value give false.
		entry.config.hiddenSSID = (getIntValue(e, "hiddenssid", 0) != 0);
		// Hashes the concatenated text of the whole element, including the security block but not
		// attributes, so renaming a network alone leaves contentHash unchanged.
		entry.contentHash = e.getTextContent().hashCode();
		
		// apply general security configuration
		try {
			// The relative path "security" selects a direct child; NODE yields the first one or
			// null, and with null every security step below is skipped.
			Element security = (Element) xpath.evaluate("security",
					e,
					XPathConstants.NODE);
		
			if(null != security) {
				try {
					// Unlike the lists that follow, auth algorithms get no default when none are
					// recognised.
					NodeList authAlgorithms = (NodeList) xpath.evaluate("authAlgorithms//authAlgorithm",
							security,
							XPathConstants.NODESET);
					for(int i = 0; i < authAlgorithms.getLength(); ++i) {
						String algorithm = authAlgorithms.item(i).getTextContent();
					
						// Matching is exact and case-sensitive. Blank text is ignored silently,
						// while any other unknown value is logged and ignored.
						if(algorithm.equals("LEAP")) {
							entry.config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.LEAP);
						} else if(algorithm.equals("OPEN")) {
							entry.config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
						} else if(algorithm.equals("SHARED")) {
							entry.config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
						} else if (!algorithm.equals("")){
							FileLogger.warn("encountered unknown auth algorithm: "+authAlgorithms.item(i));
						}
					}
				} catch (XPathExpressionException ExceptionObj) {
					FileLogger.errorLog("error parsing allowed auth algorithms: "+ExceptionObj.toString());
				}
				
				try {
					NodeList keyManagements = (NodeList) xpath.evaluate("keyManagements//keyManagement",
							security,
							XPathConstants.NODESET);
					for(int i = 0; i < keyManagements.getLength(); ++i) {
						String keymgmt = keyManagements.item(i).getTextContent();
					
						if(keymgmt.equals("NONE")) {
							entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						} else if(keymgmt.equals("WPA_PSK")) {
							entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
						} else if(keymgmt.equals("WPA_EAP")) {
							entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
						} else if(keymgmt.equals("IEEE8021X")) {
							entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
						} else if (!keymgmt.equals("")){
							FileLogger.warn("encountered unknown key management: "+keymgmt);
						}
					}
					
					// if no valid key management mechanisms are specified, then add a reasonable
					// default
					if(entry.config.allowedKeyManagement.isEmpty()) {
						entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
						entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					}
				} catch (XPathExpressionException ExceptionObj) {
					FileLogger.errorLog("error parsing allowed key mgmt protocols: "+ExceptionObj.toString());
				}
				
				try {				
					NodeList groupCiphers = (NodeList) xpath.evaluate("groupCiphers//groupCipher",
							security,
							XPathConstants.NODESET);
					for(int i = 0; i < groupCiphers.getLength(); ++i) {
						String groupCipher = groupCiphers.item(i).getTextContent();
					
						if(groupCipher.equals("CCMP")) {
							entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
						} else if(groupCipher.equals("TKIP")) {
							entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
						} else if(groupCipher.equals("WEP104")) {
							entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
						} else if(groupCipher.equals("WEP40")) {
							entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
						} else if (!groupCipher.equals("")){
							FileLogger.warn("encountered unknown group cipher: "+groupCipher);
						}
					}

					// add reasonable defaults if there aren't any valid group ciphers
					if(entry.config.allowedGroupCiphers.isEmpty()) {
						entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
						entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
						entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
						entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					}
				} catch (XPathExpressionException ExceptionObj) {
					FileLogger.errorLog("error parsing allowed group ciphers: "+ExceptionObj.toString());
				}
				
				try {				
					NodeList pairwiseCiphers = (NodeList) xpath.evaluate("pairWiseCiphers//pairWiseCipher",
							security,
							XPathConstants.NODESET);
					for(int i = 0; i < pairwiseCiphers.getLength(); ++i) {
						String cipher = pairwiseCiphers.item(i).getTextContent();
					
						if(cipher.equals("NONE")) {
							entry.config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
						} else if(cipher.equals("TKIP")) {
							entry.config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
						} else if(cipher.equals("CCMP")) {
							entry.config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						} else if (!cipher.equals("")){
							FileLogger.warn("encountered unknown pairwise cipher: "+cipher);
						}
					}
					
					// add reasonable defaults if there aren't any valid pairwise ciphers
					if(entry.config.allowedPairwiseCiphers.isEmpty()) {
						entry.config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						entry.config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					}
				} catch (XPathExpressionException ExceptionObj) {
					FileLogger.errorLog("error parsing allowed pairwise ciphers: "+ExceptionObj.toString());
				}
				
				try {	
					NodeList protocols = (NodeList) xpath.evaluate("securityProtocols//securityProtocol",
							security,
							XPathConstants.NODESET);
					for(int i = 0; i < protocols.getLength(); ++i) {
						String protocol = protocols.item(i).getTextContent();

						if(protocol.equals("WPA")) {
							entry.config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
						} else if(protocol.equals("RSN")) {
							entry.config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						} else if (!protocol.equals("")){
							FileLogger.warn("encountered unknown protocol: "+protocol);
						}
					}
				
					// add reasonable defaults if there aren't any valid protocols
					if(entry.config.allowedProtocols.isEmpty()) {
						entry.config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
						entry.config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					}
				} catch (XPathExpressionException ExceptionObj) {
					FileLogger.errorLog("error parsing allowed protocols: "+ExceptionObj.toString());
				}
				
				// apply eap settings, if applicable
				if(entry.config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
					entry.config.setEapValue(getElementText(security, "eapMethod"));
					String eapPhase2 = getElementText(security, "eapPhase2");
					// The phase 2 text gets an "auth=" prefix, so "MSCHAPV2" becomes
					// "auth=MSCHAPV2"; when the tag is missing, null is passed.
					entry.config.setPhase2Value(eapPhase2 == null ? null : "auth=" + eapPhase2);
					entry.config.setAnonymousIdentityValue(getElementText(security, "eapAnonymousIdentity"));
					entry.config.setCaCertValue(getElementText(security, "eapCaCert"));
					
					String eapCredName = getElementText(security, "eapCredentials");
					if(eapCredName == null) {
						FileLogger.warn("unable to locate eap credentials for network: "+entry.name);
					} else {
						// The name is looked up in the caller's map; an unknown name sets no
						// identity, password or certificates and logs nothing.
						EapCredentials creds = (EapCredentials) fallbackEapCredentials.get(eapCredName);
						if(creds != null) {
							entry.config.setIdentityValue(creds.username);
							entry.config.setPasswordValue(creds.password);
							entry.config.setClientCertValue(creds.clientCert);
							entry.config.setPrivateKeyValue(creds.privateKey);
						}
					}
				}
				
				// apply wep settings, if applicable
				NodeList wepConfigs = security.getElementsByTagName("wepConfig");
				if(wepConfigs != null && wepConfigs.getLength() > 0) {
					for(int j = 0; j < wepConfigs.getLength(); ++j) {
						Element wepConfig = (Element) wepConfigs.item(j);
						WifiConfigurationEx c = entry.config;
						    
						// Element names are numbered from 1 and setters from 0, so wepKey1 fills
						// key 0 and wepKey4 fills key 3.
						String wepKey0 = getElementText(wepConfig, "wepKey1");
						if(wepKey0 != null) c.setWepKey0(wepKey0);
						    
						String wepKey1 = getElementText(wepConfig, "wepKey2");
						if(wepKey1 != null) c.setWepKey1(wepKey1);
						    
						String wepKey2 = getElementText(wepConfig, "wepKey3");
						if(wepKey2 != null) c.setWepKey2(wepKey2);
						    
						String wepKey3 = getElementText(wepConfig, "wepKey4");
						if(wepKey3 != null) c.setWepKey3(wepKey3);

						// A non-numeric index keeps the earlier one.
						c.wepTxKeyIndex = getIntValue(wepConfig, "wepKeyDefaultIndex", c.wepTxKeyIndex);
					}
				}
				
				// apply wpa pre shared key, if applicable
				String presharedKey = getElementText(security, "wpaPresharedKey");
				if(presharedKey != null) entry.config.setPreSharedKey(WifiUtil.quoteSsid(presharedKey));
			}
		} catch (XPathExpressionException ExceptionObj) {
			// Reached only when the "security" lookup itself fails; the SSID in the message
			// identifies the network.
			FileLogger.errorLog("invalid authentication block under wifi config: "+entry.config.SSID+" "+ExceptionObj.toString());
		}
		
		return entry;
	}
	
	/**
	 * Parses an XML string into a DOM and returns null on any configuration, SAX or IO error, each
	 * of which is logged.
	 */
	public static Document parseDocument(String xmlstring) {
		Document retVal = null;
		Document doc = null;
		DocumentBuilderFactory factory2 = DocumentBuilderFactory.newInstance();
		// keep external entities from being resolved, where the parser supports it
		try {
			// Each setFeature may throw for parsers that lack the feature. The catch swallows
			// that, and parsing continues with the factory's defaults.
			factory2.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}

		//Get the DOM Builder
		FileLogger.infoLog("parsing server xml config");
		try {
			DocumentBuilder builder = factory2.newDocumentBuilder();
			InputSource ips = new InputSource(new StringReader(xmlstring));			
			// StringReader feeds the whole string, so the XML must be complete in memory before
			// this call.
			doc = builder.parse(ips);
		} catch (ParserConfigurationException e) {
			FileLogger.errorLog("parser configuration error: "+e.toString());
		} catch (SAXException e) {
			FileLogger.debug("sax error parsing policy: "+e.toString());
		} catch (IOException e) {
			FileLogger.debug("IO error parsing policy: "+e.toString());
		}
		
		// retVal is never assigned, so the result is either the parsed document or null.
		return doc != null ? doc : retVal;
	}

	/**
	 * Applies one wepConfig element to ex with the same key numbering as parseNetwork. A bad
	 * default index keeps the earlier one.
	 */
	private static void applyWepKeys(WifiConfigurationEx ex, Element e) {
		String wepKey0 = getElementText(e, "wepKey1");
		if(wepKey0 != null) ex.setWepKey0(wepKey0);
		    
		String wepKey1 = getElementText(e, "wepKey2");
		if(wepKey1 != null) ex.setWepKey1(wepKey1);
		    
		String wepKey2 = getElementText(e, "wepKey3");
		if(wepKey2 != null) ex.setWepKey2(wepKey2);
		    
		String wepKey3 = getElementText(e, "wepKey4");
		if(wepKey3 != null) ex.setWepKey3(wepKey3);

		ex.wepTxKeyIndex = getIntValue(e, "wepKeyDefaultIndex", ex.wepTxKeyIndex);
		
	}

	/**
	 * Applies a security element's children to entry.config with the same names, defaults and
	 * order as the security block in parseNetwork. Here e must be the security element itself,
	 * since every path is relative to it.
	 */
	private void parseSecurity(WifiNetworkEntry entry, Element e, HashMap fallbackEapCredentials) {
		try {
			NodeList authAlgorithms = (NodeList) xpath.evaluate("authAlgorithms//authAlgorithm",
					e,
					XPathConstants.NODESET);
			for(int i = 0; i < authAlgorithms.getLength(); ++i) {
				String algorithm = authAlgorithms.item(i).getTextContent();
			
				if(algorithm.equals("LEAP")) {
					entry.config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.LEAP);
				} else if(algorithm.equals("OPEN")) {
					entry.config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				} else if(algorithm.equals("SHARED")) {
					entry.config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				} else if (!algorithm.equals("")){
					FileLogger.warn("encountered unknown auth algorithm: "+authAlgorithms.item(i));
				}
			}
		} catch (XPathExpressionException ExceptionObj) {
			FileLogger.errorLog("error parsing allowed auth algorithms: "+ExceptionObj.toString());
		}
		
		try {
			NodeList keyManagements = (NodeList) xpath.evaluate("keyManagements//keyManagement",
					e,
					XPathConstants.NODESET);
			for(int i = 0; i < keyManagements.getLength(); ++i) {
				String keymgmt = keyManagements.item(i).getTextContent();
			
				if(keymgmt.equals("NONE")) {
					entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				} else if(keymgmt.equals("WPA_PSK")) {
					entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				} else if(keymgmt.equals("WPA_EAP")) {
					entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
				} else if(keymgmt.equals("IEEE8021X")) {
					entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
				} else if (!keymgmt.equals("")){
					FileLogger.warn("encountered unknown key management: "+keymgmt);
				}
			}
			
			// if no valid key management mechanisms are specified, then add a reasonable
			// default
			if(entry.config.allowedKeyManagement.isEmpty()) {
				entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
				entry.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			}
		} catch (XPathExpressionException ExceptionObj) {
			FileLogger.errorLog("error parsing allowed key mgmt protocols: "+ExceptionObj.toString());
		}
		
		try {				
			NodeList groupCiphers = (NodeList) xpath.evaluate("groupCiphers//groupCipher",
					e,
					XPathConstants.NODESET);
			for(int i = 0; i < groupCiphers.getLength(); ++i) {
				String groupCipher = groupCiphers.item(i).getTextContent();
			
				if(groupCipher.equals("CCMP")) {
					entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				} else if(groupCipher.equals("TKIP")) {
					entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				} else if(groupCipher.equals("WEP104")) {
					entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				} else if(groupCipher.equals("WEP40")) {
					entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				} else if (!groupCipher.equals("")){
					FileLogger.warn("encountered unknown group cipher: "+groupCipher);
				}
			}

			// add reasonable defaults if there aren't any valid group ciphers
			if(entry.config.allowedGroupCiphers.isEmpty()) {
				entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				entry.config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			}
		} catch (XPathExpressionException ExceptionObj) {
			FileLogger.errorLog("error parsing allowed group ciphers: "+ExceptionObj.toString());
		}
		
		try {				
			NodeList pairwiseCiphers = (NodeList) xpath.evaluate("pairWiseCiphers//pairWiseCipher",
					e,
					XPathConstants.NODESET);
			for(int i = 0; i < pairwiseCiphers.getLength(); ++i) {
				String cipher = pairwiseCiphers.item(i).getTextContent();
			
				if(cipher.equals("NONE")) {
					entry.config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
				} else if(cipher.equals("TKIP")) {
					entry.config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				} else if(cipher.equals("CCMP")) {
					entry.config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				} else if (!cipher.equals("")){
					FileLogger.warn("encountered unknown pairwise cipher: "+cipher);
				}
			}
			
			// add reasonable defaults if there aren't any valid pairwise ciphers
			if(entry.config.allowedPairwiseCiphers.isEmpty()) {
				entry.config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				entry.config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			}
		} catch (XPathExpressionException ExceptionObj) {
			FileLogger.errorLog("error parsing allowed pairwise ciphers: "+ExceptionObj.toString());
		}
		
		try {	
			NodeList protocols = (NodeList) xpath.evaluate("securityProtocols//securityProtocol",
					e,
					XPathConstants.NODESET);
			for(int i = 0; i < protocols.getLength(); ++i) {
				String protocol = protocols.item(i).getTextContent();

				if(protocol.equals("WPA")) {
					entry.config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				} else if(protocol.equals("RSN")) {
					entry.config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				} else if (!protocol.equals("")){
					FileLogger.warn("encountered unknown protocol: "+protocol);
				}
			}
		
			// add reasonable defaults if there aren't any valid protocols
			if(entry.config.allowedProtocols.isEmpty()) {
				entry.config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				entry.config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			}
		} catch (XPathExpressionException ExceptionObj) {
			FileLogger.errorLog("error parsing allowed protocols: "+ExceptionObj.toString());
		}
		
		// apply eap settings, if applicable
		if(entry.config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			entry.config.setEapValue(getElementText(e, "eapMethod"));
			String eapPhase2 = getElementText(e, "eapPhase2");
			entry.config.setPhase2Value(eapPhase2 == null ? null : "auth=" + eapPhase2);
			entry.config.setAnonymousIdentityValue(getElementText(e, "eapAnonymousIdentity"));
			entry.config.setCaCertValue(getElementText(e, "eapCaCert"));
			
			String eapCredName = getElementText(e, "eapCredentials");
			if(eapCredName == null) {
				FileLogger.warn("unable to locate eap credentials for network: "+entry.name);
			} else {
				EapCredentials creds = (EapCredentials) fallbackEapCredentials.get(eapCredName);
				if(creds != null) {
					entry.config.setIdentityValue(creds.username);
					entry.config.setPasswordValue(creds.password);
					entry.config.setClientCertValue(creds.clientCert);
					entry.config.setPrivateKeyValue(creds.privateKey);
				}
			}
		}
		
		// apply wep settings, if applicable
		NodeList wepConfigs = e.getElementsByTagName("wepConfig");
		// Each wepConfig overwrites only the keys it contains; the default index keeps its earlier
		// value when the tag is missing or non-numeric.
		if(wepConfigs != null && wepConfigs.getLength() > 0) {
			for(int j = 0; j < wepConfigs.getLength(); ++j) {
				Element wepConfig = (Element) wepConfigs.item(j);
				WifiConfigurationEx c = entry.config;
				    
				String wepKey0 = getElementText(wepConfig, "wepKey1");
				if(wepKey0 != null) c.setWepKey0(wepKey0);
				    
				String wepKey1 = getElementText(wepConfig, "wepKey2");
				if(wepKey1 != null) c.setWepKey1(wepKey1);
				    
				String wepKey2 = getElementText(wepConfig, "wepKey3");
				if(wepKey2 != null) c.setWepKey2(wepKey2);
				    
				String wepKey3 = getElementText(wepConfig, "wepKey4");
				if(wepKey3 != null) c.setWepKey3(wepKey3);

				c.wepTxKeyIndex = getIntValue(wepConfig, "wepKeyDefaultIndex", c.wepTxKeyIndex);
			}
		}
		
		// apply wpa pre shared key, if applicable
		String presharedKey = getElementText(e, "wpaPresharedKey");
		if(presharedKey != null) entry.config.setPreSharedKey(WifiUtil.quoteSsid(presharedKey));
	}
	
	/**
	 * Reads a flag from the first matching tag, after trimming whitespace. "true" or "false" in
	 * any case is taken as is. Otherwise an integer above 0 gives true and 0 or below gives false,
	 * while anything else keeps origValue. For example, "TRUE" gives true, "0" gives false and
	 * "yes" keeps origValue.
	 */
	private static boolean getBooleanValue(Element parent, String itemName, boolean origValue){
		boolean retval = origValue;
		String item = getElementText(parent, itemName);
		if(item != null) {
			item = item.trim();
			if(item.equalsIgnoreCase("false")){
				retval = false;
			}
			else if(item.equalsIgnoreCase("true")){
				retval = true;
			}
			else{
				try {
					if(Integer.parseInt(item) > 0)
						retval = true;
					else
						retval = false;
				} catch(Exception ExceptionObj) {
					FileLogger.debug("exception caught parsing boolean: "+ExceptionObj.toString());
				}
			}
			
		}
		return retval;
	}
	
	/**
	 * Like getElementText but keeps every value in document order. It returns an empty Vector,
	 * never null, when nothing matches.
	 */
	private static Vector getElementValues(Element parent, String tag){
		Vector result = new Vector();
		
		NodeList nl = parent.getElementsByTagName(tag);
		for(int i = 0; i < nl.getLength(); i++){
			Element elt = (Element)nl.item(i);
			if(elt != null) {
				Node n = elt.getFirstChild();
				if(n != null) {
					String val = n.getNodeValue();
					result.add(val);
				}
			}
		}
		
		return result;
	}	
	
	/**
	 * Builds a WifiPolicy from a parsed document. The caller's credential map is stored on the
	 * policy and handed to every parseNetwork call. The document and the name map are set even
	 * when the XPath query fails, in which case the map is empty.
	 */
	public final WifiPolicy parse(Document doc, HashMap eapCredentials){

	    WifiPolicy policy = new WifiPolicy();
	    HashMap networks = new HashMap();
		
		try {
			policy.fallbackNetworks = eapCredentials;
			
			// Matches only when the root element is wifiNetworkConfigs; the configs may sit at any
			// depth beneath it.
			NodeList wifiNetworkNodes = (NodeList) xpath.evaluate("/wifiNetworkConfigs//wifiNetworkConfig",
																	  doc,
																	  XPathConstants.NODESET);
			
			for(int i = 0 ; i < wifiNetworkNodes.getLength(); i++) {
				WifiNetworkEntry network = parseNetwork((Element)wifiNetworkNodes.item(i), 
														policy.fallbackNetworks);
				// Entries whose config reports getManaged() as true are dropped, with a debug log.
				// The others are keyed by name, so a later network with the same name replaces the
				// earlier one.
				if(!network.config.getManaged())
					networks.put(network.name, network);
				else
					FileLogger.debug("Network config is unsupported and will not be applied");					
			}
		} catch (XPathExpressionException ExceptionObj) {
			FileLogger.errorLog("xpath error parsing wifiNetworkConfigs block: "+ExceptionObj.toString());
		}
		
		// The document is kept on the policy next to the parsed map, so callers can reach both.
		policy.document = doc;
	    policy.networksByName = networks;
		return policy;
	}
}

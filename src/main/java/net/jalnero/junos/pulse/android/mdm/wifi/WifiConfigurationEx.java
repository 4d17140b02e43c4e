/*
 * Extends the platform WifiConfiguration so that two configurations can be compared field by
 * field, and exposes the enterprise (EAP) settings that the parent holds only in objects of its
 * nested EnterpriseField class. WEP keys and the pre-shared key are written both to the parent and
 * to private copies that equals reads. The constructor uses reflection to resolve that nested
 * class, the eight public WifiConfiguration fields that hold it, and its setValue and value
 * methods. The enterprise getters and setters then invoke those handles, printing any failure
 * instead of throwing it.
 */
package net.jalnero.junos.pulse.android.mdm.wifi;

import android.net.wifi.WifiConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.BitSet;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.WifiUtil;

public class WifiConfigurationEx extends WifiConfiguration {
	private static final String TAG = "WifiConfigurationEx";
	/**
	 * Only stored here and compared in equals; setAuthType does not write it into the parent's
	 * allowedAuthAlgorithms.
	 */
	private int authType = WifiConfiguration.AuthAlgorithm.OPEN;
	/**
	 * Copies of values that are also written to the parent; equals compares these rather than the
	 * parent's wepKeys array.
	 */
	private String wepKey0;
	private String wepKey1;
	private String wepKey2;
	private String wepKey3;
	private String preSharedKey;
	
	private String unusedString;
	private boolean managed;
	
	/**
	 * Reflection handles filled by initEnterpriseFields; any handle that is not found stays null.
	 * If valueMethod is null, every enterprise getter returns null because the
	 * NullPointerException is caught, and every setter does nothing. Two such instances therefore
	 * match on all eight enterprise values in equals.
	 */
	private Class enterpriseFieldClass = null;
	private Method setValueMethod = null;
	private Method valueMethod = null;
	private Field eapField = null;
	private Field phase2Field = null;
	private Field anonymousIdentityField = null;
	private Field caCertField = null;
	private Field privateKeyField = null;
	private Field identityField = null;
	private Field passwordField = null;
	private Field clientCertField = null;
	
	/**
	 * Binary name with '$', the form Class.getName returns for a nested class, so it can be
	 * matched against the classes from WifiConfiguration.class.getClasses().
	 */
	private static final String enterpriseFieldClassName = "android.net.wifi.WifiConfiguration$EnterpriseField";
	
	/**
	 * Names of the public WifiConfiguration fields that each hold an EnterpriseField object; each
	 * is matched exactly against the trimmed reflected name.
	 */
	private static final String eapKey = "eap";
	private static final String phase2Key = "phase2";
	private static final String anonymousIdentityKey = "anonymous_identity";
	private static final String caCertKey = "ca_cert";
	private static final String privateKeyKey = "private_key";
	private static final String identityKey = "identity";
	private static final String passwordKey = "password";
	private static final String clientCertKey = "client_cert";
	
	/**
	 * Every instance repeats the reflective lookup, so a freshly built object is ready for the
	 * enterprise setters.
	 */
	public WifiConfigurationEx () {
		super();
		initEnterpriseFields();
	}
	
	private void setManaged(boolean managed) {
		this.managed = managed;
	}
	
	public final boolean getManaged() {
		return managed;
	}

	public final void setAuthType(int authType) {
		this.authType = authType;
	}

	/**
	 * Updates both the private copy used by equals and slot 0 of the parent's wepKeys array;
	 * setting only one would make equals and the key handed to the platform disagree.
	 */
	public final void setWepKey0(String wepKey0) {
		this.wepKey0 = wepKey0;
		wepKeys[0] = wepKey0;
	}

	public final void setWepKey1(String wepKey1) {
		this.wepKey1 = wepKey1;
		wepKeys[1] = wepKey1;
	}

	public final void setWepKey2(String wepKey2) {
		this.wepKey2 = wepKey2;
		wepKeys[2] = wepKey2;
	}

	public final void setWepKey3(String wepKey3) {
		this.wepKey3 = wepKey3;
		wepKeys[3] = wepKey3;
	}

	/**
	 * Inside this class the name preSharedKey refers to the private field that hides the parent's,
	 * so the parent value has to be set explicitly through super.
	 */
	public final void setPreSharedKey(String preSharedKey) {
		this.preSharedKey = preSharedKey;
		super.preSharedKey = preSharedKey;
	}
	
	/**
	 * Null-safe comparison: two nulls are equal and a null against a value is not; a value against
	 * null gives false through String.equals.
	 */
	private static boolean stringsEqual(String a, String b) {
		if (a == null && b == null) {
			return true;
		} else if (a == null && b != null) {
			return false;
		} else {
			return a.equals(b);
		}
	}
	
	private static boolean bitSetsEqual(BitSet a, BitSet b){
		if (a == null && b == null) {
			return true;
		} else if (a == null && b != null) {
			return false;
		} else {
			return a.equals(b);
		}
	}
	
	/**
	 * Checks the properties in a fixed order and stops at the first mismatch. An object that is
	 * not a WifiConfigurationEx never matches, not even a plain WifiConfiguration with the same
	 * settings. networkId and status are included, so two otherwise identical configurations with
	 * network ids 3 and 5 compare unequal. Enterprise values are read through the reflective
	 * getters, so a failed read gives null on that side and matches only another null.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (this == obj) {
			isEqual = true;
		} else if (!(obj instanceof WifiConfigurationEx)) {
			isEqual = false;
		} else {
			WifiConfigurationEx other = (WifiConfigurationEx)obj;
			if (bitSetsEqual(this.allowedAuthAlgorithms,other.allowedAuthAlgorithms) == false)
			{
				isEqual = false;
			}
			else if (bitSetsEqual(this.allowedGroupCiphers,other.allowedGroupCiphers) == false)
			{
				isEqual = false;
			}
			else if (bitSetsEqual(this.allowedKeyManagement,other.allowedKeyManagement) == false)
			{
				isEqual = false;
			}
			else if (bitSetsEqual(this.allowedPairwiseCiphers,other.allowedPairwiseCiphers) == false)
			{
				isEqual = false;
			}
			else if (bitSetsEqual(this.allowedProtocols,other.allowedProtocols) == false)
			{
				isEqual = false;
			}
			else if (stringsEqual(this.BSSID,other.BSSID) == false)
			{
				isEqual = false;
			}
			else if (stringsEqual(this.SSID,other.SSID) == false)
			{
				isEqual = false;
			}
			else if (this.networkId != other.networkId)
			{
				isEqual = false;
			}
			else if (stringsEqual(this.preSharedKey, other.preSharedKey) == false)
			{
				isEqual = false;
			}
			else if (this.authType != other.authType)
			{
				isEqual = false;

			}
			else if (this.status != other.status)
			{
				isEqual = false;

			}
			else if (stringsEqual(this.wepKey0, other.wepKey0) == false)
			{
				isEqual = false;

			}
			else if (stringsEqual(this.wepKey1,other.wepKey1) == false)
			{
				isEqual = false;

			}
			else if (stringsEqual(this.wepKey2,other.wepKey2) == false)
			{
				isEqual = false;

			}
			else if (stringsEqual(this.wepKey3,other.wepKey3) == false)
			{
				isEqual = false;

			}
			else if (this.wepTxKeyIndex != other.wepTxKeyIndex) 
			{
				isEqual = false;

			}
			else if (stringsEqual(getIdentityValue(),other.getIdentityValue()) == false)
			{
				isEqual = false;

			}
			else if (stringsEqual(getCaCertValue(),other.getCaCertValue()) == false)
			{
				isEqual = false;

			}
			else if (stringsEqual(getPhase2Value(),other.getPhase2Value()) == false)
			{
				isEqual = false;

			}
			else if (stringsEqual(getEapValue(),other.getEapValue()) == false)
			{
				isEqual = false;

			}
			else if (stringsEqual(getAnonymousIdentityValue(),other.getAnonymousIdentityValue()) == false)
			{
				isEqual = false;

			}
			else if (stringsEqual(getPasswordValue(),other.getPasswordValue()) == false)
			{
				isEqual = false;

			}
			else if (stringsEqual(getPrivateKeyValue(),other.getPrivateKeyValue()) == false)
			{
				isEqual = false;

			}
			else if (stringsEqual(getClientCertValue(),other.getClientCertValue()) == false)
			{
				isEqual = false;

			}
			else
			{
				isEqual = true;
			}
		}
		return isEqual;
	}

	private String getDecodedSsid() {

		return WifiUtil.unquoteSsid(SSID);
	}

	private int getAuthTypeValue() {
		return authType;
	}

	private String getWepKey0() {
		return wepKey0;
	}

	private String getWepKey1() {
		return wepKey1;
	}

	private String getWepKey2() {
		return wepKey2;
	}

	private String getWepKey3() {
		return wepKey3;
	}

	private String getPreSharedKey() { 
		return preSharedKey;
	}

	/**
	 * Reads the EnterpriseField object stored in this instance's eap field and calls its
	 * no-argument value method. Any exception, including one from a null handle or from a result
	 * that is not a String, is printed and null is returned.
	 */
	private String getEapValue() { 
		Object returnVal = null;
		String value = null;
		try {
			 returnVal = valueMethod.invoke(eapField.get(this), (Object[])null);

			 value = (String) returnVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * Same pattern as getEapValue for the phase2 field; each getter below differs only in the
	 * field it reads.
	 */
	private String getPhase2Value() { 
		Object returnVal = null;
		String value = null;
		try {
			 returnVal = valueMethod.invoke(phase2Field.get(this), (Object[])null);

			 value = (String) returnVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	private String getAnonymousIdentityValue() { 
		Object returnVal = null;
		String value = null;
		try {
			 returnVal = valueMethod.invoke(anonymousIdentityField.get(this), (Object[])null);

			 value = (String) returnVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	private String getCaCertValue() { 
		Object returnVal = null;
		String value = null;
		try {
			 returnVal = valueMethod.invoke(caCertField.get(this), (Object[])null);

			 value = (String) returnVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	private String getPrivateKeyValue() { 
		Object returnVal = null;
		String value = null;
		try {
			 returnVal = valueMethod.invoke(privateKeyField.get(this), (Object[])null);

			 value = (String) returnVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	private String getIdentityValue() { 
		Object returnVal = null;
		String value = null;
		try {
			 returnVal = valueMethod.invoke(identityField.get(this), (Object[])null);

			 value = (String) returnVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	private String getPasswordValue() { 
		Object returnVal = null;
		String value = null;
		try {
			 returnVal = valueMethod.invoke(passwordField.get(this), (Object[])null);

			 value = (String) returnVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	private String getClientCertValue() { 
		Object returnVal = null;
		String value = null;
		try {
			 returnVal = valueMethod.invoke(clientCertField.get(this), (Object[])null);

			 value = (String) returnVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * Passes the value to setValue on the EnterpriseField object held in this instance's eap
	 * field. Failures are only printed, so the caller cannot tell whether the value was stored.
	 */
	public final void setEapValue(String value) { 
		try {
			 setValueMethod.invoke(eapField.get(this), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	/**
	 * Same pattern as setEapValue; each setter below differs only in the field whose
	 * EnterpriseField object it updates.
	 */
	public final void setPhase2Value(String value) { 
		try {
			 setValueMethod.invoke(phase2Field.get(this), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	public final void setAnonymousIdentityValue(String value) { 
		try {
			 setValueMethod.invoke(anonymousIdentityField.get(this), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	public final void setCaCertValue(String value) { 
		try {
			 setValueMethod.invoke(caCertField.get(this), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	public final void setPrivateKeyValue(String value) { 
		try {
			 setValueMethod.invoke(privateKeyField.get(this), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	public final void setIdentityValue(String value) { 
		try {
			 setValueMethod.invoke(identityField.get(this), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	public final void setPasswordValue(String value) { 
		try {
			 setValueMethod.invoke(passwordField.get(this), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	public final void setClientCertValue(String value) { 
		try {
			 setValueMethod.invoke(clientCertField.get(this), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	/**
	 * Resolves the handles in three passes. It first finds the nested class by name among
	 * WifiConfiguration's public member classes, then the eight public fields by name, then the
	 * first public methods named setValue and value. Fields and methods are looked up only once
	 * the class is found; otherwise every handle stays null.
	 */
	private void initEnterpriseFields() {

		Class[] allClasses = WifiConfiguration.class.getClasses();

		for (Class nestedClass : allClasses) {
			if (nestedClass.getName().equals(enterpriseFieldClassName)) {
				enterpriseFieldClass = nestedClass;
				break;
			}
		}
		if (enterpriseFieldClass != null) {
			Field[] allFields = WifiConfiguration.class.getFields();
			for (Field f : allFields) {
				if (f.getName().trim().equals(anonymousIdentityKey)) {
					anonymousIdentityField = f;
				} else if (f.getName().trim().equals(caCertKey)) {
					caCertField = f;
				} else if (f.getName().trim().equals(clientCertKey)) {
					clientCertField = f;
				} else if (f.getName().trim().equals(eapKey)) {
					eapField = f;
				} else if (f.getName().trim().equals(identityKey)) {
					identityField = f;
				} else if (f.getName().trim().equals(passwordKey)) {
					passwordField = f;
				} else if (f.getName().trim().equals(phase2Key)) {
					phase2Field = f;
				} else if (f.getName().trim().equals(privateKeyKey)) {
					privateKeyField = f;
				}
			}
			// Takes the first setValue that getMethods lists, and that array is in no particular
			// order, so with several overloads the choice is not fixed; the same holds for value
			// below.
			Method[] allMethods = enterpriseFieldClass.getMethods();
			for (Method m : allMethods) {
				if (m.getName().trim().equals("setValue")) {
					setValueMethod = m;
					break;
				}
			}
			 allMethods = enterpriseFieldClass.getMethods();
			for (Method m : allMethods) {
				if (m.getName().trim().equals("value")) {
					valueMethod = m;
					break;
				}
			}
		} else {
			// Only logged: the instance still works for the non-enterprise settings, while the
			// enterprise getters return null and the setters do nothing.
			FileLogger.errorLog("no enterprise field found in wifi config");
		}
	}
}

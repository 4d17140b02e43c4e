/*
 * Holds one Exchange account's settings plus a hash over them that EasManager uses as the
 * profile's identity. The full constructor parses the lookback days, hashes the fields with
 * DeviceReport.generateHash under the given key, and marks the profile new. fromJson rebuilds a
 * profile from the text that toJson writes and marks it loaded. It keeps the stored hash instead
 * of recomputing it. getSyncPeriodLevel turns the day count into the level that
 * ExchangeAccountManager passes when adding an account.
 */
package net.jalnero.junos.pulse.android.mdm.eas;

import net.jalnero.junos.pulse.android.core.DeviceReport;

import org.json.JSONObject;

public final class EasProfile
{
	private static final String EMAIL_KEY = "email";
	private static final String HOST_KEY = "host";
	private static final String DOMAIN_KEY = "domain";
	
	private static final String USE_SSL_KEY = "useSSL";
	private static final String UUID_KEY = "uuid";
	private static final String PASSWORD_KEY = "password";
	private static final String SYNC_LOOKBACK_DAYS_KEY = "syncLookbackDays";
	private static final String HASH_KEY = "hash";
	private static final String STATUS_KEY = "status";
	
	private String email;
	private String host;
	private String domain;
	
	private boolean useSsl;
	private String uuid;
	private String password;
	private int syncLookbackDays;
	private String hash;
	private int status;
	
	/**
	 * Status values; toJson writes the current one but fromJson does not read it back.
	 */
	private static int STATUS_UNSET = -1;
	private static int STATUS_NEW = 1;
	private static int STATUS_LOADED = 2;
	
	private long rowId;
	
	public EasProfile()
	{
		
	}
	
	public EasProfile(final String email, final String host, final String domain,
			final boolean useSsl, final String uuid, final String password,
			final String syncLookbackDays, final String hashKey)
	{
		this.email = email;
		this.host = host;
		this.domain = domain;
		this.useSsl = useSsl;
		this.uuid = uuid;
		
		this.password = password;
		this.syncLookbackDays = EasProfile.parseLookbackDays(syncLookbackDays);
		// Must follow every field assignment, since buildHashInput reads them all. Password and
		// day count are part of the input, so changing either yields a different hash.
		this.hash = DeviceReport.generateHash(hashKey, buildHashInput());
		this.status = EasProfile.STATUS_NEW;
	}

	private void setStatus(int status) {
		this.status = status;
	}

	private void setRowId(long rowId) {
		this.rowId = rowId;
	}

	private void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}

	private boolean sameHash(EasProfile other) {
		boolean bSame = (hash == other.hash);
		return bSame;
	}
	
	/**
	 * Returns null instead of throwing when the text is not JSON or a required key is missing or
	 * mistyped. Domain and password may be missing or null, and then they stay null.
	 */
	public static EasProfile fromJson(String bundleData) {
		EasProfile result = new EasProfile();
		
		try {
			JSONObject json = new JSONObject(bundleData);
			
			result.email = json.getString(EMAIL_KEY);
			result.host = json.getString(HOST_KEY);
			if (json.isNull(DOMAIN_KEY) == false)
				result.domain = json.getString(DOMAIN_KEY);
			result.useSsl = json.getBoolean(USE_SSL_KEY);
			result.uuid = json.getString(UUID_KEY);
			if (json.isNull(PASSWORD_KEY) == false)
				result.password = json.getString(PASSWORD_KEY);
			result.syncLookbackDays = json.getInt(SYNC_LOOKBACK_DAYS_KEY); 
			result.hash = json.getString(HASH_KEY);

			// The hash is taken as stored, so a later setPassword leaves it unchanged.
			result.status = EasProfile.STATUS_LOADED;
		} catch (Exception e) {
			result = null;
		}
		
		return result;
	}

	private void setSyncLookbackDays(int syncLookbackDays) {
	
		this.syncLookbackDays = syncLookbackDays;
	}

	private void setEmail(String email) {
		this.email = email;
	}
	
	private void setHost(String host) {
		this.host = host;
	}
	
	private void setDomain(String domain) {
		this.domain = domain;
	}

	private void setUuid(String uuid) {
		this.uuid = uuid;
	}

	private void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * Fields are joined without separators in a fixed order; for example, useSsl true and 7 days
	 * contribute "true7". Reordering would change every new hash, so fresh profiles would stop
	 * matching stored ones and removeMissing would delete their accounts.
	 */
	private String buildHashInput() {
		StringBuilder input = new StringBuilder();
		
		input.append(uuid);
		input.append(email);
		input.append(host);
		input.append(domain);
		input.append(useSsl);
 		input.append(password);
		input.append(syncLookbackDays);
		
		return input.toString();
	}

	private String computeHash(String key) {
		return DeviceReport.generateHash(key, buildHashInput());
	}
	
	private int getStatus() {
		return this.status;
	}
	
	/**
	 * Falls back to 3 on null or non-numeric input: "14" gives 14, "two" gives 3, and "-5" passes
	 * through as -5.
	 */
	private static int parseLookbackDays(final String a_syncLookbackDays)
	{
		int syncLookbackDays = 3;
		try {
			syncLookbackDays = Integer.parseInt(a_syncLookbackDays);
		} catch (Exception e) {
		}
		
		return syncLookbackDays;
	}

	private String getUuid() {
		return this.uuid;
	}
	
	public final String getEmail()
	{
		return email;
	}

	private long getRowId() {
		return this.rowId;
	}
	
	public final void setPassword(String password)
	{
		this.password = password;
	}
	
	public final String getPassword()
	{
		return this.password;
	}

	private int getSyncLookbackDays() {
		return this.syncLookbackDays;
	}
	
	public final String getHost() {
		return host;
	}
	
	public final String getDomain() {
		return domain;
	}
	
	public final boolean isUseSsl() {
		return useSsl;
	}
	
	public final String getHash() {
		return hash;
	}
	
	/**
	 * Writes every field plus status. fromJson needs all keys except domain and password to read
	 * the result back.
	 */
	public final String toJson()
	{
		JSONObject json = null;
		try {
			json = new JSONObject();
			
			json.put(EMAIL_KEY, email);
			json.put(HOST_KEY, host);
			json.put(DOMAIN_KEY, domain);
			
			json.put(USE_SSL_KEY, useSsl);
			json.put(UUID_KEY, uuid);
			json.put(PASSWORD_KEY, password);
			json.put(SYNC_LOOKBACK_DAYS_KEY, syncLookbackDays);
			json.put(HASH_KEY, hash);
			json.put(STATUS_KEY, this.status);
		} catch (Exception e) {
			return null;
		}
		
		return json.toString();
	}
	
	// Maps the lookback days to a sync window level
	public final int getSyncPeriodLevel()
	{
		int level;
		
		try {
			// Thresholds are inclusive lower bounds: 30 or more gives 5, 14–29 gives 4, 7–13 gives
			// 3, 3–6 gives 2, and anything below 3, including zero and negatives, gives 1. The
			// default of 3 days therefore maps to 2.
			if(this.syncLookbackDays >= 30) {
				level = 5;
			} else if(this.syncLookbackDays >= 14) {
				level = 4;
			} else if(this.syncLookbackDays >= 7) {
				level = 3;
			} else if(this.syncLookbackDays >= 3) {
				level = 2;
			} else {
				level = 1;
			}
			
		} catch (Exception e) {
			level = 2;
		}
		
		return level;
	}
}

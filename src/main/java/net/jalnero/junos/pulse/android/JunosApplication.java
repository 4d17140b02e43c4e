/*
 * Application subclass that acts as the process-wide AppState and as listener for the current
 * SessionManager. onCreate builds the profile list, history, connection state and VPN connection,
 * publishes itself for getInstance, then opens the database adapter and calls pushProfiles.
 * createSession swaps in a new SessionManager and registers this object; onSessionOpened with flag
 * 0 marks the connection up, while a nonzero flag or any close runs clearSession, which drops the
 * session, resets sign-in fields, blanks the cookie preferences and stops the VPN. Most
 * session-derived getters fall back to "", null, 0 or false when no session exists.
 */
package net.jalnero.junos.pulse.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.http.SSLUtilities;
import android.os.Build;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.KeyManager;

import net.jalnero.junos.pulse.android.bookmarks.Bookmark;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.core.status.CountdownTimer;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.data.LogRecord;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.session.SessionListener;
import net.jalnero.junos.pulse.android.session.SessionManager;
import net.jalnero.junos.pulse.android.vpn.ConnectionInfo;
import net.jalnero.junos.pulse.android.vpn.VpnServiceConnection;
import net.jalnero.junos.pulse.android.vpnservice.AccelStats;

public class JunosApplication extends Application
implements SessionListener, AppState
{

	private static final String ACTIVE_PROFILE_KEY = "active_profile";
	/**
	 * setActiveProfile writes the active profile id under ACTIVE_PROFILE_KEY in this file, and
	 * setProfiles reads it back.
	 */
	private static final String PROFILE_PREFS_NAME = "Profile Preferences";

	private static final String HOST_CHECKER_KEY = "host_checker";
	private static final String START_TIME_KEY = "start_time";
	private static final String REAL_URL_KEY = "real_url";
	private static final String CONNECTION_KEY = "connection";
	private static final String COOKIES_KEY = "cookies";
	/**
	 * Within this class the five keys above are written only by clearSession, which blanks them to
	 * "", -1 and false.
	 */
	private static final String COOKIE_PREFS_NAME = "Cookie Preferences";
	
	/**
	 * Defaults until onCreate calls loadFeatureFlags, which overwrites all ten from boolean
	 * resources; being static, every reader sees the last loaded values.
	 */
	public static boolean featureFlagA=true;
	public static boolean featureFlagB=true;
	public static boolean featureFlagC=true;
	public static boolean featureFlagD=true;
	public static boolean featureFlagE=true;
	public static boolean featureFlagF=false;
	public static boolean featureFlagG=true;
	public static boolean featureFlagH=true;
	public static boolean featureFlagI=true;
	public static boolean featureFlagJ=true;
	
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static JunosApplication instance = null;

	/**
	 * Created on the first getStatus call and then reused, so each call overwrites the same object
	 * and a caller keeping an earlier result sees it change.
	 */
	private ConnectionInfo status = null;
	private ConnectionState connectionState;

	private List<ProfileRecord> profiles;
	private Vector history;
	private ArrayList recentHistory;
	private LogRecord statusBroadcaster;
	private VpnServiceConnection vpnManager;

	private boolean sessionActive;
	private boolean webLoginRequired = false;
	private boolean hasRedirect = false;
	/**
	 * -1 means no active profile; setProfiles loads it from preferences and removeProfile falls
	 * back to -1 when no profiles remain.
	 */
	private long activeProfileId = -1;
	private boolean firstLaunch = true;
	private String startUrl = null;
	private KeyManager[] keyManagers = null;
	private String host = null;
	private String userAgent = "";
	private SessionManager session = null;

	private boolean vpnAllowed = true;

	/**
	 * Final and created with the object, which is why getHostChecker never returns null.
	 */
	private final HostCheckerState hostChecker = new HostCheckerState();
	private String connectionName = null;
	private String certificateAlias = null;

	/**
	 * Acceleration (WAN optimisation) settings, kept for the life of the process. Status 1 is
	 * enabled and 2 disabled; 0 (never set) and 3 mean not running. Mode 1 accelerates the
	 * signed-in session, mode 2 goes through the app's VpnService (API level 14 and up).
	 */
	private int accelStatus = 0;
	private int accelMode = (Build.VERSION.SDK_INT >= 14) ? 2 : 1;
	private boolean pumaEnabled = false;
	private String accelController = null;

	private final String logTag = this.getClass().toString();
	
	// reads the feature flags from the boolean resources
	private void loadFeatureFlags(){

		Resources resources = getResources();
		this.featureFlagC = resources.getBoolean(R.bool.feature_flag_C);
		this.featureFlagB = resources.getBoolean(R.bool.feature_flag_B);
		this.featureFlagA = resources.getBoolean(R.bool.feature_flag_A);
		this.featureFlagE = resources.getBoolean(R.bool.feature_flag_E);
		this.featureFlagD = resources.getBoolean(R.bool.feature_flag_D);
		this.featureFlagF = resources.getBoolean(R.bool.feature_flag_F);
		this.featureFlagG = resources.getBoolean(R.bool.feature_flag_G);
		this.featureFlagH = resources.getBoolean(R.bool.feature_flag_H);
		this.featureFlagI = resources.getBoolean(R.bool.feature_flag_I);
		this.featureFlagJ = resources.getBoolean(R.bool.feature_flag_J);
	}
	/**
	 * Unregisters this listener before dropping the reference, so a replaced SessionManager cannot
	 * call onSessionOpened or onSessionClosed and clear the new session's state.
	 */
	private void disposeSession() {
		if (session != null) {
			session.removeListener(this);
		}
		session = null;
	}

	public static JunosApplication getInstance() {
		return instance;
	}

	/**
	 * Prints the most significant byte first; each shifted value is masked with 0xff, so a top
	 * byte of 0xC0 prints as 192 rather than carrying the sign bits of the arithmetic shift.
	 */
	private static String formatIpAddress(int ipAddress) {
		String str = "";
		str += (ipAddress >> 24 & 0xff) + ".";
		str += (ipAddress >> 16 & 0xff) + ".";
		str += (ipAddress >> 8 & 0xff) + ".";
		str += (ipAddress & 0xff);
		return str;
	}

	/**
	 * With a session, fills user from the session's getHost, host from the VPN state text (or the
	 * waiting string when the VPN cannot be used), port and id from the VPN's rx and tx counters,
	 * label with the elapsed time and realm with the formatted IP. Without one, host becomes the
	 * closed or waiting string and user the host part of the active profile's URL.
	 */
	@Override
	public final ConnectionInfo getStatus() {
		if (status == null) {
			status = new ConnectionInfo();
		}
		if (session != null) {
			status.user = new String(session.getHost());
			if (vpnManager.isVpnCapable()) {
				String vpnState = vpnManager.getStateText();
				status.host = vpnState;
			} else {
				status.host = getResources().getString(
						R.string.status_connection_waiting);
			}
			status.port = vpnManager.getRx();
			status.id = vpnManager.getTx();

			ConnectionInfo ci = status;

			long start = vpnManager.getStartTime();

			long now = System.currentTimeMillis();
			// Elapsed time since the VPN's start time, in whole seconds, then split into parts;
			// 200000 s gives seconds 20, minutes 33, diff 55 hours, hours 7 and days 2.
			long diff = (now - start) / 1000; // In seconds

			long seconds = diff % 60;
			diff /= 60; // In minutes.
			long minutes = diff % 60;
			diff /= 60; // In hours
			long hours = diff % 24;
			final long days = diff / 24;
			String timeStr = new String();
			// Days show only from three days up; below that diff holds total hours, so 200000 s
			// prints " 55:33:20" rather than a days form.
			if (days > 2) {
				timeStr = " " + CountdownTimer.padTwoDigits(days) + "d "
						+ CountdownTimer.padTwoDigits(hours) + ":"
						+ CountdownTimer.padTwoDigits(minutes) + ":"
						+ CountdownTimer.padTwoDigits(seconds);
			} else {
				// total hours when not showing days
				timeStr = " " + CountdownTimer.padTwoDigits(diff) + ":"
						+ CountdownTimer.padTwoDigits(minutes) + ":"
						+ CountdownTimer.padTwoDigits(seconds);
			}
			ci.label = timeStr;
			ci.realm = formatIpAddress(vpnManager.getIpAddr());
		} else {
			if (vpnManager.isVpnCapable()) {
				status.host = getResources().getString(
						R.string.status_connection_closed);
			} else {
				status.host = getResources().getString(
						R.string.status_connection_waiting);
			}
			// With no matching profile user keeps its last value; a URL that fails to parse is
			// shown whole instead of just its host.
			ProfileRecord activeProfile = findProfile(activeProfileId);
			if (activeProfile != null) {
				URL realUrl;
				try {
					realUrl = new URL(activeProfile.getProfileUrl());
					status.user = realUrl.getHost();
				} catch (MalformedURLException e) {
					FileLogger.logException(e);
					status.user = findProfile(activeProfileId).getProfileUrl();
				}

			}
		}

		return status;
	}

	@Override
	public final VpnServiceConnection getVpnManager() {
		return vpnManager;
	}

	@Override
	public final ProfileRecord findProfile(long profileId) {
		ProfileRecord result = null;
		Iterator it = profiles.iterator();
		while (it.hasNext()) {
			ProfileRecord current = (ProfileRecord) it.next();
			if (current.getProfileId() == profileId) {
				result = current;
				break;
			}
		}
		return result;
	}

	@Override
	public final void updateProfile(long profileId, String name, String url,
			String user, String realm, String role, String certPath,
			String keyPath, boolean requireMdm, String hash) {
		// The id must exist: for an unknown id findProfile returns null and the first setter call
		// throws NullPointerException.
		ProfileRecord profile = findProfile(profileId);
		profile.setProfileName(name);
		profile.setProfileUrl(url);
		profile.setUsername(user);
		profile.setRealm(realm);
		profile.setRole(role);
		profile.setCertPath(certPath);
		profile.setKeyPath(keyPath);
		profile.setMdm(requireMdm);
		// An empty or null hash keeps the hash already stored in the profile.
		if (!TextUtils.isEmpty(hash)) {
			profile.setHash(hash);
		}

	}

	@Override
	public final void removeProfile(long profileId) {
		ProfileRecord toRemove = findProfile(profileId);
		profiles.remove(toRemove);
		// When the active profile is removed, the highest remaining id becomes active and is
		// persisted; ids 3, 7 and 5 with 7 removed leave 5 active, and an empty list gives -1.
		if (profileId == activeProfileId) {
			long max = -1;
			Iterator it = profiles.iterator();
			while (it.hasNext()) {
				ProfileRecord current = (ProfileRecord) it.next();
				long currentId = current.getProfileId();
				if (currentId > max) {
					max = currentId;
				}
			}

			setActiveProfile(max);

		}
	}

	@Override
	public final void setStartUrl(String url) {
		startUrl = url;
		// Any non-null value, even an empty string, counts as a redirect.
		if (startUrl != null) {
			hasRedirect = true;
		} else {
			hasRedirect = false;
		}
	}

	@Override
	public final void addHistory(String label, String url) {
		Bookmark newEntry = new Bookmark(label, url);
		// An entry with the same URL is removed first, so revisiting a URL moves it to the front
		// instead of adding a copy or evicting the oldest entry.
		Iterator it = history.iterator();
		while (it.hasNext()) {
			Bookmark oneItem = (Bookmark) it.next();
			if (oneItem.getUrl().equals(url)) {
				history.remove(oneItem);
				break;
			}
		}
		// When the list holds 30 entries, the last one, the oldest, is dropped before the new
		// entry goes in at index 0, keeping the newest first.
		if (history.size() == 30) {
			history.remove(history.size() - 1);
		}
		history.add(0, newEntry);
	}

	@Override
	public final void setProfiles(List profiles) {
		this.profiles = profiles;
		SharedPreferences cookies = getSharedPreferences(PROFILE_PREFS_NAME,
				MODE_PRIVATE);
		// Missing key yields -1, meaning no active profile.
		this.activeProfileId = cookies.getLong(ACTIVE_PROFILE_KEY, -1);

		// reset the stored active profile if it no longer exists
		if (this.activeProfileId != -1) {
			// An id with no profile in the new list is reset only in memory; the preferences keep
			// the old value.
			if (findActiveIndex() == -1) {
				this.activeProfileId = -1;
			}
		}
	}

	@Override
	public final void setHistory(Vector history) {
		this.history = history;
	}

	@Override
	public final void clearHistory() {
		history.removeAllElements();
	}

	@Override
	public final void onSessionOpened(SessionManager sm, int flag) {
		// Any nonzero flag tears the session down; 0 is a signed-in session.
		if (flag != 0) {
			clearSession();
		} else {
			// markConnected also writes the connected flag to preferences.
			connectionState.markConnected();
		}
	}

	@Override
	public final void addHistoryEntry(Bookmark oneBookmark) {
		// Same deduplication, cap and newest-first order as addHistory, but stores the caller's
		// Bookmark object.
		Iterator it = history.iterator();
		while (it.hasNext()) {
			Bookmark oneItem = (Bookmark) it.next();
			if (oneItem.getUrl().equals(oneBookmark.getUrl())) {
				history.remove(oneItem);
				break;
			}
		}
		if (history.size() == 30) {
			history.remove(history.size() - 1);
		}
		history.add(0, oneBookmark);

	}

	@Override
	public final void setSessionActive(boolean sessionActive) {
		this.sessionActive = sessionActive;
	}

	@Override
	public final void setKeyManagers(KeyManager[] keyManagers) {
		this.keyManagers = keyManagers;

	}

	@Override
	public final boolean isFirstLaunch() {
		return firstLaunch;
	}

	@Override
	public final void markLaunched() {
		firstLaunch = false;

	}

	@Override
	public final void onSessionClosed(SessionManager sm, int flag) {
		// The flag is ignored; every close tears the session state down.
		clearSession();
	}

	@Override
	public final boolean checkWebLogin(String responseText) {
		boolean result = false;
		// Plain substring match on the localized invalid string; once set, webLoginRequired stays
		// true until clearSession resets it.
		if (responseText.contains(getString(R.string.invalid))) {
			webLoginRequired = true;
			result = true;
		}

		return result;
	}

	@Override
	public final void setVpnAllowed(boolean allowed) {
		vpnAllowed = allowed;

	}

	@Override
	public final String getStartUrl() {
		return startUrl;
	}

	@Override
	public final String buildLaunchUrl(String targetUrl) {
		String result = "";

		if (session != null) {
			// targetUrl is appended to the query as given, without encoding; with no session the
			// result is an empty string.
			result = session.buildUrl("/dana/home/launch.cgi?url=" + targetUrl);
		}

		return result;
	}

	@Override
	public final void setActiveProfile(long activeProfileId) {
		this.activeProfileId = activeProfileId;
		SharedPreferences cookies = getSharedPreferences(PROFILE_PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor ed = cookies.edit();
		// commit writes synchronously; no check is made that a profile with this id exists.
		ed.putLong(ACTIVE_PROFILE_KEY, activeProfileId);
		ed.commit();
	}

	@Override
	public void onCreate() {

		profiles = new ArrayList();
		history = new Vector();
		statusBroadcaster = new LogRecord(this);
		// Must exist before any session opens, because onSessionOpened and clearSession call it.
		connectionState = new ConnectionState(getApplicationContext());

		loadFeatureFlags();

		vpnManager = new VpnServiceConnection(getApplicationContext());
		// Published before pushProfiles runs, so code that pushProfiles reaches through
		// getInstance finds it set.
		instance = this;

		// the saved profiles and the stored default, as saving a profile loads them
		JunosDbAdapter db = new JunosDbAdapter(this).open();
		db.pushProfiles();
		db.close();

	}

	@Override
	public final boolean isVpnOff() {
		// True unless a session exists, the API level is 14 or higher and the session enables VPN.
		boolean result = ((session == null) || (Build.VERSION.SDK_INT < 14)
				|| !session.getParams().getVPNEnabled());
		return result;
	}

	@Override
	public final boolean isWebEnabled() {
		boolean result = false;
		// Web access is reported only when a session exists and VPN is not in use, either because
		// the API level is below 14 or because the session disables VPN.
		if ((session != null)
				&& ((Build.VERSION.SDK_INT < 14) || !session.getParams()
						.getVPNEnabled())) {

			result = session.getParams().getWebEnabled();
		}
		return result;
	}

	@Override
	public final ConnectionStatus getConnectionState() {
		return connectionState;
	}

	@Override
	public final String getSessionToken() {
		String result = "";
		if (session != null) {
			result = session.getHost();
		}
		return result;
	}

	public final String getCookieValue() {
		String result = "";
		if (session != null) {
			result = session.resolveHost();
		}
		return result;
	}

	public final String getCertHash() {
		String result = null;
		if (session != null) {
			result = session.getParams().getCertHashStr();
		}
		return result;
	}

	@Override
	public final void launchVpn() {
		// Returns early when setVpnAllowed(false) was called.
		if (!vpnAllowed) {
			FileLogger.debugLog("VPN is not allowed on this system");
			return;
		}
		String cookies = getSessionToken();
		// Dereferences session directly, so a session must exist whenever VPN is allowed;
		// getSessionToken itself returns "" rather than null.
		String profileName = session.getCookies();
		String certHash = SSLUtilities.getSessionX509ThumbPrint();
		// The VPN is started only when all three values are non-null; otherwise the failure is
		// logged and nothing connects.
		if ((profileName == null) || (cookies == null) || (certHash == null)) {
			getPackageName();
			FileLogger.errorLog("Unable to launch VPN: host, cookie"
					+ " and/or cert_hash not set");
		} else {
			vpnManager.connect(cookies, profileName, certHash);
		}
	}

	@Override
	public final boolean isHttpUrl(String url) {
		boolean result = false;

		try {

			// openConnection on a URL only creates a connection object; any parse failure or
			// exception leaves the result false, and http and https match case-insensitively.
			URL checkUrl = new URL(url);
			String protocol = checkUrl.getProtocol();
			checkUrl.openConnection();
			if (protocol.equalsIgnoreCase("http")
					|| protocol.equalsIgnoreCase("https")) {

				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public final void setHost(String hostName) {
		host = hostName;
	}

	@Override
	public final void disconnectVpn() {
		vpnManager.stopVpn();
		// Removes the same notification id that clearSession removes.
		PulseNotifications.removeNotification(getApplicationContext(),
				574136);

	}

	@Override
	public final boolean isWebLoginRequired() {
		return webLoginRequired;
	}

	@Override
	public final void setUserAgent(String ua) {
		userAgent = ua;

	}

	@Override
	public final boolean hasRedirect() {
		return hasRedirect;
	}

	@Override
	public final String getUserName() {
		String result = null;

		if (session != null) {

			result = session.getParams().getUserName();
		}

		return result;
	}

	@Override
	public final SessionManager createSession(String mainUrl) {
		// The old session is detached first, so only the new one reports back to this listener.
		disposeSession();
		session = new SessionManager(mainUrl, userAgent);
		session.addListener(this);
		return session;
	}

	@Override
	public final SessionManager getSession() {
		return session;
	}

	@Override
	public final String getStatusText(int textId) {
		// Rebuilt from resources on each call; index 4 gives "Reconnecting" and 8 gives "Error".
		String[] texts = {
				getResources().getString(R.string.status_connection_opening_proxy_session),
				getResources().getString(R.string.status_connection_connecting),
				getResources().getString(R.string.status_connection_opening_proxy_session),
				getResources().getString(R.string.status_connection_connecting),
				"Reconnecting",
				getResources().getString(R.string.status_connection_proxy_connection_created_waiting),
				getResources().getString(R.string.status_connection_proxy_connection_created_waiting),
				getResources().getString(R.string.status_connection_closed),
				"Error",
				"Exit" };
		String result = "";
		// Only the upper bound is checked here; ten or more yields "".
		if (textId < texts.length) {
			result = new String(texts[textId]);
		}
		return result;
	}

	@Override
	public final boolean isSessionActive() {
		return sessionActive;
	}

	@Override
	public final KeyManager[] getKeyManagers() {
		return keyManagers;
	}

	@Override
	public void onTerminate() {

	}

	@Override
	public final long getMaxTimeoutMs() {
		long result = 0;
		if (session != null) {
			// 1000L makes the product a long, so a large timeout cannot overflow int; 300 becomes
			// 300000.
			result = 1000L * session.getParams().getMaxTimeout();
		}
		return result;
	}

	@Override
	public final long getTimeRemaining() {
		long result = 0;
		if (session != null) {
			// Difference of the two session parameters times 1000; 600 and 120 give 480000, and it
			// goes negative when the second exceeds the first.
			result = session.getParams().getFirstAccess()
					- session.getParams().getTimeDiff();
			result *= 1000;
		}
		return result;
	}

	@Override
	public final void clearSession() {

		// Detaching the session first keeps it from calling back into this method while state is
		// being reset.
		disposeSession();
		// Writes connected=false to preferences and clears pending.
		connectionState.markDisconnected();
		hasRedirect = false;
		startUrl = null;
		host = null;
		webLoginRequired = false;
		keyManagers = null;
		sessionActive = false;
		SharedPreferences cookies = getSharedPreferences(COOKIE_PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor ed = cookies.edit();
		ed.putString(COOKIES_KEY, "");
		ed.putString(CONNECTION_KEY, "");
		ed.putString(REAL_URL_KEY, "");
		ed.putLong(START_TIME_KEY, -1);
		ed.putBoolean(HOST_CHECKER_KEY, false);
		ed.commit();
		// The VPN is stopped only when the connection reports it can run one.
		if (vpnManager.isVpnCapable()) {

			vpnManager.stopVpn();
		}
		PulseNotifications.removeNotification(getApplicationContext(),
				574136);
	}

	@Override
	public final List<ProfileRecord> getProfiles() {
		return profiles;
	}

	@Override
	public final long getActiveProfileId() {
		return activeProfileId;
	}

	@Override
	public final int findActiveIndex() {
		// -1 when no profile holds activeProfileId, which covers an active id of -1 unless a
		// profile has that id.
		int result = -1;
		for (int i = 0; i < profiles.size(); i++) {
			if (((ProfileRecord) profiles.get(i)).getProfileId() == activeProfileId) {
				result = i;
				break;
			}
		}

		return result;
	}

	@Override
	public final String getHost() {
		return host;
	}

	@Override
	public final String getUserAgentValue() {
		return userAgent;
	}

	@Override
	public final boolean isVpnEnabled() {
		boolean result = false;
		if (session != null) {
			result = session.getParams().getVPNEnabled();
		}
		return result;
	}

	@Override
	public final URL getStartUrlObject() {
		URL result = null;
		if (session != null) {
			String startURL = session.getParams().getStartURL();
			// An empty start URL, or one that is malformed once built through the session, gives
			// null.
			if (startURL.length() > 0) {
				try {
					result = new URL(session.buildUrl(startURL));
				} catch (MalformedURLException e) {
					result = null;
				}
			}
		}
		return result;
	}

	@Override
	public final Vector getHistory() {
		return history;
	}

	@Override
	public final LogRecord getStatusBroadcaster() {
		return statusBroadcaster;
	}

	public final int getAccelStatus() {
		return accelStatus;
	}

	/**
	 * Stored as given, without checking it against the status values described above.
	 */
	public final void setAccelStatus(int accelStatus) {
		this.accelStatus = accelStatus;
	}

	public final int getAccelMode() {
		return accelMode;
	}

	public final void setPumaEnabled(boolean enabled) {
		pumaEnabled = enabled;
	}

	public final void setAccelController(String controller) {
		accelController = controller;
	}

	/**
	 * Records the status the user chose together with the mode it applies to.
	 */
	public final void updateAccel(int status, int mode) {
		FileLogger.info("updateAccel: status = " + status + ", mode = " + mode
				+ ", controller = " + accelController);
		// Both values are taken as given; the controller only appears in the log line.
		accelStatus = status;
		accelMode = mode;
	}

	/**
	 * No acceleration engine runs in this app, so there are no statistics to report: always null.
	 */
	public final AccelStats getAccelStats() {
		return null;
	}

	@Override
	public final HostCheckerState getHostChecker() {
		return hostChecker;
	}

	@Override
	public final void setProfileName(String name) {
		connectionName = name;
	}

	@Override
	public final String getConnectionName() {
		return connectionName;
	}

	@Override
	public final void setCertificateAlias(String alias) {
		certificateAlias = alias;
	}

	public final String getHealthStatusText(int healthStatus) {
		// Matched by index like getStatusText; any other value gives "".
		String[] texts = { "Good", "Degraded", "Failed" };
		String result = "";
		if (healthStatus >= 0 && healthStatus < texts.length) {
			result = texts[healthStatus];
		}
		return result;
	}
}

/*
 * Declares the application-wide state the app shares: saved profiles and the active one, browsing
 * history, the current SessionManager and values read from its parameters, VPN control and
 * connection status, and client key managers. JunosApplication implements it, and its getInstance
 * method returns the single Application object once onCreate has run.
 */
package net.jalnero.junos.pulse.android;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.KeyManager;

import net.jalnero.junos.pulse.android.bookmarks.Bookmark;
import net.jalnero.junos.pulse.android.data.LogRecord;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.session.SessionManager;
import net.jalnero.junos.pulse.android.vpn.ConnectionInfo;
import net.jalnero.junos.pulse.android.vpn.VpnServiceConnection;

public abstract interface AppState 
{
	/**
	 * Cap on history entries; JunosApplication's addHistory and addHistoryEntry trim at the same
	 * value, written there as the literal 30.
	 */
	public static final int MAX_RECENT = 30;
    public static final int TIMEOUT_SECONDS = 300;
    public static final boolean debugEnabled = false;
    public abstract ConnectionInfo getStatus();
    public abstract VpnServiceConnection getVpnManager();
    /**
     * JunosApplication returns the first profile whose id matches, or null when no profile has it.
     */
    public abstract ProfileRecord findProfile(long id);
    /**
     * In JunosApplication, certPass is stored through setKeyPath, and an empty or null certHash
     * leaves the stored hash unchanged.
     */
    public abstract void updateProfile(long id, String name, String profileUrl, String username, String realmName, String role, String certPath, String certPass, boolean mdmProvision, String certHash);
    public abstract void setStartUrl(String url);
    public abstract void addHistory(String label, String url);
    /**
     * JunosApplication also reloads the active profile id from preferences here, dropping it to -1
     * when no profile in the new list has that id.
     */
    public abstract void setProfiles(List profiles);
    public abstract void setHistory(Vector history);
    public abstract void setVpnAllowed(boolean allowed);
    public abstract String getStartUrl();
    public abstract String buildLaunchUrl(String targetUrl);
    /**
     * Stores the id in memory and commits it to preferences, so setProfiles picks it up on a later
     * load.
     */
    public abstract void setActiveProfile(long profileId);
    /**
     * Indexes a fixed table of ten texts; an index of ten or more gives an empty string.
     */
    public abstract String getStatusText(int index);
    public abstract ConnectionStatus getConnectionState();
    public abstract void launchVpn();
    public abstract void disconnectVpn();
    public abstract boolean isHttpUrl(String url);
	public abstract String getUserName();
	public abstract void setHost(String host);
	public abstract void setUserAgent(String userAgentHeader);
	public abstract boolean hasRedirect();
	/**
	 * Replaces any current session; the previous one is detached from its listener first, so it no
	 * longer reports opens or closes.
	 */
	public abstract SessionManager createSession(String url);
	public abstract SessionManager getSession();
	public abstract boolean isWebLoginRequired();
	public abstract void clearHistory();
    /**
     * JunosApplication returns the session's getHost value, or an empty string when there is no
     * session.
     */
    public abstract String getSessionToken();
    public abstract boolean isVpnEnabled();
	public abstract URL getStartUrlObject();
	public abstract void clearSession();
	public abstract void setSessionActive(boolean active);
	public abstract KeyManager[] getKeyManagers();
	public abstract void setKeyManagers(KeyManager[] keyManagers);
	public abstract long getMaxTimeoutMs();
	public abstract boolean checkWebLogin(String html);
	public abstract long getTimeRemaining();
	public abstract List<ProfileRecord> getProfiles();
	public abstract long getActiveProfileId();
	/**
	 * Position of the active profile in getProfiles, or -1 when it is absent.
	 */
	public abstract int findActiveIndex();
	public abstract String getHost();
	public abstract Vector getHistory();
	public abstract LogRecord getStatusBroadcaster();
	public abstract boolean isWebEnabled();
	/**
	 * True when there is no session, the API level is below 14, or the session's parameters
	 * disable VPN.
	 */
	public abstract boolean isVpnOff();
	public abstract String getUserAgentValue();
	public abstract boolean isSessionActive();
	public abstract boolean isFirstLaunch();
	public abstract void markLaunched();
	public abstract void addHistoryEntry(Bookmark entry);
    public abstract void removeProfile(long profileId);
    /**
     * Host checker state of the current sign-in; never null.
     */
    public abstract HostCheckerState getHostChecker();
    /**
     * Name of the connection (profile) of the current sign-in; null until one is set.
     */
    public abstract void setProfileName(String name);
    /**
     * Returns the value last passed to setProfileName.
     */
    public abstract String getConnectionName();
    /**
     * Client certificate alias of the selected profile; null clears it.
     */
    public abstract void setCertificateAlias(String alias);
}

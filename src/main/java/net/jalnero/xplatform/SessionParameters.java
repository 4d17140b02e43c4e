/*
 * Holds attributes of a logged-in session: user names, timeouts, the start URL, a certificate
 * hash, feature flags and two bookmark lists. initFromTLVData decodes a byte array in native code
 * from the SessionParams library, which the static block loads when the class initialises.
 * Bookmarks added through either add method are routed by name. A bookmark named "mobile webmail"
 * becomes the email URL instead of being stored in a list.
 */
package net.jalnero.xplatform;

import java.util.ArrayList;
import java.util.List;

public class SessionParameters
{
	private boolean m_ursInProgress = false;
	private String m_userName    = "";
	private String m_fullName    = "";
	private long   m_maxTimeout  = 0;
	private long   m_firstAccess = 0;
	private int    m_timeDiff    = 0;
	private String m_startURL    = "";
	private String m_hashStr     = "";
	private boolean m_canScheduleMeetings = false;
	private boolean m_webEnabled    = false;
	private List m_customBookmarks  = new ArrayList();
	private List m_roleBookmarks    = new ArrayList();
	private boolean m_vpnEnabled     = false;
	private boolean m_meetingEnabled = false;
	private String m_emailURL    = "";

	/**
	 * Lower-cases the name before comparing, so "Mobile WebMail" also matches; a null name throws.
	 */
	private boolean isEmailBookmark(SessionWebBookmark wb) {
		return wb.getName().toLowerCase().equals("mobile webmail");
	}

	/**
	 * Email bookmarks are not kept in the list, and each one replaces the previous email URL, so
	 * the last one added wins.
	 */
	public void addCustomBookmark(SessionWebBookmark val) {
                if (isEmailBookmark(val))
                    setEmailURL(val.getLaunchURL());
                else
		    m_customBookmarks.add(val);
	}

	public void addRoleBookmark(SessionWebBookmark val) {
                if (isEmailBookmark(val))
                    setEmailURL(val.getLaunchURL());
                else
		    m_roleBookmarks.add(val);
	}

	public boolean getCanScheduleMeetings() {
		return m_canScheduleMeetings;
	}
	
	public String getCertHashStr() {
		return m_hashStr;
	}
	
	/**
	 * Returns the live list, so callers' changes affect this object.
	 */
	public List getCustomBookmarks() {
		return m_customBookmarks;
	}
	
	public String getEmailURL() {
		return m_emailURL;
	}
	
	public long getFirstAccess() {
		return m_firstAccess;
	}
	
	public String getFullName() {
		return m_fullName;
	}
	
	public long getMaxTimeout() {
		return m_maxTimeout;
	}
	
	public boolean getMeetingEnabled() {
		return m_meetingEnabled;
	}
	
	public List getRoleBookmarks() {
		return m_roleBookmarks;
	}
	
	public String getStartURL() {
		return m_startURL;
	}
	
	public int getTimeDiff() {
		return m_timeDiff;
	}
	
	public boolean getURSInProgress() {
		return m_ursInProgress;
	}
	
	public String getUserName() {
		return m_userName;
	}
	
	public boolean getVPNEnabled() {
		return m_vpnEnabled;
	}
	
	public boolean getWebEnabled() {
		return m_webEnabled;
	}
	
	public native void initFromTLVData(byte[] data);

	static {
            // If the library cannot be loaded, class initialisation fails with
            // UnsatisfiedLinkError.
            System.loadLibrary("SessionParams");
    }

	public void setCanScheduleMeetings(boolean val) {
		m_canScheduleMeetings = val;
	}
	
	public void setCertHashStr(String val) {
		m_hashStr = val;
	}
	
	public void setEmailURL(String val) {
		m_emailURL = val;
	}
	
	public void setFirstAccess(long val) {
		m_firstAccess = val;
	}
	
	public void setFullName(String val) {
		m_fullName = val;
	}
	
	public void setMaxTimeout(long val) {
		m_maxTimeout = val;
	}
	
	public void setMeetingEnabled(boolean val) {
		m_meetingEnabled = val;
	}
	
	public void setStartURL(String val) {
		m_startURL = val;
	}
	
	public void setTimeDiff(int val) {
		m_timeDiff = val;
	}
	
	public void setURSInProgress(boolean val) {
		m_ursInProgress = val;
	}
	
	public void setUserName(String val) {
		m_userName = val;
	}
	
	public void setVPNEnabled(boolean val) {
		m_vpnEnabled = val;
	}
	
	public void setWebEnabled(boolean val) {
		m_webEnabled = val;
	}
}

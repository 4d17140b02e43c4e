package net.jalnero.xplatform;

/**
 * A web bookmark of the gateway session: its name and the URL that launches it. The description
 * and the target window that the gateway also sends are not used by the app.
 */
public class SessionWebBookmark
{
	private String m_name;
	private String m_launchURL;

	public SessionWebBookmark(String name, String description, String launchURL, String target) {
		m_name = name;
		m_launchURL = launchURL;
	}

	public String getName() {
		return m_name;
	}

	public String getLaunchURL() {
		return m_launchURL;
	}
}

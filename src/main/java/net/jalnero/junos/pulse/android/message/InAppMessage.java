package net.jalnero.junos.pulse.android.message;

import org.json.JSONObject;

/**
 * One in-app message from the server: a plain text with an optional link, or an HTML body with
 * up to two buttons. It is kept by MessageStore as one JSON object.
 */
public class InAppMessage
{
	private final JSONObject json;

	InAppMessage(JSONObject json)
	{
		this.json = json;
	}

	public int getId()
	{
		return json.optInt("id", -1);
	}

	public boolean isRead()
	{
		return json.optBoolean("read", false);
	}

	public String getTitle()
	{
		return json.optString("title", null);
	}

	public String getMessage()
	{
		return json.optString("message", null);
	}

	public String getHtmlContent()
	{
		return json.optString("htmlContent", null);
	}

	public String getLink()
	{
		return json.optString("link", null);
	}

	public int getLeftButtonId()
	{
		return json.optInt("leftButtonId", 0);
	}

	public String getLeftButtonLabel()
	{
		return json.optString("leftButtonLabel", null);
	}

	public String getLeftButtonUrl()
	{
		return json.optString("leftButtonURL", null);
	}

	public int getRightButtonId()
	{
		return json.optInt("rightButtonId", 0);
	}

	public String getRightButtonLabel()
	{
		return json.optString("rightButtonLabel", null);
	}

	public String getRightButtonUrl()
	{
		return json.optString("rightButtonURL", null);
	}
}

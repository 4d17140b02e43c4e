package net.jalnero.junos.pulse.android.message;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * The in-app messages, kept in the app's own files as one JSON array (newest last). Each entry
 * is an InAppMessage object with an int "id" and a "read" flag.
 */
public final class MessageStore
{
	private static final String FILE_NAME = "in_app_messages.json";

	private static final Object lock = new Object();

	private MessageStore()
	{
	}

	/** A new list of the stored messages; empty when there are none. */
	public static List getMessages(Context context)
	{
		List<InAppMessage> messages = new ArrayList<InAppMessage>();
		synchronized (lock) {
			JSONArray array = load(context);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					messages.add(new InAppMessage(json));
				}
			}
		}
		return messages;
	}

	/**
	 * Keeps a new message (a JSON object of InAppMessage's fields) under the next free id, unread.
	 */
	public static InAppMessage addMessage(Context context, JSONObject json) throws JSONException
	{
		synchronized (lock) {
			JSONArray array = load(context);
			int id = 0;
			for (int i = 0; i < array.length(); i++) {
				JSONObject stored = array.optJSONObject(i);
				if (stored != null) {
					id = Math.max(id, stored.optInt("id", -1));
				}
			}
			json.put("id", id + 1);
			json.put("read", false);
			array.put(json);
			save(context, array);
			return new InAppMessage(json);
		}
	}

	public static void clearAll(Context context)
	{
		synchronized (lock) {
			context.getApplicationContext().deleteFile(FILE_NAME);
		}
	}

	public static void markAsRead(Context context, InAppMessage message)
	{
		synchronized (lock) {
			JSONArray array = load(context);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null && json.optInt("id", -1) == message.getId()) {
					try {
						json.put("read", true);
					} catch (JSONException e) {
						FileLogger.error("markAsRead", e);
					}
				}
			}
			save(context, array);
		}
	}

	public static void deleteMessage(Context context, int id)
	{
		synchronized (lock) {
			JSONArray array = load(context);
			JSONArray kept = new JSONArray();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null && json.optInt("id", -1) != id) {
					kept.put(json);
				}
			}
			save(context, kept);
		}
	}

	private static JSONArray load(Context context)
	{
		InputStream in = null;
		try {
			in = context.getApplicationContext().openFileInput(FILE_NAME);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new JSONArray(out.toString("UTF-8"));
		} catch (java.io.FileNotFoundException e) {
			return new JSONArray();
		} catch (Exception e) {
			FileLogger.error("Unreadable in-app messages", e);
			return new JSONArray();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void save(Context context, JSONArray array)
	{
		DeviceReport.writeFile(context.getApplicationContext(), FILE_NAME, array.toString());
	}
}

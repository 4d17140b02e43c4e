package net.jalnero.junos.pulse.android.accel;

import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.jalnero.junos.pulse.android.JunosApplication;

/**
 * Gives this device one UUID that stays the same across runs: made once from the platform's
 * device id (a random one when there is none) and kept in the app's preferences.
 */
class DeviceUuidGenerator {

	private static final String PREFS_FILE = "device_uuid";
	private static final String PREFS_KEY = "device_uuid";

	private JunosApplication ctx;

	DeviceUuidGenerator(SystemInfo outer, JunosApplication ctx) {
		this.ctx = ctx;
	}

	UUID generate() {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, 0);
		String stored = prefs.getString(PREFS_KEY, null);
		if (stored != null)
			return UUID.fromString(stored);
		String androidId = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		UUID uuid = (androidId != null)
				? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
				: UUID.randomUUID();
		prefs.edit().putString(PREFS_KEY, uuid.toString()).commit();
		return uuid;
	}
}

package net.jalnero.junos.pulse.android.vcard;

import android.content.Context;

import java.io.BufferedWriter;
import java.util.List;

import net.jalnero.junos.pulse.android.br.model.VCard;

/**
 * Reads and writes the contacts of the phone.
 */
public abstract class CacheManager {

	private static CacheManager instance = null;
	protected Context context;

	/**
	 * One shared instance; every call binds the given context to it.
	 */
	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new VCardAPISdk5();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * Reads every contact of the phone, writes each as a vCard to the writer and returns them.
	 */
	public abstract List<VCard> writeContacts(BufferedWriter writer) throws Exception;

	/**
	 * Adds the contact to the phone.
	 */
	public abstract void saveContact(VCard vcard) throws Exception;

	/**
	 * Drops the shared instance, so the next getInstance starts afresh. The phone's contacts are
	 * not touched: the service start and the wipe both call this only to clear the cache.
	 */
	public void clear() {
		synchronized (CacheManager.class) {
			instance = null;
		}
	}
}

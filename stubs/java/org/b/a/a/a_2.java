/*
 * Stand-in for org.b.a.a.a_2, the base class of the obfuscated host-check TNC client engine (a
 * TNCC; outside code, not on Maven Central). The "_2" name is kept as the decompiled callers use it.
 *
 * This stand-in loads no IMCs and runs no integrity measurement. A handshake is an IF-TNCCS 1.1
 * exchange of XML batches: the client sends a TNCCS-Batch without IMC messages (nothing measured,
 * nothing to fix) and passes each batch of the TNCS back until one carries a TNCCS-Recommendation.
 * The transport is the subclass's a(byte[], boolean).
 */
package org.b.a.a;

import java.nio.charset.StandardCharsets;

import net.jalnero.hostchecker.api.NarCallbacks;

public abstract class a_2 {
	/** Recommendations of the TNCS (TNC_IMV_ACTION_RECOMMENDATION_*). */
	public static final int ALLOW = 0;
	public static final int NO_ACCESS = 1;
	public static final int ISOLATE = 2;
	public static final int NO_RECOMMENDATION = 3;

	/** Batches exchanged at most in one handshake. */
	private static final int MAX_BATCHES = 32;

	private NarCallbacks callbacks;

	/** Initializes the engine with the host checker's callbacks (logging, class loader for IMCs). */
	public void a(NarCallbacks callbacks) throws org.b.a.a_2 {
		if (callbacks == null)
			throw new org.b.a.a_2("TNCC: no callbacks");
		this.callbacks = callbacks;
		callbacks.logInfo("TNCC: initialized; no IMCs to load from " + callbacks.getClassLoader());
	}

	/** Shuts the engine down. */
	public void a() throws org.b.a.a_2 {
		if (callbacks == null)
			throw new org.b.a.a_2("TNCC: not initialized");
		callbacks.logInfo("TNCC: shut down");
		callbacks = null;
	}

	/**
	 * Runs one handshake with the TNCS.
	 * @return	The TNCS's recommendation: ALLOW, NO_ACCESS, ISOLATE, or NO_RECOMMENDATION when the
	 * TNCS ends the exchange without one.
	 */
	public final int b() throws org.b.a.a_2 {
		NarCallbacks cb = callbacks;
		if (cb == null)
			throw new org.b.a.a_2("TNCC: not initialized");
		int batchId = 1;
		boolean first = true;
		for (int n = 0; n < MAX_BATCHES; n++) {
			byte[] reply = a(batch(batchId), first);
			first = false;
			if (reply == null || reply.length == 0) {
				cb.logWarning("TNCC: TNCS ended the handshake without a recommendation");
				return NO_RECOMMENDATION;
			}
			String xml = new String(reply, StandardCharsets.UTF_8);
			int recommendation = recommendation(xml);
			if (recommendation >= 0) {
				cb.logNotice("TNCC: TNCS recommendation " + recommendation);
				return recommendation;
			}
			// Next client batch follows the TNCS's batch.
			batchId = attributeInt(xml, "BatchId", batchId + 1) + 1;
		}
		cb.logWarning("TNCC: no recommendation after " + MAX_BATCHES + " batches");
		return NO_RECOMMENDATION;
	}

	/**
	 * Sends one batch to the TNCS and returns the TNCS's batch (empty when it sent none).
	 * @param first	True for the first batch of a handshake.
	 */
	protected abstract byte[] a(byte[] batch, boolean first) throws org.b.a.a_2;

	/** A TNCC batch without IMC messages. */
	private static byte[] batch(int batchId) {
		String xml = "<?xml version=\"1.0\"?>\n"
			+ "<TNCCS-Batch BatchId=\"" + batchId + "\" Recipient=\"TNCS\""
			+ " xmlns=\"http://www.trustedcomputinggroup.org/IWG/TNC/1_0/IF_TNCCS#\">\n"
			+ "</TNCCS-Batch>\n";
		return xml.getBytes(StandardCharsets.UTF_8);
	}

	/** @return	The recommendation of a TNCCS-Recommendation element in the batch, or -1. */
	private static int recommendation(String xml) {
		int at = xml.indexOf("<TNCCS-Recommendation");
		if (at < 0)
			return -1;
		String type = attribute(xml.substring(at), "type");
		if ("allow".equals(type))
			return ALLOW;
		if ("isolate".equals(type))
			return ISOLATE;
		if ("none".equals(type))
			return NO_ACCESS;
		return NO_RECOMMENDATION;
	}

	private static String attribute(String xml, String name) {
		int at = xml.indexOf(name + "=\"");
		if (at < 0)
			return null;
		at += name.length() + 2;
		int end = xml.indexOf('"', at);
		return end < 0 ? null : xml.substring(at, end);
	}

	private static int attributeInt(String xml, String name, int fallback) {
		try {
			return Integer.parseInt(attribute(xml, name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}

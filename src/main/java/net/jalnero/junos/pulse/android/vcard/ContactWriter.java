package net.jalnero.junos.pulse.android.vcard;

import java.io.BufferedWriter;
import java.io.IOException;

import net.jalnero.junos.pulse.android.br.model.Email;
import net.jalnero.junos.pulse.android.br.model.InstantMessage;
import net.jalnero.junos.pulse.android.br.model.Organization;
import net.jalnero.junos.pulse.android.br.model.PostalAddress;
import net.jalnero.junos.pulse.android.br.model.Telephone;
import net.jalnero.junos.pulse.android.br.model.VCard;
import net.jalnero.junos.pulse.android.br.model.Website;
import net.jalnero.junos.pulse.android.core.QuotedPrintable;

/**
 * Writes a contact as a vCard 2.1. Text values are quoted-printable encoded, as the property
 * handlers decode every text value; phone numbers are written as they are.
 */
public final class ContactWriter {

	private static final String CRLF = "\r\n";
	private static ContactWriter instance = null;

	private ContactWriter() {
	}

	public static synchronized ContactWriter getInstance() {
		if (instance == null)
			instance = new ContactWriter();
		return instance;
	}

	public void writeContact(VCard vcard, BufferedWriter writer) throws IOException {
		writer.write("BEGIN:VCARD" + CRLF);
		writer.write("VERSION:2.1" + CRLF);
		writeStructured(writer, "N", new String[] { vcard.getFamilyName(), vcard.getGivenName(),
				vcard.getMiddleName(), vcard.getPrefix(), vcard.getSuffix() });
		writeText(writer, "FN", vcard.getDisplayName());

		for (Telephone t : vcard.getTelephones())
			writer.write("TEL" + phoneType(t.getType()) + (t.isPreferred() ? ";PREF" : "") + ":"
					+ (t.getNumber() == null ? "" : t.getNumber()) + CRLF);
		for (Email e : vcard.getEmails())
			writeText(writer, "EMAIL;INTERNET" + homeOrWork(e.getType()) + (e.isPreferred() ? ";PREF" : ""),
					e.getAddress());
		for (PostalAddress a : vcard.getPostalAddresses()) {
			// PO box; extended address (unused); street; city; region; postal code; country
			writeStructured(writer, "ADR" + homeOrWork(a.getType()) + (a.isPreferred() ? ";PREF" : ""),
					new String[] { a.getPoBox(), null, a.getStreet(), a.getCity(), a.getRegion(),
							a.getPostalCode(), a.getCountry() });
		}
		for (Organization o : vcard.getOrganizations()) {
			writeText(writer, "ORG", o.getCompany());
			writeText(writer, "TITLE", o.getTitle());
		}
		for (Website w : vcard.getWebsites())
			writeText(writer, "URL", w.getUrl());
		for (InstantMessage m : vcard.getInstantMessages()) {
			String protocol = m.getProtocol();
			if (protocol != null && VCardAPISdk5.IM_PROPERTIES.contains(protocol))
				writeText(writer, protocol, m.getAddress());
			else
				writeText(writer, VCardAPISdk5.IM_PROPERTY
						+ (protocol != null ? ";PROTO=" + protocol : "")
						+ (m.getLabel() != null ? ";LABEL=" + m.getLabel() : "")
						+ (m.isPreferred() ? ";PREF" : ""), m.getAddress());
		}
		writeText(writer, "NOTE", vcard.getNote());
		if (vcard.getBirthday() != null)
			writer.write("BDAY:" + vcard.getBirthday() + CRLF);
		writer.write("END:VCARD" + CRLF);
	}

	private static final String QP_PARAMS = ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8";

	/** Parts joined by ';', each quoted-printable encoded; the QP parameters when any part needed it. */
	private static void writeStructured(BufferedWriter writer, String prop, String[] parts) throws IOException {
		StringBuilder value = new StringBuilder();
		boolean encoded = false;
		for (int i = 0; i < parts.length; i++) {
			String piece = parts[i] == null ? "" : parts[i];
			String enc = QuotedPrintable.encode(piece);
			encoded |= !enc.equals(piece);
			if (i > 0)
				value.append(';');
			value.append(enc);
		}
		writer.write((encoded ? prop + QP_PARAMS : prop) + ":" + value + CRLF);
	}

	/**
	 * Writes "NAME:value", encoded when the value needs it; a null value writes nothing.
	 */
	static void writeText(java.io.Writer writer, String prop, String value) throws IOException {
		if (value == null)
			return;
		String enc = QuotedPrintable.encode(value);
		writer.write((enc.equals(value) ? prop : prop + QP_PARAMS) + ":" + enc + CRLF);
	}

	/**
	 * The TelephoneHandler parameters that give the ContactsContract Phone type back.
	 */
	private static String phoneType(int type) {
		switch (type) {
		case 1: return ";HOME";
		case 2: return ";CELL";
		case 3: return ";WORK";
		case 4: return ";WORK;FAX";
		case 5: return ";HOME;FAX";
		case 6: return ";PAGER";
		case 9: return ";CAR";
		case 11: return ";ISDN";
		default: return "";
		}
	}

	private static String homeOrWork(int type) {
		return type == 1 ? ";HOME" : type == 2 ? ";WORK" : "";
	}
}

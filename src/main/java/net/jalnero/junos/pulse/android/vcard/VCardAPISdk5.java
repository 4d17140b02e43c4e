package net.jalnero.junos.pulse.android.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.jalnero.junos.pulse.android.br.model.Email;
import net.jalnero.junos.pulse.android.br.model.InstantMessage;
import net.jalnero.junos.pulse.android.br.model.Organization;
import net.jalnero.junos.pulse.android.br.model.PostalAddress;
import net.jalnero.junos.pulse.android.br.model.Telephone;
import net.jalnero.junos.pulse.android.br.model.VCard;
import net.jalnero.junos.pulse.android.br.model.Website;
import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * Contacts through ContactsContract (SDK 5 and later), and the vCard property handlers.
 */
final class VCardAPISdk5 extends CacheManager {

	/**
	 * vCard property names of instant messaging addresses; the index is the ContactsContract Im
	 * protocol code.
	 */
	static final List<String> IM_PROPERTIES = Arrays.asList("X-AIM", "X-MSN", "X-YAHOO",
			"X-SKYPE-USERNAME", "X-QQ", "X-GOOGLE-TALK", "X-ICQ", "X-JABBER");

	/**
	 * Property of an instant messaging address of another protocol, with PROTO= and LABEL=.
	 */
	static final String IM_PROPERTY = "X-IM";

	private final Map<String, PropertyHandler> handlers = new HashMap<String, PropertyHandler>();

	VCardAPISdk5() {
		PropertyHandler general = new GeneralPropertyHandler(this, IM_PROPERTIES);
		for (String name : new String[] { "FN", "NOTE", "BDAY", "N", "URL" })
			handlers.put(name, general);
		for (String name : IM_PROPERTIES)
			handlers.put(name, general);
		handlers.put(IM_PROPERTY, new InstantMessageHandler(this));
		handlers.put("EMAIL", new EmailHandler(this));
		handlers.put("TEL", new TelephoneHandler(this));
		handlers.put("ADR", new PostalAddressHandler(this));
		PropertyHandler org = new OrganizationHandler(this);
		handlers.put("TITLE", org);
		handlers.put("ORG", org);
	}

	/**
	 * Keeps the dialable characters of a number: digits, '+', '*', '#', and the pause and wait
	 * characters.
	 */
	static String normalizePhoneNumber(String number) {
		if (number == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#'
					|| c == ',' || c == ';' || c == 'p' || c == 'P' || c == 'w' || c == 'W')
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Fills the card from one property line; properties without a handler are skipped.
	 */
	void handleProperty(VCard vcard, String name, Vector params, String value, boolean isV3) {
		PropertyHandler handler = handlers.get(name);
		if (handler != null)
			handler.handle(vcard, name, params, value, isV3);
	}

	@Override
	public List<VCard> writeContacts(BufferedWriter writer) throws Exception {
		Map<Long, VCard> cards = new LinkedHashMap<Long, VCard>();
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID, Data.MIMETYPE,
				Data.IS_PRIMARY, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5,
				Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10 },
				null, null, Data.CONTACT_ID);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					long id = c.getLong(c.getColumnIndexOrThrow(Data.CONTACT_ID));
					VCard card = cards.get(id);
					if (card == null) {
						card = new VCard();
						cards.put(id, card);
					}
					readRow(c, card);
				}
			} finally {
				c.close();
			}
		}
		List<VCard> result = new ArrayList<VCard>(cards.values());
		ContactWriter contactWriter = ContactWriter.getInstance();
		for (VCard card : result)
			contactWriter.writeContact(card, writer);
		return result;
	}

	private static String str(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static int num(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	private static void readRow(Cursor c, VCard card) {
		String mime = str(c, Data.MIMETYPE);
		boolean primary = num(c, Data.IS_PRIMARY) != 0;
		if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
			card.setDisplayName(str(c, CommonDataKinds.StructuredName.DISPLAY_NAME));
			card.setGivenName(str(c, CommonDataKinds.StructuredName.GIVEN_NAME));
			card.setFamilyName(str(c, CommonDataKinds.StructuredName.FAMILY_NAME));
			card.setMiddleName(str(c, CommonDataKinds.StructuredName.MIDDLE_NAME));
			card.setPrefix(str(c, CommonDataKinds.StructuredName.PREFIX));
			card.setSuffix(str(c, CommonDataKinds.StructuredName.SUFFIX));
		} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
			card.addTelephone(new Telephone(num(c, CommonDataKinds.Phone.TYPE),
					str(c, CommonDataKinds.Phone.NUMBER), str(c, CommonDataKinds.Phone.LABEL), primary));
		} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
			card.addEmail(new Email(num(c, CommonDataKinds.Email.TYPE), primary,
					str(c, CommonDataKinds.Email.DATA), str(c, CommonDataKinds.Email.LABEL)));
		} else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
			String protocolCode = str(c, CommonDataKinds.Im.PROTOCOL);
			String protocol = str(c, CommonDataKinds.Im.CUSTOM_PROTOCOL);
			try {
				int p = Integer.parseInt(protocolCode);
				if (p >= 0 && p < IM_PROPERTIES.size())
					protocol = IM_PROPERTIES.get(p);
			} catch (NumberFormatException e) {
				// a custom protocol
			}
			card.addInstantMessage(new InstantMessage(num(c, CommonDataKinds.Im.TYPE), primary,
					str(c, CommonDataKinds.Im.DATA), protocol, str(c, CommonDataKinds.Im.LABEL)));
		} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
			card.addOrganization(new Organization(num(c, CommonDataKinds.Organization.TYPE),
					str(c, CommonDataKinds.Organization.LABEL), str(c, CommonDataKinds.Organization.TITLE),
					str(c, CommonDataKinds.Organization.COMPANY)));
		} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
			PostalAddress addr = new PostalAddress();
			addr.setType(num(c, CommonDataKinds.StructuredPostal.TYPE));
			addr.setPreferred(primary);
			addr.setPoBox(str(c, CommonDataKinds.StructuredPostal.POBOX));
			addr.setStreet(str(c, CommonDataKinds.StructuredPostal.STREET));
			addr.setCity(str(c, CommonDataKinds.StructuredPostal.CITY));
			addr.setRegion(str(c, CommonDataKinds.StructuredPostal.REGION));
			addr.setPostalCode(str(c, CommonDataKinds.StructuredPostal.POSTCODE));
			addr.setCountry(str(c, CommonDataKinds.StructuredPostal.COUNTRY));
			card.addPostalAddress(addr);
		} else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
			Website site = new Website();
			site.setUrl(str(c, CommonDataKinds.Website.URL));
			site.setLabel(str(c, CommonDataKinds.Website.LABEL));
			card.addWebsite(site);
		} else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
			card.setNote(str(c, CommonDataKinds.Note.NOTE));
		} else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)
				&& num(c, CommonDataKinds.Event.TYPE) == CommonDataKinds.Event.TYPE_BIRTHDAY) {
			card.setBirthday(str(c, CommonDataKinds.Event.START_DATE));
		}
	}

	@Override
	public void saveContact(VCard vcard) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());

		if (vcard.getDisplayName() != null || vcard.getGivenName() != null || vcard.getFamilyName() != null
				|| vcard.getMiddleName() != null || vcard.getPrefix() != null || vcard.getSuffix() != null)
			ops.add(row(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, vcard.getDisplayName())
					.withValue(CommonDataKinds.StructuredName.GIVEN_NAME, vcard.getGivenName())
					.withValue(CommonDataKinds.StructuredName.FAMILY_NAME, vcard.getFamilyName())
					.withValue(CommonDataKinds.StructuredName.MIDDLE_NAME, vcard.getMiddleName())
					.withValue(CommonDataKinds.StructuredName.PREFIX, vcard.getPrefix())
					.withValue(CommonDataKinds.StructuredName.SUFFIX, vcard.getSuffix()).build());
		for (Telephone t : vcard.getTelephones())
			ops.add(row(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Phone.NUMBER, t.getNumber())
					.withValue(CommonDataKinds.Phone.TYPE, t.getType())
					.withValue(CommonDataKinds.Phone.LABEL, t.getLabel())
					.withValue(Data.IS_PRIMARY, t.isPreferred() ? 1 : 0).build());
		for (Email e : vcard.getEmails())
			ops.add(row(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Email.DATA, e.getAddress())
					.withValue(CommonDataKinds.Email.TYPE, e.getType())
					.withValue(CommonDataKinds.Email.LABEL, e.getLabel())
					.withValue(Data.IS_PRIMARY, e.isPreferred() ? 1 : 0).build());
		for (InstantMessage m : vcard.getInstantMessages()) {
			int protocol = IM_PROPERTIES.indexOf(m.getProtocol());
			ops.add(row(CommonDataKinds.Im.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Im.DATA, m.getAddress())
					.withValue(CommonDataKinds.Im.TYPE, m.getType())
					.withValue(CommonDataKinds.Im.LABEL, m.getLabel())
					.withValue(CommonDataKinds.Im.PROTOCOL, protocol >= 0 ? protocol : CommonDataKinds.Im.PROTOCOL_CUSTOM)
					.withValue(CommonDataKinds.Im.CUSTOM_PROTOCOL, protocol >= 0 ? null : m.getProtocol())
					.withValue(Data.IS_PRIMARY, m.isPreferred() ? 1 : 0).build());
		}
		for (Organization o : vcard.getOrganizations())
			ops.add(row(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Organization.COMPANY, o.getCompany())
					.withValue(CommonDataKinds.Organization.TITLE, o.getTitle())
					.withValue(CommonDataKinds.Organization.TYPE, o.getType())
					.withValue(CommonDataKinds.Organization.LABEL, o.getLabel()).build());
		for (PostalAddress a : vcard.getPostalAddresses())
			ops.add(row(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredPostal.POBOX, a.getPoBox())
					.withValue(CommonDataKinds.StructuredPostal.STREET, a.getStreet())
					.withValue(CommonDataKinds.StructuredPostal.CITY, a.getCity())
					.withValue(CommonDataKinds.StructuredPostal.REGION, a.getRegion())
					.withValue(CommonDataKinds.StructuredPostal.POSTCODE, a.getPostalCode())
					.withValue(CommonDataKinds.StructuredPostal.COUNTRY, a.getCountry())
					.withValue(CommonDataKinds.StructuredPostal.TYPE, a.getType())
					.withValue(Data.IS_PRIMARY, a.isPreferred() ? 1 : 0).build());
		for (Website w : vcard.getWebsites())
			ops.add(row(CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Website.URL, w.getUrl())
					.withValue(CommonDataKinds.Website.TYPE, w.getLabel() != null
							? CommonDataKinds.Website.TYPE_CUSTOM : CommonDataKinds.Website.TYPE_OTHER)
					.withValue(CommonDataKinds.Website.LABEL, w.getLabel()).build());
		if (vcard.getNote() != null)
			ops.add(row(CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Note.NOTE, vcard.getNote()).build());
		if (vcard.getBirthday() != null)
			ops.add(row(CommonDataKinds.Event.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Event.START_DATE, vcard.getBirthday())
					.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY).build());

		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/**
	 * A data row of the raw contact inserted first in the batch.
	 */
	private static ContentProviderOperation.Builder row(String mimeType) {
		return ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, mimeType);
	}

}

package net.jalnero.junos.pulse.android.br.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact as it is written to or read from a vCard.
 */
public final class VCard {
	private String displayName;
	private String familyName;
	private String givenName;
	private String middleName;
	private String prefix;
	private String suffix;
	private String note;
	private String birthday;
	private final List<Telephone> telephones = new ArrayList<Telephone>();
	private final List<Email> emails = new ArrayList<Email>();
	private final List<Website> websites = new ArrayList<Website>();
	private final List<InstantMessage> instantMessages = new ArrayList<InstantMessage>();
	private final List<Organization> organizations = new ArrayList<Organization>();
	private final List<PostalAddress> postalAddresses = new ArrayList<PostalAddress>();

	/**
	 * The display name, or the given and family names when there is none.
	 */
	public String getName() {
		if (displayName != null && displayName.length() > 0)
			return displayName;
		StringBuilder sb = new StringBuilder();
		if (givenName != null)
			sb.append(givenName);
		if (familyName != null) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(familyName);
		}
		return sb.toString();
	}

	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getFamilyName() { return familyName; }
	public void setFamilyName(String familyName) { this.familyName = familyName; }
	public String getGivenName() { return givenName; }
	public void setGivenName(String givenName) { this.givenName = givenName; }
	public String getMiddleName() { return middleName; }
	public void setMiddleName(String middleName) { this.middleName = middleName; }
	public String getPrefix() { return prefix; }
	public void setPrefix(String prefix) { this.prefix = prefix; }
	public String getSuffix() { return suffix; }
	public void setSuffix(String suffix) { this.suffix = suffix; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }

	public List<Telephone> getTelephones() { return telephones; }
	public void addTelephone(Telephone telephone) { telephones.add(telephone); }
	public List<Email> getEmails() { return emails; }
	public void addEmail(Email email) { emails.add(email); }
	public List<Website> getWebsites() { return websites; }
	public void addWebsite(Website website) { websites.add(website); }
	public List<InstantMessage> getInstantMessages() { return instantMessages; }
	public void addInstantMessage(InstantMessage message) { instantMessages.add(message); }
	public List<Organization> getOrganizations() { return organizations; }
	public void addOrganization(Organization organization) { organizations.add(organization); }
	public List<PostalAddress> getPostalAddresses() { return postalAddresses; }
	public void addPostalAddress(PostalAddress address) { postalAddresses.add(address); }
}

package net.jalnero.junos.pulse.android.br.model;

/**
 * A company and job title of a contact. The type is a ContactsContract Organization type code.
 */
public final class Organization {
	private int type;
	private String label;
	private String title;
	private String company;

	public Organization(int type, String label, String title, String company) {
		this.type = type;
		this.label = label;
		this.title = title;
		this.company = company;
	}

	public int getType() { return type; }
	public String getLabel() { return label; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = company; }
}

package net.jalnero.junos.pulse.android.br.model;

/**
 * One e-mail address of a contact. The type is a ContactsContract Email type code.
 */
public final class Email {
	private int type;
	private boolean preferred;
	private String address;
	private String label;

	public Email(int type, boolean preferred, String address, String label) {
		this.type = type;
		this.preferred = preferred;
		this.address = address;
		this.label = label;
	}

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public boolean isPreferred() { return preferred; }
	public void setPreferred(boolean preferred) { this.preferred = preferred; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getLabel() { return label; }
}

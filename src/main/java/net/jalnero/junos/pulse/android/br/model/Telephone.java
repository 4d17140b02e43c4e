package net.jalnero.junos.pulse.android.br.model;

/**
 * One phone number of a contact. The type is a ContactsContract Phone type code.
 */
public final class Telephone {
	private int type;
	private String number;
	private String label;
	private boolean preferred;

	public Telephone(int type, String number, String label, boolean preferred) {
		this.type = type;
		this.number = number;
		this.label = label;
		this.preferred = preferred;
	}

	public int getType() { return type; }
	public String getNumber() { return number; }
	public String getLabel() { return label; }
	public boolean isPreferred() { return preferred; }
}

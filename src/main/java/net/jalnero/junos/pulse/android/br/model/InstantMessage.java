package net.jalnero.junos.pulse.android.br.model;

/**
 * One instant messaging address of a contact. The type is a ContactsContract Im type code; the
 * protocol is the vCard property name (for example "X-AIM") or a custom protocol name.
 */
public final class InstantMessage {
	private int type;
	private boolean preferred;
	private String address;
	private String protocol;
	private String label;
	private boolean changed;

	public InstantMessage(int type, boolean preferred, String address, String protocol, String label) {
		this.type = type;
		this.preferred = preferred;
		this.address = address;
		this.protocol = protocol;
		this.label = label;
	}

	public void markChanged() { changed = true; }
	public int getType() { return type; }
	public boolean isPreferred() { return preferred; }
	public void setPreferred(boolean preferred) { this.preferred = preferred; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
}

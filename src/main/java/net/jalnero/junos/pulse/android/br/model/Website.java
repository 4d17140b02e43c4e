package net.jalnero.junos.pulse.android.br.model;

/**
 * One web site of a contact.
 */
public final class Website {
	private String url;
	private String label;
	private boolean changed;

	public Website() {
	}

	public void markChanged() { changed = true; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
}

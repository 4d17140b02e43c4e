package net.jalnero.junos.pulse.android.br.model;

/**
 * One postal address of a contact. The type is a ContactsContract StructuredPostal type code.
 */
public final class PostalAddress {
	private int type;
	private boolean preferred;
	private String poBox;
	private String street;
	private String city;
	private String region;
	private String postalCode;
	private String country;

	public PostalAddress() {
	}

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public boolean isPreferred() { return preferred; }
	public void setPreferred(boolean preferred) { this.preferred = preferred; }
	public String getPoBox() { return poBox; }
	public void setPoBox(String poBox) { this.poBox = poBox; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
	public String getPostalCode() { return postalCode; }
	public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
}

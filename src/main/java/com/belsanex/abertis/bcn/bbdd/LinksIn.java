/*
 * Mutable holder for one link row: an id, a city, a URL and a phone number with its prefix, all
 * kept as Strings with no checks.
 */
package com.belsanex.abertis.bcn.bbdd;

/**
 * Enlace o teléfono de interés (tabla links).
 */
public class LinksIn {

	private String id;
	private String city;
	private String url;
	private String phone;
	/**
	 * Kept apart from phone; nothing here joins the two into one dialable number.
	 */
	private String phonePrefix;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhonePrefix() {
		return phonePrefix;
	}

	public void setPhonePrefix(String phonePrefix) {
		this.phonePrefix = phonePrefix;
	}
}

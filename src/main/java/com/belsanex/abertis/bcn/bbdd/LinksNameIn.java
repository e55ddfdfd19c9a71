/*
 * Mutable holder for one language's text of a link: its name, category and address, tied to the
 * link and language by plain Strings. Accessors store and return values as given, so unset fields
 * read as null.
 */
package com.belsanex.abertis.bcn.bbdd;

/**
 * Nombre y categoría de un enlace en un idioma (tabla links_name).
 */
public class LinksNameIn {

	private String id;
	/**
	 * A String, not a reference; nothing here checks that it matches an existing link.
	 */
	private String link;
	private String name;
	private String language;
	private String category;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}

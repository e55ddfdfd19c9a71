/*
 * Mutable holder for a city's tourist text in one language: a description and a history. All
 * fields are Strings, null until set, and passed through unchanged.
 */
package com.belsanex.abertis.bcn.bbdd;

/**
 * Información turística de la ciudad: descripción e historia (tabla tourist_info).
 */
public class TouristInfoIn {

	private String id;
	private String city;
	/**
	 * Together with city, this picks the version of the text; nothing here enforces that the pair
	 * is unique.
	 */
	private String language;
	private String description;
	private String history;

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

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}
}

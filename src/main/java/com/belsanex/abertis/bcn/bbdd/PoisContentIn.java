/*
 * Mutable holder for one language's description of a POI: its name, address parts, contacts,
 * opening times, transport, price and long text. Every field is a String that stays null until its
 * setter runs. Accessors store and return values unchanged, with no parsing, trimming or
 * validation, so numeric-looking values such as stars or the house number are kept as text.
 */
package com.belsanex.abertis.bcn.bbdd;

/**
 * Contenido descriptivo de un POI (tabla pois_content).
 */
public class PoisContentIn {

	private String id;
	private String poi;
	private String name;
	private String neigborhood;
	private String subcategory;
	/**
	 * Text, not a number; a caller that needs a count must parse it and handle null or non-numeric
	 * values.
	 */
	private String stars;
	private String streets;
	/**
	 * Free text, so values like "12-14" or "s/n" pass through unchanged.
	 */
	private String houseNumber;
	private String cp;
	/**
	 * Kept apart from phone; nothing here joins the two into one number.
	 */
	private String prefix;
	private String phone;
	private String email;
	private String web;
	/**
	 * One free-form String, not a structured schedule.
	 */
	private String timeTable;
	private String howToGet;
	private String subway;
	private String bus;
	private String tram;
	/**
	 * Text, so any currency or range comes through exactly as written.
	 */
	private String price;
	private String header;
	private String description;
	/**
	 * Together with poi, this selects which language version the record holds; nothing here keeps
	 * that pair unique.
	 */
	private String language;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPoi() {
		return poi;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNeigborhood() {
		return neigborhood;
	}

	public void setNeigborhood(String neigborhood) {
		this.neigborhood = neigborhood;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public String getStars() {
		return stars;
	}

	public void setStars(String stars) {
		this.stars = stars;
	}

	public String getStreets() {
		return streets;
	}

	public void setStreets(String streets) {
		this.streets = streets;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getTimeTable() {
		return timeTable;
	}

	public void setTimeTable(String timeTable) {
		this.timeTable = timeTable;
	}

	public String getHowToGet() {
		return howToGet;
	}

	public void setHowToGet(String howToGet) {
		this.howToGet = howToGet;
	}

	public String getSubway() {
		return subway;
	}

	public void setSubway(String subway) {
		this.subway = subway;
	}

	public String getBus() {
		return bus;
	}

	public void setBus(String bus) {
		this.bus = bus;
	}

	public String getTram() {
		return tram;
	}

	public void setTram(String tram) {
		this.tram = tram;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}

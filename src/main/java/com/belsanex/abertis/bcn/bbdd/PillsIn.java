/*
 * Mutable holder for one pill row: its id, owning POI, name and order, all Strings set and read
 * without checks.
 */
package com.belsanex.abertis.bcn.bbdd;

/**
 * Píldora informativa asociada a un POI (tabla pills).
 */
public class PillsIn {

	private String id;
	private String poi;
	private String name;
	/**
	 * Text, not a number: compared as Strings, "10" sorts before "2".
	 */
	private String order;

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

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}

/*
 * Mutable holder for one row linking a category to a POI; each field is a String that stays null
 * until its setter runs, with no checks.
 */
package com.belsanex.abertis.bcn.bbdd;

/**
 * Relación entre una categoría y un POI (tabla categoriasPois).
 */
public class CategoriesPoisIn {

	private String id;
	private String category;
	private String poi;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPoi() {
		return poi;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}
}

package com.belsanex.abertis.bcn.bbdd;

/**
 * Imagen de un POI (tabla images). image es el nombre del fichero.
 */
public class ImagesIn {

	private String id;
	private String poi;
	private String image;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}

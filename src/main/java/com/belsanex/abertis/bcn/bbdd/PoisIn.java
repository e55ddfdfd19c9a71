package com.belsanex.abertis.bcn.bbdd;

/**
 * POI con su posición y nombre (tabla pois). Latitud y longitud se guardan como texto.
 */
public class PoisIn {

	private String id;
	private String latitud;
	private String longitud;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Mutable holder for one route's name and text, tied to its route by a String. Fields are set and
 * read as given, with no checks, and stay null until set.
 */
package com.belsanex.abertis.bcn.bbdd;

/**
 * Nombre y texto de una ruta (tabla route_name).
 */
public class RouteNameIn {

	private String id;
	private String route;
	private String name;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

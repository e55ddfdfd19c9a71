/*
 * Mutable holder for one POI's place in a route: route and poi are String keys, and order is its
 * position, kept as text.
 */
package com.belsanex.abertis.bcn.bbdd;

/**
 * POI de una ruta con su orden (tabla route_pois).
 */
public class RoutePoisIn {

	private String id;
	private String route;
	private String poi;
	/**
	 * Compared as text, "10" sorts before "9".
	 */
	private String order;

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

	public String getPoi() {
		return poi;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}

/*
 * Base for any located item: an id, coordinates, and a distance and angle that subclasses refresh
 * from the user's location. Places compare by distance for sorting and count as equal when their
 * ids match, ignoring case.
 */
package com.belsanex.arcore.model;

import android.location.Location;

import com.belsanex.arcore.utils.Utils;

import java.io.Serializable;

public abstract class Place implements Comparable<Place>, Serializable{

	private static final long serialVersionUID = 1L;
	protected String id = "";
	/**
	 * -190 lies outside any valid latitude or longitude. Distance starts at Double.MAX_VALUE, so a
	 * place not yet updated sorts after all measured ones.
	 */
	protected double latitude = -190;
	protected double longitude = -190;
	protected double distance = Double.MAX_VALUE;
	protected float angle;

	public final double getDistanceTo(double lat, double lon) {
		return Utils.getDistanceBetween(latitude, longitude, lat, lon);
	}

	public final double getDistanceTo(Location loc) {
		// Returns -1 when there is no location.
		return loc == null ? -1 : Utils.getDistanceBetween(latitude, longitude, loc.getLatitude(), loc.getLongitude());
	}
	
	public boolean sameDistance(double distance) {
		// Compares the formatted distance text, so two values count as the same when they display
		// the same.
		return Utils.getDistanceToString(this.distance).equalsIgnoreCase(Utils.getDistanceToString(distance));
	}
	
	public abstract void updateAngleAndDistance(Location loc);

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && obj instanceof Place) {
			Place p = (Place) obj;
			result = id.equalsIgnoreCase(p.id);
		}
		return result;
	}

	public int compareTo(Place o) {
		// Ascending by distance, so a distance of -1 set for a missing location sorts before every
		// measured place.
		return new Double(distance).compareTo(o.distance);
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
	
	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	
}

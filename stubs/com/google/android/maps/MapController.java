/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no package
 * registry serves. It holds only what this app calls. Moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/** Centres the map on the point; the stand-in moves at once, without animating. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	/** Sets the zoom level, kept between 1 and 21, and returns the level set. */
	public int setZoom(int zoomLevel) {
		map.zoom = Math.max(1, Math.min(21, zoomLevel));
		map.invalidate();
		return map.zoom;
	}
}

/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no package
 * registry serves. It holds only what this app calls. Follows the GPS provider of the device's
 * LocationManager while enabled and marks the last fix on the map; it draws no compass.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private final LocationManager locationManager;
	private final MapView mapView;
	private GeoPoint myLocation;
	private final List<Runnable> onFirstFix = new ArrayList<Runnable>();

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		return true;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	/** The last fix, or null before the first one. */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	/** Runs the task now when there is a fix, otherwise at the first one. */
	public boolean runOnFirstFix(Runnable task) {
		if (myLocation != null) {
			task.run();
			return true;
		}
		onFirstFix.add(task);
		return false;
	}

	public void disableCompass() {
	}

	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
		List<Runnable> tasks = new ArrayList<Runnable>(onFirstFix);
		onFirstFix.clear();
		for (Runnable task : tasks) {
			task.run();
		}
		mapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView map, boolean shadow) {
		if (!shadow && myLocation != null) {
			Point p = map.getProjection().toPixels(myLocation, null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(30, 110, 230));
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}

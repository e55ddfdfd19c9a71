/*
 * Robolectric tests of the set-position screen. GPS fixes are fed through the shadow
 * LocationManager, the saved point is read back from the ARCore configuration, and map touches go
 * through the MapView's dispatchTouchEvent. The first test walks the whole flow: the toasts shown
 * before any fix or saved point, then storing, dragging and routing to the point. The second
 * restarts through App.newProcess and App.start and checks that the stored point is still there.
 */
package com.belsanex.abertis.bcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belsanex.abertis.bcn.ra.AbertisConfiguration;
import com.belsanex.arcore.ARCore;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Set a position on the map from the GPS fix, move it by dragging, and go to it. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

	private AbertisActivity main;

	@Before
	public void start() throws Exception {
		App.newProcess();
		main = App.start();
	}

	private EstablecerPosicionActivity open() {
		App.tapRow(main, R.id.listado_categorias, App.row(main, R.id.listado_categorias, "Establecer posición"));
		return App.open(main, EstablecerPosicionActivity.class);
	}

	/**
	 * Builds a new GPS fix with 10 m accuracy and the current time and hands it to the shadow
	 * location manager. It then calls App.waitFor with a condition that is already true before
	 * returning.
	 */
	private static void fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).simulateLocation(fix);
		App.waitFor(() -> true);
	}

	/**
	 * Reads the stored point from the configuration held by ARCore; it is null until "nueva"
	 * stores one.
	 */
	private static GeoPoint saved() {
		return ((AbertisConfiguration) ARCore.getCore().getConfiguration()).getLocation();
	}

	private static void touch(MapView map, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void newFromTheFixMoveByDraggingAndGoTo() {
		EstablecerPosicionActivity screen = open();
		MapView map = screen.findViewById(R.id.map);

		screen.findViewById(R.id.nueva).performClick();
		assertEquals("Aún no se ha encontrado localización GPS", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.ir_a).performClick();
		assertEquals("No hay ninguna posición guardada", ShadowToast.getTextOfLatestToast());
		assertNull(saved());

		// The first fix centres the map on it; "nueva" stores it and marks it.
		fix(41.387015, 2.170047);
		// GeoPoint takes microdegrees, so 41.387015 becomes 41387015. The map counts as centred
		// when that point projects to the middle pixel.
		GeoPoint here = new GeoPoint(41387015, 2170047);
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), map.getProjection().toPixels(here, null));
		// The overlay count is taken before storing, so the marker can be checked as exactly one
		// more layer.
		int layers = map.getOverlays().size();
		screen.findViewById(R.id.nueva).performClick();
		assertEquals(41387015, saved().getLatitudeE6());
		assertEquals(2170047, saved().getLongitudeE6());
		assertEquals(layers + 1, map.getOverlays().size());

		// In move mode the marker can be dragged, and it stays where it is dropped.
		screen.findViewById(R.id.mover).performClick();
		assertEquals(R.drawable.pastilla_mover_selected, shadowOf(screen.findViewById(R.id.mover).getBackground()).getCreatedFromResId());
		// The map is drawn once onto a bitmap of its own size before the marker's pixel is read
		// from the projection.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		Point marker = map.getProjection().toPixels(saved(), null);
		// The press lands 10 px above the marker's point, and the drag view shows while the marker
		// is held.
		touch(map, MotionEvent.ACTION_DOWN, marker.x, marker.y - 10);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.drag).getVisibility());
		touch(map, MotionEvent.ACTION_MOVE, marker.x + 30, marker.y + 30);
		touch(map, MotionEvent.ACTION_UP, marker.x + 40, marker.y + 50);
		assertEquals(View.GONE, screen.findViewById(R.id.drag).getVisibility());
		// Released at x+40, y+50, the stored point is expected at x+40, y+60. The point stays 10
		// px below the finger, the same offset as the press at y-10.
		GeoPoint dropped = map.getProjection().fromPixels(marker.x + 40, marker.y + 60);
		assertEquals(dropped.getLatitudeE6(), saved().getLatitudeE6());
		assertEquals(dropped.getLongitudeE6(), saved().getLongitudeE6());

		screen.findViewById(R.id.ir_a).performClick();
		// saddr is the last fix and daddr the dropped point, with each microdegree value divided
		// by 1E6 to give degrees.
		assertEquals("http://maps.google.com/maps?f=d&saddr=41.387015,2.170047&daddr=" + dropped.getLatitudeE6() / 1E6 + ","
				+ dropped.getLongitudeE6() / 1E6 + "&hl=es&doflg=ptk&dirflg=w&t=m",
				shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void theSavedPositionSurvivesARestartAndWithoutAFixTheMapGoesToIt() throws Exception {
		EstablecerPosicionActivity screen = open();
		fix(41.403629, 2.174356);
		screen.findViewById(R.id.nueva).performClick();

		// The second App.start runs with no fix delivered, so "ir a" shows the no-fix toast and
		// starts nothing, while the map is centred on the kept point.
		App.newProcess();
		main = App.start();
		GeoPoint kept = saved();
		assertEquals(41403629, kept.getLatitudeE6());
		screen = open();
		MapView map = screen.findViewById(R.id.map);
		screen.findViewById(R.id.ir_a).performClick();
		assertEquals("Aún no se ha encontrado localización GPS", ShadowToast.getTextOfLatestToast());
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), map.getProjection().toPixels(kept, null));
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);
	}
}

/*
 * Robolectric tests that start the app, give it a GPS fix and shadow accelerometer and
 * magnetometer sensors, then walk through the AR screens: the camera view with its four view
 * buttons, the map, the POI list and the detail screen. Before each test, start() wipes the app's
 * static state through App.newProcess, registers both sensors before launching, and waits until
 * ARCore holds the fix. Each screen is opened from the intent the previous one started, and
 * App.waitFor drives the main looper while background loads finish. Two tests call Programmer and
 * ARManager directly, without opening any screen.
 */
package com.belsanex.abertis.bcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.ar.ARManager;
import com.belsanex.arcore.ar.ARViewEclair;
import com.belsanex.arcore.ar.CameraView;
import com.belsanex.arcore.ar.GoogleMapsView;
import com.belsanex.arcore.ar.PoiListView;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.utils.GPSListener;
import com.belsanex.arcore.utils.Programmer;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The AR views opened from the app, on Robolectric's sensors, GPS and camera. The GL
 * renderer gets no surface here, so it never draws; the rest of each view runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ArTest {

	/**
	 * Main menu screen from App.start; it opens the AR view and supplies the system services.
	 */
	private AbertisActivity main;
	/**
	 * The same sensor objects are used in holdUpright, so the listeners registered for them
	 * receive its events.
	 */
	private Sensor accelerometer, magnetometer;

	@Before
	public void start() throws Exception {
		// Clears singletons left by earlier tests, so the database, ARCore, GPS and sensor state
		// start empty.
		App.newProcess();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Registered before App.start, so the sensors already exist when the app looks them up at
		// launch.
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		main = App.start();
		// The fix: the cathedral's square.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Placed at the cathedral, so Catedral de Barcelona is the nearest POI and comes first in
		// distance order.
		fix.setLatitude(41.383960);
		fix.setLongitude(2.176180);
		// This 12 m accuracy is what the map's status line later shows as "Precisión GPS: 12m".
		fix.setAccuracy(12);
		fix.setTime(System.currentTimeMillis());
		// Delivered through the shadow LocationManager, as a real provider update would arrive.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Blocks until the app's GPS listener has stored the fix, so every test starts from a
		// known location.
		App.waitFor(() -> ARCore.getLocation() != null);
	}

	/** Tells the sensors that the device is held upright. */
	private void holdUpright() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Gravity lies almost entirely on the y axis, the reading of a phone held upright in
		// portrait.
		float[] gravity = { 0, 9.81f, 0.5f };
		// Sent 60 times rather than once, so the state reached does not hang on a single sample.
		for (int i = 0; i < 60; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build());
			// Each accelerometer event is paired with a magnetometer event, because Android
			// derives orientation from both readings together.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[] { 0, 20, -40 }).build());
		}
	}

	private ARViewEclair arView() {
		// Presses the main menu's AR button by calling its handler directly, with no view.
		main.goToRA(null);
		// Polls until an intent is queued, since the AR screen may be started only after
		// background work.
		App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ARViewEclair ar = App.open(main, ARViewEclair.class);
		// v1 is the first view button; once it exists, the layout has been set.
		App.waitFor(() -> ar.findViewById(R.id.v1) != null);
		return ar;
	}

	private static List<String> buttons(Activity screen) {
		// Holds each button's label in order, or "-" for a hidden one, so a whole button bar
		// compares as one list.
		String[] names = new String[4];
		int[] ids = { R.id.v1, R.id.v2, R.id.v3, R.id.v4 };
		for (int i = 0; i < 4; i++) {
			Button b = screen.findViewById(ids[i]);
			names[i] = b.getVisibility() == View.VISIBLE ? b.getText().toString() : "-";
		}
		return Arrays.asList(names);
	}

	private static CameraView camera(View view) {
		// Depth-first search of the view tree for the first CameraView; returns null when the
		// screen has none.
		if (view instanceof CameraView) {
			return (CameraView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CameraView found = camera(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Gives the camera preview its surface, as the window would, and returns the opened camera. */
	private static Camera preview(Activity screen) throws Exception {
		// The preview has no known id inside the decor view, so it is found by type.
		CameraView view = camera(screen.getWindow().getDecorView());
		// Robolectric creates no real surface; its fake holder keeps the callbacks that CameraView
		// registered.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Called in the order a window uses: created opens the camera, then changed rotates
			// for portrait and starts the preview. In reverse order, surfaceChanged would find no
			// camera and do nothing.
			callback.surfaceCreated(holder);
			// 320 by 470 is taller than wide, but CameraView decides portrait from the
			// configuration, not from these sizes.
			callback.surfaceChanged(holder, 0, 320, 470);
		}
		// Reads the protected mCamera field, which is null if Camera.open failed.
		return App.field(view, "mCamera");
	}

	@Test
	public void theRaButtonOpensTheArViewWithCameraButtonsAndInfoPanel() throws Exception {
		ARViewEclair ar = arView();
		// Lying flat the AR views are arrows, radar, map and list; the arrows are on.
		assertEquals(Arrays.asList("Flechas", "Radar", "Mapa", "Lista"), buttons(ar));
		// Checks v1's text colour, which marks the arrows view as the one that is on.
		assertEquals(0x99F6921E, ((Button) ar.findViewById(R.id.v1)).getCurrentTextColor());
		assertEquals(View.GONE, ar.findViewById(R.id.radar).getVisibility());

		Camera camera = preview(ar);
		// Previewing shows that surfaceChanged found an open camera; 90 is the display turn set
		// for the portrait screen.
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(90, shadowOf(camera).getDisplayOrientation());

		// The info panel opens the detail of the POI nearest to the fix.
		LinearLayout info = ar.findViewById(R.id.infopanel);
		// The panel may not show a POI yet, so the click is repeated until it opens a screen.
		App.waitFor(() -> {
			info.performClick();
			return shadowOf(ar).peekNextStartedActivity() != null;
		});
		AbertisGeoPoiInfo detail = App.open(ar, AbertisGeoPoiInfo.class);
		// The fix lies at the cathedral, so the panel shows that POI.
		assertEquals("Catedral de Barcelona", ((TextView) detail.findViewById(R.id.nombre_poi)).getText());

		// The map button leaves the AR view for the map, and frees the camera.
		ar.findViewById(R.id.v3).performClick();
		// started() asserts the intent's target class, so this fails if any other screen opens.
		App.started(ar, GoogleMapsView.class);
		assertTrue(ar.isFinishing());
		// This is the same Camera object that preview() returned, now released.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void aPoiListShowsItsOwnPoisInTheArView() {
		// Built directly instead of by tapping through the menu; the extras select the monuments
		// category.
		Intent monuments = new Intent(main, AbertisGeoPoisListActivity.class).putExtra("codOp", 1)
				.putExtra("titulo", "Puntos de interés").putExtra("categoria", "Monumentos");
		// Waits for lista_pois to get its adapter before the AR button is pressed.
		AbertisGeoPoisListActivity list = App.listed(
				Robolectric.buildActivity(AbertisGeoPoisListActivity.class, monuments).setup().get(), R.id.lista_pois);
		list.showRA(null);
		App.started(list, ARViewEclair.class);
		// ARCore now holds only this list's two POIs, not every POI in the database.
		assertEquals(2, ARCore.getPois().size());
		assertEquals("Monumento a Colón", ARCore.getPois().get(0).getTitle());
	}

	@Test
	public void heldUprightTheArViewShowsPanelsAndTheMenuKeyIsTaken() {
		// Sent before the AR view opens, so the view starts already upright.
		holdUpright();
		// The app's own SensorManager, not Android's, has turned the readings into its upright
		// flag.
		assertTrue(com.belsanex.arcore.utils.SensorManager.isVertical());
		ARViewEclair ar = arView();
		// The two panel views share one button.
		assertEquals(Arrays.asList("Paneles", "-", "Mapa", "Lista"), buttons(ar));
		// True means the AR view consumes the menu key instead of passing it on.
		assertTrue(ar.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_MENU)));
	}

	@Test
	public void theMapShowsThePoisAndTheFixAndItsButtonsWork() throws Exception {
		ARViewEclair ar = arView();
		ar.findViewById(R.id.v3).performClick();
		// A controller is kept, unlike with App.open, so the test can pause, stop and destroy the
		// map itself.
		ActivityController<GoogleMapsView> controller = Robolectric.buildActivity(GoogleMapsView.class,
				App.started(ar, GoogleMapsView.class)).setup();
		GoogleMapsView maps = controller.get();
		MapView map = maps.findViewById(R.id.map);
		// The 15 nearest POIs, and the fix drawn last.
		App.waitFor(() -> map.getOverlays().size() == 16);
		assertEquals(Arrays.asList("Flechas", "Radar", "Mapa", "Lista"), buttons(maps));

		Button satellite = maps.findViewById(R.id.satellite);
		assertEquals("Satélite", satellite.getText());
		satellite.performClick();
		assertTrue(map.isSatellite());
		((View) maps.findViewById(R.id.actions).getParent()).findViewById(R.id.map).performClick();
		// The lookup above starts from the action bar's parent, reaching the map-mode button
		// rather than the MapView that shares its id; its click turns satellite off.
		assertFalse(map.isSatellite());

		// The fix in microdegrees: 41.383960 and 2.176180, each times one million.
		GeoPoint fix = new GeoPoint(41383960, 2176180);
		// Moves the map away first, so that centring has something to undo.
		map.getController().animateTo(new GeoPoint(41390000, 2170000));
		maps.findViewById(R.id.center).performClick();
		// After centring, the fix projects to the middle pixel of the map.
		android.graphics.Point centre = map.getProjection().toPixels(fix, null);
		assertEquals(map.getWidth() / 2, centre.x);
		assertEquals(map.getHeight() / 2, centre.y);

		// A tap on a marker selects its POI and shows it in the info panel.
		android.graphics.Point felipNeri = map.getProjection().toPixels(new GeoPoint(41383400, 2175200), null);
		// Taps 5 pixels above Sant Felip Neri's projected point, with the down and up events 50 ms
		// apart.
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, felipNeri.x, felipNeri.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, felipNeri.x, felipNeri.y - 5, 0));
		assertEquals("Plaça de Sant Felip Neri", ARCore.getSelectedPoi().getTitle());
		assertTrue(App.texts(maps.findViewById(R.id.infopanel)).contains("Plaça de Sant Felip Neri"));

		// The status line alternates the GPS accuracy and the number of POIs found.
		ARCore.getCore().getConfiguration().setStatusMessageTime(300);
		// With a 300 ms period, the message alternates often enough for both texts to be caught.
		TextView message = maps.findViewById(R.id.message);
		App.waitFor(() -> message.getText().toString().equals("Precisión GPS: 12m"));
		// 15 matches the number of POI markers drawn on the map.
		App.waitFor(() -> message.getText().toString().equals("15 puntos encontrados"));

		// The list button opens the list view; the map stops only after the list has started.
		maps.findViewById(R.id.v4).performClick();
		assertTrue(maps.isFinishing());
		controller.pause();
		ActivityController<PoiListView> list = Robolectric.buildActivity(PoiListView.class,
				App.started(maps, PoiListView.class)).setup();
		// Sleeps past the 300 ms status period so that timed work comes due.
		Thread.sleep(600);
		// A condition that already holds makes waitFor idle the main looper once, running whatever
		// came due during the sleep.
		App.waitFor(() -> true);
		// Runs the map's and the list's remaining lifecycle steps after their timers have fired.
		controller.stop().destroy();
		list.pause().stop().destroy();
	}

	@Test
	public void theListViewSortsThePoisByDistanceFromTheFix() throws Exception {
		ARViewEclair ar = arView();
		ar.findViewById(R.id.v4).performClick();
		ActivityController<PoiListView> controller = Robolectric.buildActivity(PoiListView.class,
				App.started(ar, PoiListView.class)).setup();
		PoiListView list = controller.get();
		ListView rows = list.findViewById(R.id.list);
		// The list fills in the background and holds the 15 nearest POIs, as the map does.
		App.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 15);
		// -1 is below any distance, so the first row always passes the check.
		double last = -1;
		for (int i = 0; i < 15; i++) {
			GeoPoi poi = (GeoPoi) rows.getAdapter().getItem(i);
			// Each distance is at least the previous one: ascending order, with ties allowed.
			assertTrue(poi.getDistance() >= last);
			last = poi.getDistance();
		}
		assertEquals("Catedral de Barcelona", ((GeoPoi) rows.getAdapter().getItem(0)).getTitle());
		// The cathedral lies at the fix, so its distance reads 0m.
		assertTrue(App.texts(rows.getAdapter().getView(0, null, rows)).contains("0m"));
		// The list screen also has a camera preview behind it.
		assertTrue(shadowOf(preview(list)).isPreviewing());

		// Back to the AR view with its first button.
		list.findViewById(R.id.v1).performClick();
		App.started(list, ARViewEclair.class);
		assertTrue(list.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void theFirstPoiInAngleOrderIsNeverRaised() {
		GeoPoi first = new GeoPoi(), second = new GeoPoi();
		first.setAngle(10);
		second.setAngle(12);
		// Raised by an earlier order, in which it came after another POI.
		first.setCollisionHeight(2);
		// Angles 10 and 12 differ by 2, less than the 5 passed in, and are treated as colliding.
		// The first in list order is reset to 0 and the second is raised to 1.
		ARManager.updateCollisionHeight(Arrays.<GeoPoi>asList(first, second), 5);
		assertEquals(0, first.getCollisionHeight());
		assertEquals(1, second.getCollisionHeight());
	}

	@Test
	public void theMapOpensBeforeAnyFix() throws Exception {
		// Removes the fix from start() and any last known GPS location, so the map opens with no
		// position at all.
		GPSListener.setLocation(null);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// A 100 ms period makes the POI count message appear quickly.
		ARCore.getCore().getConfiguration().setStatusMessageTime(100);
		ActivityController<GoogleMapsView> controller = Robolectric.buildActivity(GoogleMapsView.class,
				new Intent(main, GoogleMapsView.class)).setup();
		TextView message = controller.get().findViewById(R.id.message);
		// The POI count appears even with no fix; its number is not checked.
		App.waitFor(() -> message.getText().toString().endsWith("puntos encontrados"));
		Thread.sleep(600);
		App.waitFor(() -> true);
		// Presses centre while there is still no fix; the test passes if nothing throws.
		controller.get().findViewById(R.id.center).performClick();
		controller.pause().stop().destroy();
	}

	@Test
	public void aStoppedProgrammerStartsAgain() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		// Each run of the task increments runs, so the count shows whether the Programmer is
		// running.
		Programmer programmer = new Programmer(new Handler(Looper.getMainLooper()), runs::incrementAndGet, 20);
		programmer.start();
		App.waitFor(() -> runs.get() > 0);
		programmer.stop();
		// Waits past several 20 ms periods and idles the looper, so any run still scheduled
		// happens before the count is taken.
		Thread.sleep(60);
		App.waitFor(() -> true);
		int stopped = runs.get();
		programmer.start();
		// A higher count after the second start shows that stop left the Programmer able to
		// restart.
		App.waitFor(() -> runs.get() > stopped);
		// Stopped again so it stops posting work to the main looper after the test.
		programmer.stop();
	}
}

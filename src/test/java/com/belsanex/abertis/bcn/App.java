package com.belsanex.abertis.bcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanex.abertis.bcn.weather.Weather;
import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.utils.GPSListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the app as a user would: starts it from its launcher intent, waits for its background
 * work, follows the screens it opens and answers its dialogs.
 */
public final class App {

	/**
	 * Robolectric keeps static fields between tests; a new process of the app starts without
	 * them, so each test forgets the singletons that the previous one left.
	 */
	public static void newProcess() throws Exception {
		for (String table : new String[] { "CategoriesPois", "FavoritosAbertisGeoPoi", "Images", "Links", "LinksName",
				"Pills", "PillsContent", "Pois", "PoisContent", "RouteName", "RoutePois", "TouristInfo" }) {
			setStatic(Class.forName("com.belsanex.abertis.bcn.bbdd." + table + "BBDD"), "instancia", null);
		}
		ARCore.setCore(null);
		Weather.setCode(-1);
		Weather.setTemperature(0);
		GPSListener.setLocation(null);
		setStatic(GPSListener.class, "lm", null);
		Class<?> sensors = com.belsanex.arcore.utils.SensorManager.class;
		setStatic(sensors, "vertical", false);
		setStatic(sensors, "orientation", 0);
		setStatic(sensors, "verticalChanged", false);
		setStatic(sensors, "orientationChanged", false);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A field of the app's own object, as a test reads what the screen keeps. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Starts the app as the launcher does. */
	public static AbertisActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.belsanex.abertis.bcn", AbertisActivity.class.getName());
		return Robolectric.buildActivity(AbertisActivity.class, launcher).setup().get();
	}

	/** Starts the app and waits until the main menu lists its categories. */
	public static AbertisActivity start() {
		return listed(launch(), R.id.listado_categorias);
	}

	/** Waits until the screen's background load has filled the list, and returns the screen. */
	public static <T extends Activity> T listed(final T screen, final int listId) {
		waitFor(() -> {
			ListView list = screen.findViewById(listId);
			return list != null && list.getAdapter() != null;
		});
		return screen;
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The intent that the activity started last, which must open the given screen. */
	public static Intent started(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was opened", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that the activity started last, as Android would. */
	public static <T extends Activity> T open(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** Taps a row of a list. */
	public static void tapRow(Activity screen, int listId, int position) {
		ListView list = screen.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Position of the row whose view shows the text. */
	public static int row(Activity screen, int listId, String text) {
		ListView list = screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Texts of the rows of a list. */
	public static List<String> rows(Activity screen, int listId) {
		ListView list = screen.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}

	/** Texts of the visible text views under a view, in screen order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Answers the alert dialog shown last with its button (DialogInterface.BUTTON_...). */
	public static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static final int YES = DialogInterface.BUTTON_POSITIVE;
	public static final int NO = DialogInterface.BUTTON_NEGATIVE;
}

/*
 * Robolectric tests that drive the city screens with the same row taps a user makes, then follow
 * the intents each screen starts. Every test begins from the main screen that start builds, and
 * the category helper opens one of its sub-category lists by row label. Swipes go straight to an
 * activity's onTouchEvent as a down/up pair, and flipper playback is moved on by advancing the
 * main looper instead of waiting in real time. greyDot reads which indicator dot marks the shown
 * image, and PoiTest reuses it for its detail screen.
 */
package com.belsanex.abertis.bcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The category screens, the city's history and DNA, useful phones and web links. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	/**
	 * Main screen for the current test, set again in every run of start, so state left on it by
	 * one test does not reach the next.
	 */
	private AbertisActivity main;

	@Before
	public void start() throws Exception {
		// App.newProcess always runs before App.start; PositionTest calls the same pair again
		// partway through a test to see what is kept across it.
		App.newProcess();
		main = App.start();
	}

	/**
	 * Taps the main list's row whose label is name, takes the sub-category screen that tap
	 * started, and returns it after App.listed so its rows can be read. Rows are found by label
	 * text, not by position.
	 */
	private SubCategoriaActivity category(String name) {
		App.tapRow(main, R.id.listado_categorias, App.row(main, R.id.listado_categorias, name));
		return App.listed(App.open(main, SubCategoriaActivity.class), R.id.listado_sub_categorias);
	}

	@Test
	public void categoryScreensListTheirRowsAndOpenTheirScreens() {
		// The city category lists four fixed rows in this order, and tapping index 1 must start
		// the DNA screen with the row's own label as the categoria extra.
		SubCategoriaActivity city = category("La Ciudad");
		assertEquals(Arrays.asList("Su historia", "ADN de la ciudad", "Teléfonos de interés", "Web links"),
				App.rows(city, R.id.listado_sub_categorias));
		App.tapRow(city, R.id.listado_sub_categorias, 1);
		assertEquals("ADN de la ciudad", App.started(city, LaCiudadADNActivity.class).getStringExtra("categoria"));

		// Nine rows here; the Monumentos row opens the POI list with option code 1, the same code
		// PoiTest.list uses for that list.
		SubCategoriaActivity pois = category("Puntos de interés");
		assertEquals(9, App.rows(pois, R.id.listado_sub_categorias).size());
		App.tapRow(pois, R.id.listado_sub_categorias, App.row(pois, R.id.listado_sub_categorias, "Monumentos"));
		Intent monuments = App.started(pois, AbertisGeoPoisListActivity.class);
		assertEquals(1, monuments.getIntExtra("codOp", -1));
		assertEquals("Monumentos", monuments.getStringExtra("categoria"));

		// Index 1 is Dónde dormir, which must start the POI list with code 6, the code PoiTest
		// uses for the hotels.
		SubCategoriaActivity eat = category("Comer, beber, dormir");
		assertEquals(Arrays.asList("Dónde comer", "Dónde dormir", "Vida nocturna"), App.rows(eat, R.id.listado_sub_categorias));
		App.tapRow(eat, R.id.listado_sub_categorias, 1);
		assertEquals(6, App.started(eat, AbertisGeoPoisListActivity.class).getIntExtra("codOp", -1));

		// The services' rows open no city screen: setting the position has its own, the parking none.
		SubCategoriaActivity services = App.listed(Robolectric.buildActivity(SubCategoriaActivity.class,
				new Intent(main, SubCategoriaActivity.class).putExtra("id", 4)).setup().get(), R.id.listado_sub_categorias);
		// The services screen is built directly with id 4 instead of being reached by a tap. The
		// null check reads the started-activity queue right after row 1's tap, so anything that
		// row started would show up here.
		App.tapRow(services, R.id.listado_sub_categorias, 1);
		assertNull(shadowOf(services).getNextStartedActivity());
		App.tapRow(services, R.id.listado_sub_categorias, 0);
		App.started(services, EstablecerPosicionActivity.class);
	}

	/**
	 * Sends a down at x=from and an up at x=to on the same y, 100 ms apart. In the history test to
	 * > from moves forward, to < from moves back, and equal x changes nothing.
	 */
	private static void swipe(android.app.Activity screen, float from, float to) {
		long now = SystemClock.uptimeMillis();
		screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
		screen.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 100, 0));
	}

	/**
	 * Returns the index of the last dot whose background was created from the grey drawable, or -1
	 * if no dot is grey. It is package-private so PoiTest can check its detail screen's dots the
	 * same way.
	 */
	static int greyDot(LinearLayout dots) {
		int grey = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			int drawable = shadowOf(((ImageView) dots.getChildAt(i)).getBackground()).getCreatedFromResId();
			if (drawable == R.drawable.gris_sombra) {
				grey = i;
			}
		}
		return grey;
	}

	@Test
	public void historyShowsImagesDotsAndTextAndMovesItsFlipper() {
		SubCategoriaActivity city = category("La Ciudad");
		App.tapRow(city, R.id.listado_sub_categorias, 0);
		// waitFor polls until the text field is non-empty, and only then is its content checked.
		final LaCiudadHistoriaActivity history = App.open(city, LaCiudadHistoriaActivity.class);
		final TextView text = history.findViewById(R.id.campo_texto);
		App.waitFor(() -> text.getText().length() > 0);
		assertTrue(text.getText().toString().startsWith("Fundada por los romanos como Barcino"));

		// The flipper has no id of its own and is the first child of the marco_flipper frame. Four
		// images are expected to match four dots.
		ViewFlipper flipper = (ViewFlipper) ((LinearLayout) history.findViewById(R.id.marco_flipper)).getChildAt(0);
		LinearLayout dots = history.findViewById(R.id.indicador_flipper);
		assertEquals(4, flipper.getChildCount());
		assertEquals(4, dots.getChildCount());
		assertEquals(0, greyDot(dots));

		// A swipe to the right shows the next image and the grey dot follows it; to the left, back.
		swipe(history, 50, 250);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, greyDot(dots));
		swipe(history, 250, 50);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(0, greyDot(dots));
		// Trace: starting at 0, a right swipe gives 1, a left swipe gives 0, and another left
		// swipe wraps from 0 to the last image, 3, so the flipper cycles in both directions.
		swipe(history, 250, 50);
		assertEquals(3, flipper.getDisplayedChild());
		assertEquals(3, greyDot(dots));
		// A tap without movement changes nothing.
		swipe(history, 120, 120);
		assertEquals(3, flipper.getDisplayedChild());

		// Playback moves the dot with each image, and a swipe goes on from there.
		history.reproduccion(null);
		// reproduccion toggles playback: this first call starts flipping, and the second call
		// below stops it.
		assertTrue(flipper.isFlipping());
		// Robolectric's windows never report themselves visible, which a flipper waits for.
		flipper.dispatchWindowVisibilityChanged(View.VISIBLE);
		// Advancing 3.1 s of looper time from image 3 lands on 0, the wrap to the first image, and
		// the grey dot must follow the flip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(0, greyDot(dots));
		history.reproduccion(null);
		assertTrue(!flipper.isFlipping());
		// After playback stops, a right swipe goes on from image 0 to 1, so swipes and playback
		// move one shared position.
		swipe(history, 50, 250);
		assertEquals(1, greyDot(dots));
	}

	@Test
	public void dnaShowsTheCityDescription() {
		SubCategoriaActivity city = category("La Ciudad");
		App.tapRow(city, R.id.listado_sub_categorias, 1);
		// The DNA screen uses the same layout ids as the history screen, so the first-child
		// flipper lookup and greyDot work on it unchanged.
		LaCiudadADNActivity dna = App.open(city, LaCiudadADNActivity.class);
		final TextView text = dna.findViewById(R.id.campo_texto);
		App.waitFor(() -> text.getText().length() > 0);
		assertTrue(text.getText().toString().startsWith("Barcelona es mediterránea y abierta"));
		LinearLayout dots = dna.findViewById(R.id.indicador_flipper);
		assertEquals(4, dots.getChildCount());
		swipe(dna, 50, 250);
		assertEquals(1, ((ViewFlipper) ((LinearLayout) dna.findViewById(R.id.marco_flipper)).getChildAt(0)).getDisplayedChild());
		assertEquals(1, greyDot(dots));
	}

	@Test
	public void usefulPhonesCallTheContactAfterYes() {
		SubCategoriaActivity city = category("La Ciudad");
		App.tapRow(city, R.id.listado_sub_categorias, 2);
		LaCiudadTelefonosSubCategoriasActivity categories = App.listed(
				App.open(city, LaCiudadTelefonosSubCategoriasActivity.class), R.id.listado_sub_categorias);
		// Both sides become sets, so the test does not depend on the order of the category rows.
		assertEquals(new HashSet<String>(Arrays.asList("Emergencias", "Información", "Turismo", "Transporte")),
				new HashSet<String>(App.rows(categories, R.id.listado_sub_categorias)));

		App.tapRow(categories, R.id.listado_sub_categorias, App.row(categories, R.id.listado_sub_categorias, "Emergencias"));
		LaCiudadTelefonosActivity phones = App.listed(
				App.open(categories, LaCiudadTelefonosActivity.class), R.id.lista_contactos);
		// Each contact row reads name | category, and only the three emergency contacts belong to
		// this category.
		assertEquals(Arrays.asList("Emergencias | Emergencias", "Guardia Urbana | Emergencias", "Bomberos | Emergencias"),
				App.rows(phones, R.id.lista_contactos));

		// A tap only asks through a dialog. Answering NO starts nothing, and only the second tap,
		// answered YES, starts ACTION_CALL with the number as a tel: URI.
		App.tapRow(phones, R.id.lista_contactos, 1);
		App.answer(App.NO);
		assertNull(shadowOf(phones).getNextStartedActivity());
		App.tapRow(phones, R.id.lista_contactos, 1);
		App.answer(App.YES);
		Intent call = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+34092", call.getDataString());
	}

	@Test
	public void webLinksOpenTheBrowserAfterYes() {
		SubCategoriaActivity city = category("La Ciudad");
		// Index 3 is the Web links row, the fourth of the city's rows.
		App.tapRow(city, R.id.listado_sub_categorias, 3);
		LaCiudadWebLinksSubCategoriasActivity categories = App.listed(
				App.open(city, LaCiudadWebLinksSubCategoriasActivity.class), R.id.listado_sub_categorias);
		// Links without a web (the emergency phones) are left out.
		assertEquals(new HashSet<String>(Arrays.asList("Información", "Turismo", "Transporte")),
				new HashSet<String>(App.rows(categories, R.id.listado_sub_categorias)));

		App.tapRow(categories, R.id.listado_sub_categorias, App.row(categories, R.id.listado_sub_categorias, "Transporte"));
		LaCiudadWebLinksActivity links = App.listed(
				App.open(categories, LaCiudadWebLinksActivity.class), R.id.lista_contactos);
		// Transporte has two links. The airport row, picked by label, starts ACTION_VIEW on its
		// web address once the dialog is answered YES.
		assertEquals(2, App.rows(links, R.id.lista_contactos).size());

		App.tapRow(links, R.id.lista_contactos, App.row(links, R.id.lista_contactos, "Aeropuerto Barcelona-El Prat"));
		App.answer(App.YES);
		Intent browser = shadowOf(links).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.aena.es", browser.getDataString());
	}
}

/*
 * Robolectric tests for the POI lists, a POI's detail screen, the favourites, the search and the
 * route text. Lists are opened directly with the same extras the category and search screens pass:
 * codOp, titulo, categoria and an optional nombreFiltro. shown then waits until the list has an
 * adapter or shows its empty text. detail taps a row by name and waits until the image dots are
 * built or the image frame is hidden, so tests read a screen only once it is filled. Dialogs are
 * answered through App.answer, and started intents are read from the activity's shadow.
 */
package com.belsanex.abertis.bcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belsanex.abertis.bcn.bbdd.PillsContentBBDD;
import com.belsanex.arcore.utils.GPSListener;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** POI lists, a POI's detail, the favourites and the search. */
@RunWith(RobolectricTestRunner.class)
public class PoiTest {

	/**
	 * Main screen of the current test, rebuilt by start before every test.
	 */
	private AbertisActivity main;

	@Before
	public void start() throws Exception {
		App.newProcess();
		main = App.start();
	}

	/** Opens the list of an option code as the category screens and the search do. */
	private AbertisGeoPoisListActivity list(int codOp, String categoria, String filtro) {
		// The title is always "Lista" here. A null filter leaves the nombreFiltro extra out
		// entirely instead of sending an empty value.
		Intent intent = new Intent(main, AbertisGeoPoisListActivity.class).putExtra("codOp", codOp)
				.putExtra("titulo", "Lista").putExtra("categoria", categoria);
		if (filtro != null) {
			intent.putExtra("nombreFiltro", filtro);
		}
		// setup runs the activity through its lifecycle up to resumed before shown waits for its
		// content.
		return shown(Robolectric.buildActivity(AbertisGeoPoisListActivity.class, intent).setup().get());
	}

	private static AbertisGeoPoisListActivity shown(final AbertisGeoPoisListActivity screen) {
		// Either outcome ends the wait, an adapter on the list or the empty-list text made
		// visible, so the helper also serves for empty results.
		App.waitFor(() -> ((ListView) screen.findViewById(R.id.lista_pois)).getAdapter() != null
				|| screen.findViewById(R.id.nopois_text).getVisibility() == View.VISIBLE);
		return screen;
	}

	/**
	 * Cuts each row at its first " | ", so "Monumento a Colón | Monumentos" becomes "Monumento a
	 * Colón". A row without the separator would make indexOf return -1 and substring throw.
	 */
	private static List<String> names(AbertisGeoPoisListActivity screen) {
		List<String> rows = App.rows(screen, R.id.lista_pois);
		for (int i = 0; i < rows.size(); i++) {
			rows.set(i, rows.get(i).substring(0, rows.get(i).indexOf(" | ")));
		}
		return rows;
	}

	@Test
	public void listsShowThePoisOfASubcategoryOrCategory() {
		// Rows read name | subcategory; code 1 is the Monumentos list.
		assertEquals(Arrays.asList("Monumento a Colón | Monumentos", "Arc de Triomf | Monumentos"),
				App.rows(list(1, "Monumentos", null), R.id.lista_pois));
		assertEquals(Arrays.asList("Els Quatre Gats", "7 Portes", "Can Culleretes"), names(list(5, "Dónde comer", null)));
		// Hotels have no subcategory: the row shows the category's name.
		assertEquals(Arrays.asList("Hotel Arts Barcelona | Dónde dormir", "Hotel Casa Fuster | Dónde dormir",
				"Hotel Colón | Dónde dormir"), App.rows(list(6, "Dónde dormir", null), R.id.lista_pois));
		assertEquals(Arrays.asList("Razzmatazz", "Jamboree"), names(list(7, "Vida nocturna", null)));

		// The name filter "sagrada" matches none of the Monumentos POIs, so the list gives way to
		// the no-results message.
		AbertisGeoPoisListActivity none = list(1, "Monumentos", "sagrada");
		assertEquals("No se ha encontrado ningún punto de interés", ((TextView) none.findViewById(R.id.nopois_text)).getText());
	}

	/**
	 * A POI without images never gets dots, so the wait also ends when the image frame is hidden.
	 */
	private AbertisGeoPoiInfo detail(AbertisGeoPoisListActivity list, String name) {
		App.tapRow(list, R.id.lista_pois, App.row(list, R.id.lista_pois, name));
		final AbertisGeoPoiInfo info = App.open(list, AbertisGeoPoiInfo.class);
		App.waitFor(() -> ((LinearLayout) info.findViewById(R.id.indicador_flipper)).getChildCount() > 0
				|| info.findViewById(R.id.marco_flipper).getVisibility() == View.GONE);
		return info;
	}

	private static CharSequence text(AbertisGeoPoiInfo info, int id) {
		return ((TextView) info.findViewById(id)).getText();
	}

	@Test
	public void detailShowsThePoiAndItsPanelsImagesAndPills() {
		AbertisGeoPoiInfo info = detail(list(2, "Museos y galerías de arte", null), "Museu Picasso");
		assertEquals("Museu Picasso", text(info, R.id.nombre_poi));
		assertEquals("Museos y galerías de arte", text(info, R.id.categoria));
		// Contact buttons show their value after four leading spaces.
		assertEquals("    932563000", text(info, R.id.boton_llamada_dc));
		assertEquals("    museupicasso.bcn.cat", text(info, R.id.boton_direccion_dc));
		assertEquals("    museupicasso@bcn.cat", text(info, R.id.boton_email_dc));
		assertEquals(View.GONE, info.findViewById(R.id.boton_subcategory_dc).getVisibility());
		// Each hidden panel text is wrapped in a leading and a trailing newline.
		assertEquals("\nDe martes a domingo de 10 a 19 h\n", text(info, R.id.texto_oculto_horarios));
		assertEquals("\nCarrer de Montcada 15-23, 08003\n", text(info, R.id.texto_oculto_direccion));
		assertEquals("\n15 €\n", text(info, R.id.texto_oculto_precio));

		// The contact panel starts hidden, and each click on its button toggles it.
		View contact = info.findViewById(R.id.marco_oculto_datos_contacto);
		assertEquals(View.GONE, contact.getVisibility());
		info.findViewById(R.id.boton_datos_contacto).performClick();
		assertEquals(View.VISIBLE, contact.getVisibility());
		info.findViewById(R.id.boton_datos_contacto).performClick();
		assertEquals(View.GONE, contact.getVisibility());
		info.findViewById(R.id.boton_horarios).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.marco_oculto_horarios).getVisibility());

		ViewFlipper flipper = (ViewFlipper) ((LinearLayout) info.findViewById(R.id.marco_flipper)).getChildAt(0);
		assertEquals(3, flipper.getChildCount());
		LinearLayout dots = info.findViewById(R.id.indicador_flipper);
		assertEquals(3, dots.getChildCount());
		// A swipe to the right shows the next image, and the grey dot follows it.
		View scroll = info.findViewById(R.id.scroll_view);
		// This swipe goes through the scroll view's dispatchTouchEvent instead of the activity, so
		// it must travel down the view tree to move the flipper. From x 20 to 200 is a right
		// swipe, so image 0 gives way to 1.
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 100, 0));
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, CityTest.greyDot(dots));

		// Only the Spanish pills; a header over 30 characters is cut.
		LinearLayout pills = info.findViewById(R.id.marco_pills);
		assertEquals(2, pills.getChildCount());
		Button second = pills.getChildAt(1).findViewById(R.id.boton_oculto_pill);
		// Only the second pill's header is expected shortened, ending in three dots.
		assertEquals("Un museo en cinco palacios me...", second.getText());
		// Opening the second pill's panel leaves the first pill's panel hidden, so each pill has
		// its own panel.
		second.performClick();
		assertEquals(View.VISIBLE, pills.getChildAt(1).findViewById(R.id.marco_oculto_pill).getVisibility());
		assertEquals(View.GONE, pills.getChildAt(0).findViewById(R.id.marco_oculto_pill).getVisibility());
		// The content rows of one pill, found by the pill's id.
		PillsContentBBDD pillsContent = PillsContentBBDD.getInstancia(info);
		pillsContent.open();
		assertEquals("tp2", pillsContent.getAllPillsContentXPill("p2").get(0).getId());
	}

	@Test
	public void detailHidesWhatThePoiLacks() {
		// This POI has no phone, web, mail, hours, price or images, so each of these controls is
		// hidden. The plain directions button stays visible, and no pills are added.
		AbertisGeoPoiInfo info = detail(list(1, "Monumentos", null), "Arc de Triomf");
		for (int id : new int[] { R.id.boton_llamada_dc, R.id.boton_direccion_dc, R.id.boton_email_dc,
				R.id.boton_horarios, R.id.boton_precio, R.id.marco_flipper }) {
			assertEquals(View.GONE, info.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, info.findViewById(R.id.boton_direccion).getVisibility());
		assertEquals(0, ((LinearLayout) info.findViewById(R.id.marco_pills)).getChildCount());
	}

	@Test
	public void hotelsTakeTheirContactsFromTheirInfoText() {
		// Hotels carry their contacts in their info text. The phone keeps its spaces as written,
		// and a missing mail hides the mail button.
		AbertisGeoPoiInfo fuster = detail(list(6, "Dónde dormir", null), "Hotel Casa Fuster");
		assertEquals("    93 255 30 00", text(fuster, R.id.boton_llamada_dc));
		assertEquals("    www.hotelcasafuster.com", text(fuster, R.id.boton_direccion_dc));
		assertEquals(View.GONE, fuster.findViewById(R.id.boton_email_dc).getVisibility());
		assertEquals("\nPasseig de Gràcia 132\n", text(fuster, R.id.texto_oculto_direccion));

		// The second hotel is the reverse case: a mail but no web, so only the web button is
		// hidden.
		AbertisGeoPoiInfo colon = detail(list(6, "Dónde dormir", null), "Hotel Colón");
		assertEquals("    info@hotelcolon.es", text(colon, R.id.boton_email_dc));
		assertEquals(View.GONE, colon.findViewById(R.id.boton_direccion_dc).getVisibility());
	}

	@Test
	public void detailShowsTheSubcategoryOfPlacesToEat() {
		// Places to eat keep the category in categoria and show the subcategory on its own button,
		// which the museum test finds hidden.
		AbertisGeoPoiInfo info = detail(list(5, "Dónde comer", null), "7 Portes");
		assertEquals("Dónde comer", text(info, R.id.categoria));
		assertEquals("    Arroces", text(info, R.id.boton_subcategory_dc));
	}

	@Test
	public void detailCallsMailsOpensTheWebAndGivesDirections() {
		AbertisGeoPoiInfo info = detail(list(2, "Museos y galerías de arte", null), "Museu Picasso");

		// Calls are confirmed as in the phone list: NO starts nothing, and YES starts ACTION_CALL
		// on the shown number without its spaces.
		info.findViewById(R.id.boton_llamada_dc).performClick();
		App.answer(App.NO);
		assertNull(shadowOf(info).getNextStartedActivity());
		info.findViewById(R.id.boton_llamada_dc).performClick();
		App.answer(App.YES);
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:932563000", call.getDataString());

		// Mail needs no dialog. The click starts a chooser wrapping an ACTION_SEND, with the
		// address as the first EXTRA_EMAIL entry.
		info.findViewById(R.id.boton_email_dc).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("museupicasso@bcn.cat", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		info.findViewById(R.id.boton_direccion_dc).performClick();
		App.answer(App.YES);
		assertEquals("http://museupicasso.bcn.cat", shadowOf(info).getNextStartedActivity().getDataString());

		// Without a known location the directions button does nothing.
		info.findViewById(R.id.boton_como_llegar_dc).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
		// With a location set, the directions URL takes it as saddr, printed as Java prints a
		// double (41.3870 becomes 41.387), and takes the POI's coordinates as daddr.
		Location here = new Location("gps");
		here.setLatitude(41.3870);
		here.setLongitude(2.1700);
		GPSListener.setLocation(here);
		info.findViewById(R.id.boton_como_llegar_dc).performClick();
		assertEquals("http://maps.google.com/maps?f=d&saddr=41.387,2.17&daddr=41.385234,2.180955&hl=es&doflg=ptk&dirflg=w&t=m",
				shadowOf(info).getNextStartedActivity().getDataString());
	}

	@Test
	public void favouritesAreAddedListedAndRemoved() {
		// Code 0 opens the favourites list, which is empty at first and has its own empty message.
		AbertisGeoPoisListActivity favourites = list(0, "", null);
		assertEquals("No hay ningún punto de interés en favoritos",
				((TextView) favourites.findViewById(R.id.nopois_text)).getText());

		final AbertisGeoPoiInfo info = detail(list(2, "Museos y galerías de arte", null), "Museu Picasso");
		info.findViewById(R.id.boton_favoritos).performClick();
		// The toast is polled for instead of read at once. The star's background switching to the
		// delete drawable shows the POI is now a favourite.
		App.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("'Museu Picasso' ha sido añadido a favoritos", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_delete, shadowOf(info.findViewById(R.id.boton_favoritos).getBackground()).getCreatedFromResId());

		// goToFavoritos starts the favourites list from the detail screen, and the new favourite
		// is its only row.
		info.goToFavoritos(null);
		favourites = shown(App.open(info, AbertisGeoPoisListActivity.class));
		assertEquals(Arrays.asList("Museu Picasso | Museos y galerías de arte"), App.rows(favourites, R.id.lista_pois));
		// The favourite keeps the option code of the list it came from, and opens its detail with it.
		App.tapRow(favourites, R.id.lista_pois, 0);
		// The favourite keeps code 2 from the museums list, which its detail screen receives.
		assertEquals(2, App.started(favourites, AbertisGeoPoiInfo.class).getIntExtra("codOp", -1));

		// Clearing the toasts makes the wait below end only on the removal toast, not on the
		// earlier one still recorded.
		ShadowToast.reset();
		info.findViewById(R.id.boton_favoritos).performClick();
		App.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("'Museu Picasso' ha sido eliminado de favoritos", ShadowToast.getTextOfLatestToast());
		// A newly built favourites list shows its empty text again.
		assertEquals(View.VISIBLE, list(0, "", null).findViewById(R.id.nopois_text).getVisibility());
	}

	@Test
	public void searchFiltersACategoryByNamePart() {
		main.goToBuscar(null);
		BusquedaPoisActivity search = App.open(main, BusquedaPoisActivity.class);
		Spinner categories = search.findViewById(R.id.spinner_categorias);
		// The spinner holds twelve categories, and index 4 is the museums one.
		assertEquals(12, categories.getAdapter().getCount());
		categories.setSelection(4);
		assertEquals("Museos y galerías de arte", categories.getSelectedItem().toString());

		((EditText) search.findViewById(R.id.campo_nombre)).setText("PICASSO");
		search.buscar(null);
		assertEquals(Arrays.asList("Museu Picasso"), names(shown(App.open(search, AbertisGeoPoisListActivity.class))));

		((EditText) search.findViewById(R.id.campo_nombre)).setText("");
		search.buscar(null);
		assertEquals(Arrays.asList("Museu Picasso", "MACBA"), names(shown(App.open(search, AbertisGeoPoisListActivity.class))));
	}

	@Test
	public void routeShowsItsTextWithLinksToItsPois() {
		App.tapRow(main, R.id.listado_categorias, App.row(main, R.id.listado_categorias, "La ruta imprescindible"));
		RutaAbertisActivity route = App.open(main, RutaAbertisActivity.class);
		final TextView text = route.findViewById(R.id.texto_ruta);
		App.waitFor(() -> text.getText().length() > 0);
		// The raw route text holds <poi markup that the screen turns into clickable spans, so none
		// of that markup is left in what is shown.
		assertTrue(text.getText().toString().startsWith("Empiece el día en la Basílica de la Sagrada Família y baje"));
		assertTrue(!text.getText().toString().contains("<poi"));

		Spanned spanned = (Spanned) text.getText();
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		// Six spans in all. The second covers exactly the name La Pedrera, and clicking it opens
		// that POI's detail with its category.
		assertEquals(6, links.length);
		assertEquals("La Pedrera", spanned.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());
		links[1].onClick(text);
		AbertisGeoPoiInfo info = App.open(route, AbertisGeoPoiInfo.class);
		assertEquals("La Pedrera", text(info, R.id.nombre_poi));
		assertEquals("Edificios singulares", text(info, R.id.categoria));

		// A route poi missing from the database keeps its name, with no link to follow.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(route.getDatabasePath("abertis.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// One pois row is deleted in the app's database file. The route is then reopened from the
		// main list so it reads the changed table, and one link fewer is expected.
		db.delete("pois", "id_poi=?", new String[] { "8" });
		db.close();
		App.tapRow(main, R.id.listado_categorias, App.row(main, R.id.listado_categorias, "La ruta imprescindible"));
		route = App.open(main, RutaAbertisActivity.class);
		final TextView without = route.findViewById(R.id.texto_ruta);
		App.waitFor(() -> without.getText().length() > 0);
		spanned = (Spanned) without.getText();
		links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		assertEquals(5, links.length);
		assertTrue(spanned.toString().contains("La Pedrera"));
	}
}

/*
 * Each test begins as a new process through App.newProcess, then either starts the app and checks
 * the data that the first-run load put into the stores and the rows of the main menu, or builds
 * the XML importers directly on small documents. Each importer does its whole import inside its
 * constructor, so the test can read the store through its getInstancia(...) call right after.
 * Within one test, App.start and App.launch share the stored data, which is what lets the second
 * start find it.
 */
package com.belsanex.abertis.bcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belsanex.abertis.bcn.bbdd.CategoriesPoisBBDD;
import com.belsanex.abertis.bcn.bbdd.CategoriesPoisXMLParser;
import com.belsanex.abertis.bcn.bbdd.FavoritosAbertisGeoPoiBBDD;
import com.belsanex.abertis.bcn.bbdd.ImagesBBDD;
import com.belsanex.abertis.bcn.bbdd.ImagesInXMLParser;
import com.belsanex.abertis.bcn.bbdd.LinksBBDD;
import com.belsanex.abertis.bcn.bbdd.LinksInXMLParser;
import com.belsanex.abertis.bcn.bbdd.LinksNameBBDD;
import com.belsanex.abertis.bcn.bbdd.LinksNameInXMLParser;
import com.belsanex.abertis.bcn.bbdd.PillsBBDD;
import com.belsanex.abertis.bcn.bbdd.PillsContentBBDD;
import com.belsanex.abertis.bcn.bbdd.PillsContentInXMLParser;
import com.belsanex.abertis.bcn.bbdd.PillsInXMLParser;
import com.belsanex.abertis.bcn.bbdd.PoisBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentInXMLParser;
import com.belsanex.abertis.bcn.bbdd.PoisInXMLParser;
import com.belsanex.abertis.bcn.bbdd.RouteNameBBDD;
import com.belsanex.abertis.bcn.bbdd.RoutePoisBBDD;
import com.belsanex.abertis.bcn.bbdd.RoutePoisInXMLParser;
import com.belsanex.abertis.bcn.bbdd.TouristInfoBBDD;
import com.belsanex.abertis.bcn.bbdd.TouristInfoInXMLParser;
import com.belsanex.abertis.bcn.ra.AbertisGeoPoi;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the first-run load of the guide's data and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void newProcess() throws Exception {
		// Called before every test, so no test starts from what an earlier one left behind.
		App.newProcess();
	}

	@Test
	public void firstRunFillsTheDatabaseAndShowsTheMainMenu() {
		// App.start returns only once the splash and the first-run load are over, so the stores
		// can be read at once.
		AbertisActivity main = App.start();

		// List equality checks both the count and the order of the five menu rows.
		assertEquals(Arrays.asList("La Ciudad", "Puntos de interés", "La ruta imprescindible",
				"Comer, beber, dormir", "Establecer posición"), App.rows(main, R.id.listado_categorias));
		// 23 points of the guide and the 3 hotels of Barcelona (the one in Sitges is left out)
		PoisBBDD pois = PoisBBDD.getInstancia(main);
		// Each store is opened before it is queried here; TouristInfoBBDD is read straight from
		// getInstancia.
		pois.open();
		assertEquals(26, pois.getAllPois().size());
		PoisContentBBDD content = PoisContentBBDD.getInstancia(main);
		content.open();
		// One content row for each of the 26 POIs, so both counts match.
		assertEquals(26, content.getAllPoisContent().size());
		LinksBBDD links = LinksBBDD.getInstancia(main);
		links.open();
		assertEquals(7, links.getAllLinks().size());
		assertEquals(1, TouristInfoBBDD.getInstancia(main).getAllTouristInfo().size());
		RouteNameBBDD routes = RouteNameBBDD.getInstancia(main);
		routes.open();
		// The first stored route name is the text of the menu's third row.
		assertEquals("La ruta imprescindible", routes.getAllRouteName().get(0).getName());
	}

	@Test
	public void laterStartsKeepTheDataAndBackStopsTheGps() {
		// The favourite is inserted only after the first load has finished, because that load
		// empties the favourites table.
		AbertisActivity first = App.start();
		AbertisGeoPoi favourite = new AbertisGeoPoi();
		favourite.setId("3");
		favourite.setCategoria(1);
		FavoritosAbertisGeoPoiBBDD favourites = FavoritosAbertisGeoPoiBBDD.getInstancia(first);
		favourites.open();
		// insertEntry returns true when the row was stored.
		assertTrue(favourites.insertEntry(favourite));

		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The listener must be present first; only then does the empty list after Back show that
		// Back removed it.
		assertFalse(shadowOf(gps).getLocationUpdateListeners().isEmpty());
		// onKeyDown is called directly with a Back key-down event, so the activity's own handling
		// runs without key dispatch.
		first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(first.isFinishing());
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());

		// The second start finds the data: no loading line, and the load (which empties the
		// favourites) does not run again. A tap closes the splash.
		AbertisActivity second = App.launch();
		// Passes whether the loading view is INVISIBLE or GONE.
		assertTrue(second.loading.getVisibility() != View.VISIBLE);
		((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Waits until the category list has its rows before they are counted.
		App.listed(second, R.id.listado_categorias);
		assertEquals(5, App.rows(second, R.id.listado_categorias).size());
		// The favourite is still there only if the emptying load did not run on the second start.
		favourites.open();
		assertTrue(favourites.isFavorite(favourite));
	}

	/** One record of an importer's document; "&amp;" makes the parser hand its text over in three chunks. */
	private static InputStream xml(String record, String fields) {
		// For example, xml("pois", "<id>1</id>") gives
		// "<dataroot><pois><id>1</id></pois></dataroot>" as UTF-8 bytes.
		return new ByteArrayInputStream(("<dataroot><" + record + ">" + fields + "</" + record + "></dataroot>")
				.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void importersKeepTextThatArrivesInChunksAndReportBrokenFiles() {
		Context app = RuntimeEnvironment.getApplication();
		// The stored text must be the whole "Pan & tomate"; an importer that kept only its last
		// chunk would store " tomate".
		String text = "Pan &amp; tomate";
		new PoisInXMLParser(app, xml("pois", "<id>1</id><name>" + text + "</name>"));
		assertEquals("Pan & tomate", PoisBBDD.getInstancia(app).getAllPois().get(0).getName());
		new PoisContentInXMLParser(app, xml("pois_content", "<id>1</id><poi>1</poi><description>" + text + "</description>"));
		assertEquals("Pan & tomate", PoisContentBBDD.getInstancia(app).getAllPoisContent().get(0).getDescription());
		new TouristInfoInXMLParser(app, xml("travel_info", "<id>1</id><history_abertis>" + text + "</history_abertis>"));
		assertEquals("Pan & tomate", TouristInfoBBDD.getInstancia(app).getAllTouristInfo().get(0).getHistory());
		new LinksInXMLParser(app, xml("links", "<id>1</id><url>" + text + "</url>"));
		assertEquals("Pan & tomate", LinksBBDD.getInstancia(app).getAllLinks().get(0).getUrl());
		new LinksNameInXMLParser(app, xml("links_name", "<id>1</id><address>" + text + "</address>"));
		assertEquals("Pan & tomate", LinksNameBBDD.getInstancia(app).getAllLinksName().get(0).getAddress());
		new PillsInXMLParser(app, xml("pills", "<id>1</id><name>" + text + "</name>"));
		assertEquals("Pan & tomate", PillsBBDD.getInstancia(app).getAllPills().get(0).getName());
		new PillsContentInXMLParser(app, xml("pills_content", "<id>1</id><header>" + text + "</header>"));
		assertEquals("Pan & tomate", PillsContentBBDD.getInstancia(app).getAllPillsContent().get(0).getHeader());
		new ImagesInXMLParser(app, xml("images", "<id>1</id><image>" + text + "</image>"));
		assertEquals("Pan & tomate", ImagesBBDD.getInstancia(app).getAllImages().get(0).getImage());
		new CategoriesPoisXMLParser(app, xml("categories_pois", "<id>1</id><poi>1</poi><category>" + text + "</category>"));
		// Categories are read back by POI id, which matches the "1" in the record's poi field.
		assertEquals("Pan & tomate", CategoriesPoisBBDD.getInstancia(app).getAllCategoriesPoisXPoi("1").get(0).getCategory());
		new RoutePoisInXMLParser(app, xml("routes_pois", "<id>1</id><poi>" + text + "</poi>"));
		assertEquals("Pan & tomate", RoutePoisBBDD.getInstancia(app).getAllRoutePois().get(0).getPoi());

		// A file cut short stops the load instead of passing for a whole one.
		assertThrows(RuntimeException.class, () -> new PoisContentInXMLParser(app,
				new ByteArrayInputStream("<dataroot><pois_content><id>1</id>".getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void favouritesHaveTheirTableWhenAnotherTableMadeTheFile() {
		Context app = RuntimeEnvironment.getApplication();
		// Creating the POI store first makes the database file through a different table; the
		// favourites calls below must still find their own table.
		PoisBBDD.getInstancia(app);
		AbertisGeoPoi poi = new AbertisGeoPoi();
		poi.setId("3");
		poi.setCategoria(1);
		FavoritosAbertisGeoPoiBBDD favourites = FavoritosAbertisGeoPoiBBDD.getInstancia(app);
		assertTrue(favourites.insertEntry(poi));
		assertTrue(favourites.isFavorite(poi));
	}
}

package com.belsanex.abertis.bcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belsanex.abertis.bcn.bbdd.FavoritosAbertisGeoPoiBBDD;
import com.belsanex.abertis.bcn.bbdd.LinksBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentBBDD;
import com.belsanex.abertis.bcn.bbdd.RouteNameBBDD;
import com.belsanex.abertis.bcn.bbdd.TouristInfoBBDD;
import com.belsanex.abertis.bcn.ra.AbertisGeoPoi;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the start, the first-run load of the guide's data and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void newProcess() throws Exception {
		App.newProcess();
	}

	@Test
	public void firstRunFillsTheDatabaseAndShowsTheMainMenu() {
		AbertisActivity main = App.start();

		assertEquals(Arrays.asList("La Ciudad", "Puntos de interés", "La ruta imprescindible",
				"Comer, beber, dormir", "Establecer posición"), App.rows(main, R.id.listado_categorias));
		// 23 points of the guide and the 3 hotels of Barcelona (the one in Sitges is left out)
		PoisBBDD pois = PoisBBDD.getInstancia(main);
		pois.open();
		assertEquals(26, pois.getAllPois().size());
		PoisContentBBDD content = PoisContentBBDD.getInstancia(main);
		content.open();
		assertEquals(26, content.getAllPoisContent().size());
		LinksBBDD links = LinksBBDD.getInstancia(main);
		links.open();
		assertEquals(7, links.getAllLinks().size());
		assertEquals(1, TouristInfoBBDD.getInstancia(main).getAllTouristInfo().size());
		RouteNameBBDD routes = RouteNameBBDD.getInstancia(main);
		routes.open();
		assertEquals("La ruta imprescindible", routes.getAllRouteName().get(0).getName());
	}

	@Test
	public void laterStartsKeepTheDataAndBackStopsTheGps() {
		AbertisActivity first = App.start();
		AbertisGeoPoi favourite = new AbertisGeoPoi();
		favourite.setId("3");
		favourite.setCategoria(1);
		FavoritosAbertisGeoPoiBBDD favourites = FavoritosAbertisGeoPoiBBDD.getInstancia(first);
		favourites.open();
		assertTrue(favourites.insertEntry(favourite));

		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(gps).getLocationUpdateListeners().isEmpty());
		first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(first.isFinishing());
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());

		// The second start finds the data: no loading line, and the load (which empties the
		// favourites) does not run again. A tap closes the splash.
		AbertisActivity second = App.launch();
		assertTrue(second.loading.getVisibility() != View.VISIBLE);
		((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0).performClick();
		App.listed(second, R.id.listado_categorias);
		assertEquals(5, App.rows(second, R.id.listado_categorias).size());
		favourites.open();
		assertTrue(favourites.isFavorite(favourite));
	}
}

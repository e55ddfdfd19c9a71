/*
 * Serves two XML documents and the app's PNG drawables from a local HTTP server, starts the app,
 * and loads the library's model from that server. load builds the core, loads categories and then
 * POIs, waiting after each load, starts the resource listeners and the AR screen, and returns the
 * POI with the given id. The tests then check the category tree, the distance text and an empty
 * reload, or open the POI's popup and detail screen and follow its web, phone, audio and video
 * buttons.
 */
package com.belsanex.arcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.belsanex.abertis.bcn.AbertisActivity;
import com.belsanex.abertis.bcn.App;
import com.belsanex.arcore.ar.ARViewEclair;
import com.belsanex.arcore.implementation.GeoPoiAudioListView;
import com.belsanex.arcore.implementation.GeoPoiAudioView;
import com.belsanex.arcore.implementation.GeoPoiDetailView;
import com.belsanex.arcore.implementation.GeoPoiVideoView;
import com.belsanex.arcore.implementation.GeoWebView;
import com.belsanex.arcore.model.Category;
import com.belsanex.arcore.model.GeoImage;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.ModelManager;
import com.belsanex.arcore.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Arcore's model loaded from an XML source, and its own POI popup and screens. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * Category 2 names 1 as its parent, so the model has one top category with Gaudí beneath it.
	 */
	private static final String CATEGORIES = "<categories>"
			+ "<category categoryIDStr=\"1\" categoryTitleStr=\"Modernismo\" categoryIconStr=\"b12.png\""
			+ " categorySelectedPoiIconStr=\"c12s.png\" categoryNoSelectedPoiIconStr=\"c12ns.png\"/>"
			+ "<category categoryIDStr=\"2\" categoryParentIDStr=\"1\" categoryTitleStr=\"Gaudí\" categoryIconStr=\"b9.png\"/>"
			+ "</categories>";

	private HttpServer server;
	private String base;
	private AbertisActivity main;
	private ARViewEclair ar;

	@Before
	public void start() throws Exception {
		App.newProcess();
		// Port 0 lets the system pick a free port on the loopback address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Three POIs: batllo with category 2, one image, two audios (the second untitled) and
		// every link field; arc with category 1 and none of them; lost with no coordinates.
		// poiTextStr is escaped, so its value is "<b>Gaudí</b>, 1906".
		final String pois = "<pois>"
				+ "<poi poiIDStr=\"batllo\" poiLatitudeDouble=\"41.39164\" poiLongitudeDouble=\"2.16477\" poiTitleStr=\"Casa Batlló\""
				+ " poiSubtitleStr=\"Passeig de Gràcia 43\" poiTextStr=\"&lt;b&gt;Gaudí&lt;/b&gt;, 1906\" poiWebStr=\"http://www.casabatllo.es\""
				+ " poiPhoneStr=\"932160306\" poiVideoStr=\"" + base + "batllo.mp4\">"
				+ "<category poiCategoryIDStr=\"2\"/><image poiImageStr=\"img_07bcnph_01.jpg\"/>"
				+ "<audio poiAudioStr=\"" + base + "fachada.mp3\" poiAudioTitleStr=\"La fachada\" poiAudioTextStr=\"Un dragón.\"/>"
				+ "<audio poiAudioStr=\"" + base + "tejado.mp3\"/></poi>"
				+ "<poi poiIDStr=\"arc\" poiLatitudeDouble=\"41.391048\" poiLongitudeDouble=\"2.18065\" poiTitleStr=\"Arc de Triomf\">"
				+ "<category poiCategoryIDStr=\"1\"/></poi>"
				+ "<poi poiIDStr=\"lost\" poiTitleStr=\"Sin posición\"/>"
				+ "</pois>";
		// One handler for every path: "/b9.png" is read from src/main/res/drawable/b9.png, paths
		// starting "/categories" get CATEGORIES, and any other path, the mp3 and mp4 ones
		// included, gets the POI document.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.endsWith(".png") ? Files.readAllBytes(Paths.get("src/main/res/drawable" + path))
					: (path.startsWith("/categories") ? CATEGORIES : pois).getBytes(StandardCharsets.UTF_8);
			// The body length is sent up front, so the response has a fixed length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		main = App.start();
	}

	@After
	public void stop() {
		// stop(0) closes the server without waiting for open exchanges.
		server.stop(0);
	}

	/** Runs the calls of README's example of another app using the library; ar is its AR view. */
	private GeoPoi load(String id) {
		new ARCore(main.getApplicationContext(), main.getPackageName(), true);
		ModelManager model = ARCore.getCore().getModel();
		model.loadCategories(main, base + "categories.xml");
		// The loads run asynchronously and report through isLoading flags, so each is waited out
		// before the next step.
		App.waitFor(() -> !model.isLoadingCategories());
		model.loadPois(main, base + "pois.xml", false);
		App.waitFor(() -> !model.isLoadingPois());
		ARCore.startResourceListeners();
		ARCore.startAR(main);
		// App.open gives the ARViewEclair activity that main started.
		ar = App.open(main, ARViewEclair.class);
		return ModelManager.searchPoiById(ARCore.getPois(), id);
	}

	@Test
	public void theModelLoadsCategoriesAndPoisFromXml() {
		GeoPoi batllo = load("batllo");
		// The POI without a position is dropped; each POI is linked to its category and back.
		assertEquals(2, ARCore.getPois().size());
		assertEquals(1, ARCore.getCategories().size());
		Category gaudi = ARCore.getCategories().get(0).getSubCategories().get(0);
		assertEquals("Gaudí", gaudi.getTitle());
		assertTrue(gaudi.getPois().contains(batllo));
		// The tree holds Gaudí and its parent Modernismo.
		assertEquals(2, batllo.getCategoriesTree().size());
		// Both audio elements count, including the one without a title.
		assertEquals(2, batllo.getAudios().size());

		// A remote image loads each time it is asked for and waited on.
		GeoImage image = new GeoImage();
		// The server answers this from src/main/res/drawable/b9.png.
		image.setImageURL(base + "b9.png");
		assertNotNull(image.getImage());
		assertNotNull(image.getImage());
		// Distances in miles keep two decimals.
		ARCore.getCore().getConfiguration().setDistanceUnit(Configuration.MILES);
		// 2000 / 1609.344 ≈ 1.2427, shown as "1.24mi".
		assertEquals("1.24mi", Utils.getDistanceToString(2000));

		// A raw file without POIs leaves the model with none.
		ARCore.getCore().getModel().loadPois(main, "pois2", false);
		App.waitFor(() -> !ARCore.getCore().getModel().isLoadingPois());
		assertEquals(0, ARCore.getPois().size());
	}

	@Test
	public void thePopupOpensTheDetailWhoseButtonsOpenWebPhoneAudioAndVideo() throws Exception {
		GeoPoi batllo = load("batllo");
		batllo.onClick(ar);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Casa Batlló", ((TextView) popup.findViewById(R.id.title)).getText());
		assertEquals("Passeig de Gràcia 43", ((TextView) popup.findViewById(R.id.subtitle)).getText());
		// The icons row holds two views for this POI.
		assertEquals(2, ((LinearLayout) popup.findViewById(R.id.icons)).getChildCount());
		popup.findViewById(R.id.detail).performClick();
		// The detail button finishes the AR screen and starts the detail screen.
		assertTrue(ar.isFinishing());
		GeoPoiDetailView detail = App.open(ar, GeoPoiDetailView.class);
		assertEquals("Gaudí, 1906", ((TextView) detail.findViewById(R.id.text)).getText().toString());
		// Its buttons open this POI's screens, whichever POI the model has selected meanwhile.
		ARCore.getCore().getModel().setSelectedPoi(ModelManager.searchPoiById(ARCore.getPois(), "arc"));

		detail.findViewById(R.id.web).performClick();
		GeoWebView web = App.open(detail, GeoWebView.class);
		assertEquals("http://www.casabatllo.es", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		detail.findViewById(R.id.phone).performClick();
		// The phone button starts an ACTION_VIEW intent with a tel: URI built from poiPhoneStr.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:932160306", dial.getDataString());

		detail.findViewById(R.id.audio).performClick();
		GeoPoiAudioListView clips = App.open(detail, GeoPoiAudioListView.class);
		// The untitled second clip is listed as "Audio 2", by its position counted from 1.
		assertEquals("[La fachada, Audio 2]", App.rows(clips, R.id.list).toString());
		// ShadowMediaPlayer must know the data source before playing it: a duration of 60000 ms
		// and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "fachada.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		App.tapRow(clips, R.id.list, 0);
		GeoPoiAudioView player = App.open(clips, GeoPoiAudioView.class);
		assertTrue(((TextView) player.findViewById(R.id.text)).getText().toString().startsWith("La fachada"));
		// Reads the private field named "player"; renaming that field breaks this line.
		MediaPlayer media = App.field(player, "player");
		assertTrue(media.isPlaying());
		player.findViewById(R.id.pause).performClick();
		assertFalse(media.isPlaying());
		player.findViewById(R.id.play).performClick();
		assertTrue(media.isPlaying());
		player.findViewById(R.id.stop).performClick();
		// A condition that is always true, so queued work can run before stop is checked.
		App.waitFor(() -> true);
		assertFalse(media.isPlaying());
		// Stop also puts the position back at 0.
		assertEquals(0, media.getCurrentPosition());

		detail.findViewById(R.id.video).performClick();
		GeoPoiVideoView video = App.open(detail, GeoPoiVideoView.class);
		// The video screen plays the POI's poiVideoStr address.
		assertEquals(base + "batllo.mp4", shadowOf((VideoView) video.findViewById(R.id.surface_view)).getVideoPath());
	}

	@Test
	public void theDetailDisablesWhatThePoiHasNot() {
		// arc has no web, phone, audio or video values, so the detail screen shows all four
		// buttons disabled.
		load("arc").onClick(ar);
		ShadowDialog.getLatestDialog().findViewById(R.id.detail).performClick();
		GeoPoiDetailView detail = App.open(ar, GeoPoiDetailView.class);
		for (int id : new int[] { R.id.web, R.id.phone, R.id.audio, R.id.video }) {
			assertFalse(detail.findViewById(id).isEnabled());
		}
	}
}

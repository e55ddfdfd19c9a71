/*
 * Starts the app with the JVM's HTTP proxy pointed at a free local port, taps the temperature in
 * the top bar, answers the dialog that follows and checks the bar's text, its icon or an error
 * toast. In the first test a server from WeatherFeedServer listens on that port and answers the
 * feed request. In the second nothing listens there, so the request fails.
 */
package com.belsanex.abertis.bcn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import weatherfeed.WeatherFeedServer;

/** The weather bar fetches the feed after the user agrees, against the feed's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private AbertisActivity main;
	private TextView temperature;
	private int port;

	@Before
	public void start() throws Exception {
		App.newProcess();
		// Binding port 0 takes a free port; the socket is closed at once so the feed server can
		// bind that port later.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The feed's fixed URL goes through this proxy, on this machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		main = App.start();
		temperature = main.findViewById(R.id.top_temperature);
	}

	@After
	public void stop() {
		// Cleared after each test so later tests in the same JVM do not send HTTP through the
		// port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void aTapAsksThenShowsTheTemperatureAndIcon() throws Exception {
		HttpServer feed = WeatherFeedServer.start(port, "753692=18,28");
		try {
			temperature.performClick();
			App.answer(App.NO);
			// Answering no leaves the placeholder text.
			assertEquals("--º", temperature.getText().toString());

			temperature.performClick();
			App.answer(App.YES);
			// The fetch finishes asynchronously, so the test polls until the text changes.
			App.waitFor(() -> !temperature.getText().toString().equals("--º"));
			assertEquals("18º", temperature.getText().toString());
			ImageView icon = main.findViewById(R.id.top_weather);
			assertEquals(R.drawable.w28, shadowOf(icon.getDrawable()).getCreatedFromResId());
		} finally {
			// In finally, so a failed assertion still frees the port.
			feed.stop(0);
		}
	}

	@Test
	public void withoutTheFeedAnErrorShowsAndTheBarKeepsItsText() {
		temperature.performClick();
		App.answer(App.YES);
		// No server listens on the port, so the connection fails and a toast shows.
		App.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Error al conectar con el servidor", ShadowToast.getTextOfLatestToast());
		assertEquals("--º", temperature.getText().toString());
	}
}

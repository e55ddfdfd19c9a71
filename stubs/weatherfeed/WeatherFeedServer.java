/*
 * Stand-in for the weather feed that WeatherParser asks for at its fixed URL, a server that can't
 * be had here. It answers as the HTTP proxy that Java's http.proxyHost and http.proxyPort settings
 * point that URL at: a GET of /forecastrss?w=PLACE&u=UNIT gets an RSS document whose condition
 * element carries the temperature (Celsius, or Fahrenheit for u=f) and the condition code that the
 * server was started with for that place; any other place or path gets 404.
 *
 * Start: java -cp target/classes weatherfeed.WeatherFeedServer PORT PLACE=CELSIUS,CODE ...
 * e.g.   java -cp target/classes weatherfeed.WeatherFeedServer 8089 753692=18,28
 */
package weatherfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WeatherFeedServer {

	public static void main(String[] args) throws IOException {
		String[] places = new String[args.length - 1];
		System.arraycopy(args, 1, places, 0, places.length);
		start(Integer.parseInt(args[0]), places);
		System.out.println("Weather feed on 127.0.0.1:" + args[0]);
	}

	/**
	 * Listens on the loopback address. Each place is "PLACE=CELSIUS,CODE".
	 */
	public static HttpServer start(int port, String... places) throws IOException {
		final Map<String, int[]> conditions = new HashMap<String, int[]>();
		for (String place : places) {
			String[] values = place.substring(place.indexOf('=') + 1).split(",");
			conditions.put(place.substring(0, place.indexOf('=')),
					new int[] { Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()) });
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				String raw = exchange.getRequestURI().getRawQuery();
				if (raw != null) {
					for (String pair : raw.split("&")) {
						int eq = pair.indexOf('=');
						if (eq > 0) {
							query.put(pair.substring(0, eq), pair.substring(eq + 1));
						}
					}
				}
				int[] condition = conditions.get(query.get("w"));
				if (!exchange.getRequestURI().getPath().equals("/forecastrss") || condition == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				boolean fahrenheit = "f".equalsIgnoreCase(query.get("u"));
				long temp = fahrenheit ? Math.round(condition[0] * 9 / 5.0 + 32) : condition[0];
				String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n"
						+ "<channel><title>Weather for " + query.get("w") + "</title>\n"
						+ "<yweather:units temperature=\"" + (fahrenheit ? "F" : "C") + "\"/>\n"
						+ "<item><yweather:condition code=\"" + condition[1] + "\" temp=\"" + temp + "\"/></item>\n"
						+ "</channel></rss>\n";
				byte[] body = rss.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}
}

package adserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server behind BelvovikAdRequest.BELVOVIK_BASEURL, which is an outside ad
 * service and not rebuilt here. It listens on a free loopback port and is reached as this JVM's
 * HTTP proxy (see proxyHere), so the SDK's constant stays. For a request with an ad unit (r) it
 * answers 200 with a small HTML ad that names the unit and links to an advertiser's page; for an
 * empty r, 204 (no ad). It reads the request line from a plain socket, because a proxied request
 * line (GET http://host?query HTTP/1.1) has no path.
 */
public class AdServer implements Closeable {

	/** Every request line received, oldest first. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	private final ServerSocket socket;

	public AdServer() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::serve, "ad-server");
		thread.setDaemon(true);
		thread.start();
	}

	/** Points this JVM's HTTP proxy at this server. */
	public AdServer proxyHere() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		return this;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	/** The decoded parameters of a request line's query. */
	public static Map<String, String> query(String requestLine) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<>();
		int start = requestLine.indexOf('?');
		if (start < 0)
			return params;
		for (String pair : requestLine.substring(start + 1, requestLine.lastIndexOf(' ')).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				String requestLine = in.readLine();
				for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine())
					;
				if (requestLine == null)
					continue;
				requests.add(requestLine);
				String unit = query(requestLine).getOrDefault("r", "");
				String response;
				if (unit.isEmpty()) {
					response = "HTTP/1.1 204 No Content\r\nConnection: close\r\n\r\n";
				} else {
					String html = "<html><body><a href=\"http://advertiser.example/landing?unit=" + unit
							+ "\">Anuncio de prueba para la unidad " + unit + "</a></body></html>";
					response = "HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
							+ html.getBytes(StandardCharsets.UTF_8).length + "\r\nConnection: close\r\n\r\n" + html;
				}
				OutputStream out = client.getOutputStream();
				out.write(response.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				// A closed server socket ends the loop; a broken client is dropped.
			}
		}
	}
}

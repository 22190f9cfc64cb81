package adserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the ad server behind BelvovikAdRequest.BELVOVIK_BASEURL, which is an outside ad
 * service and not rebuilt here. It listens on a free loopback port and is reached as this JVM's
 * HTTPS proxy (see proxyHere), so the SDK's constant stays: it accepts only a CONNECT tunnel to the
 * ad host and speaks TLS inside it, with a certificate for that host that keytool makes once per
 * run and that proxyHere has this JVM trust. For a request with an ad unit (r) it answers 200 with
 * a small HTML ad that names the unit and links to an advertiser's page; for an empty r, 204 (no ad).
 */
public class AdServer implements Closeable {

	private static final String HOST = "mob.belvovik.com";
	private static final char[] PASSWORD = "adserver".toCharArray();
	private static SSLContext tls;

	/** Every request line received inside a tunnel, oldest first. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	private final ServerSocket socket;

	public AdServer() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::serve, "ad-server");
		thread.setDaemon(true);
		thread.start();
	}

	/** Points this JVM's HTTPS proxy at this server and has its HTTPS connections trust it. */
	public AdServer proxyHere() throws IOException {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
		return this;
	}

	/** Key and trust from one self-signed certificate for the ad host, made by keytool. */
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			try {
				Path store = Files.createTempDirectory("adserver").resolve("adserver.p12");
				Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
						"-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
						"-alias", "ad", "-keyalg", "RSA", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "1")
						.inheritIO().start();
				if (keytool.waitFor() != 0)
					throw new IOException("keytool failed");
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = Files.newInputStream(store)) {
					keys.load(in, PASSWORD);
				}
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(keys, PASSWORD);
				TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagers.init(keys);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
				tls = context;
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			}
		}
		return tls;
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
				if (!requestLine(client).startsWith("CONNECT " + HOST + ":443 "))
					continue;
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
				SSLSocket tunnel = (SSLSocket) tls().getSocketFactory().createSocket(client, HOST, 443, true);
				tunnel.setUseClientMode(false);
				String requestLine = requestLine(tunnel);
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
				OutputStream out = tunnel.getOutputStream();
				out.write(response.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				// A closed server socket ends the loop; a broken client is dropped.
			}
		}
	}

	/**
	 * Reads a request's head and returns its first line, or "" if the stream ends first. The
	 * client sends nothing after the head before it has an answer, so nothing more is read.
	 */
	private static String requestLine(Socket from) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(from.getInputStream(), StandardCharsets.UTF_8));
		String requestLine = in.readLine();
		for (String header = requestLine; header != null && !header.isEmpty(); header = in.readLine())
			;
		return requestLine == null ? "" : requestLine;
	}
}

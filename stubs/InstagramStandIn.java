/*
 * Stand-in for Instagram's post pages and its media hosts, which can't be reached from these
 * machines. It serves HTTPS on 127.0.0.1:443 from a folder of media files: a post page
 * https://instagram.com/p/CODE/ carries a meta tag with the URL of CODE.jpg on
 * igcdn-photos.instagram.com or of CODE.mp4 on igcdn-videos.instagram.com, and those hosts serve
 * the file's bytes. Anything the folder does not hold is a 404.
 *
 * stubs/hosts points the three names at this machine (-Djdk.net.hosts.file), and the build's
 * self-signed key target/stubs.p12 is its key (-Djavax.net.ssl.keyStore) and the client's trust
 * store (-Djavax.net.ssl.trustStore); README.md shows how to start it by itself.
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

public class InstagramStandIn {

	public static HttpsServer start(final File folder) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", exchange -> {
			String host = exchange.getRequestHeaders().getFirst("Host");
			String path = exchange.getRequestURI().getPath();
			byte[] body = null;
			if ("instagram.com".equals(host) && path.matches("/p/[^/]+/")) {
				String code = path.substring(3, path.length() - 1);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				if (new File(folder, code + ".jpg").isFile())
					body = page("https://igcdn-photos.instagram.com/" + code + ".jpg");
				else if (new File(folder, code + ".mp4").isFile())
					body = page("https://igcdn-videos.instagram.com/" + code + ".mp4");
			} else if (host != null && host.startsWith("igcdn-")) {
				File file = new File(folder, new File(path).getName());
				if (file.isFile())
					body = Files.readAllBytes(file.toPath());
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	private static byte[] page(String media) {
		return ("<html><head><meta property=\"og:url\" content=\"" + media + "\"></head></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	// java -Djavax.net.ssl.keyStore=target/stubs.p12 -Djavax.net.ssl.keyStorePassword=stubpass stubs/InstagramStandIn.java FOLDER
	public static void main(String[] args) throws Exception {
		start(new File(args[0]));
	}
}

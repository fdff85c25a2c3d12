// Stand-in for the booking server that the app's booking form posts to (booking-shop.example).
// It is not that server, which can't be had, but a small working replacement.
// Run: java stubs/BookingServer.java <keystore.p12> <password> [bookings file]
//   (the build makes target/booking-shop.p12, password changeit; bookings default to target/bookings.txt)
// It serves https on 127.0.0.1:443 with the key in the keystore; stubs/hosts points
// booking-shop.example at it, and the app's JVM trusts that keystore.
//   POST /app/tailor/send.asp  a UTF-8 form (name, tel, email, time, remark, sex): with name, tel and
//   email it appends the booking to the file, one line a booking, its fields split by tabs, and
//   answers OK; without one of them it answers ERROR.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BookingServer {
	static final String[] FIELDS = {"name", "tel", "email", "time", "remark", "sex"};

	public static void main(String[] args) throws Exception {
		char[] password = args[1].toCharArray();
		Path bookings = Paths.get(args.length > 2 ? args[2] : "target/bookings.txt").toAbsolutePath();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[0])) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/app/tailor/send.asp", exchange -> book(exchange, bookings));
		server.start();
		System.out.println("booking server listening on 127.0.0.1:443, bookings to " + bookings);
	}

	static void book(HttpExchange exchange, Path bookings) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String answer = "ERROR";
		if (!form.getOrDefault("name", "").isEmpty() && !form.getOrDefault("tel", "").isEmpty()
				&& !form.getOrDefault("email", "").isEmpty()) {
			StringBuilder line = new StringBuilder();
			for (String field : FIELDS) {
				line.append(form.getOrDefault(field, "").replaceAll("[\t\r\n]", " ")).append('\t');
			}
			line.setCharAt(line.length() - 1, '\n');
			Files.write(bookings, line.toString().getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			answer = "OK";
		}
		byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(reply);
		}
	}
}

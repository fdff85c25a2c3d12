// Stand-in for the news server that the app's 更新 button asks (news-server.example). It is not
// that server, which can't be had, but a small working replacement serving articles of its own.
// Run: java stubs/NewsServer.java [folder]   (folder defaults to stubs/news)
// It listens on 127.0.0.1:80; stubs/hosts points news-server.example at it.
//   POST|GET /app/news/getarticle.asp?id=N  every article whose id is N or more, as
//            <news><item><id/><kkind/><kname/><kdesc/><kurl/><kpic/></item>...</news>
//   GET /app/news/article/<name>            the bytes of that picture in the folder, 404 without it
// The folder holds articles.txt, one article a line, its fields split by tabs:
//   id  category(1-4)  title  url  pictures(comma list, may be empty)  HTML text
// and the pictures. The file is read again for each request.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NewsServer {
	public static void main(String[] args) throws IOException {
		Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/news").toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/app/news/getarticle.asp", exchange -> articles(exchange, folder));
		server.createContext("/app/news/article/", exchange -> picture(exchange, folder));
		server.start();
		System.out.println("news server listening on 127.0.0.1:80, articles from " + folder);
	}

	static void articles(HttpExchange exchange, Path folder) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		int from = 0;
		if (query != null && query.startsWith("id=")) {
			from = Integer.parseInt(query.substring(3));
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<news>\n");
		for (String line : Files.readAllLines(folder.resolve("articles.txt"), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", 6);
			if (Integer.parseInt(f[0]) < from) {
				continue;
			}
			xml.append("<item>");
			String[] tags = {"id", "kkind", "kname", "kurl", "kpic", "kdesc"};
			for (int i = 0; i < tags.length; i++) {
				xml.append('<').append(tags[i]).append('>').append(escape(f[i]))
						.append("</").append(tags[i]).append('>');
			}
			xml.append("</item>\n");
		}
		xml.append("</news>\n");
		send(exchange, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void picture(HttpExchange exchange, Path folder) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/app/news/article/".length());
		Path file = folder.resolve(name).normalize();
		if (!folder.equals(file.getParent()) || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}

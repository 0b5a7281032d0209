/*
 * Replacement for the app's servers, which can't be had here: the image host
 * (www.imagehost.example) and the update servers (update1.example, update2.example). It serves the
 * files of data/ by path, whatever the host, so the app reaches it through its proxy setting
 * pointed at 127.0.0.1 and this port.
 *
 * Start it with: java stubs/imagehost/ImageHost.java PORT   (from the project folder)
 */
package imagehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageHost {
	/** Images or albums on one list page. */
	public static final int PAGE_SIZE = 6;
	static final String HOST = "http://www.imagehost.example";
	static final File DATA = new File("stubs/imagehost/data");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ImageHost on 127.0.0.1:" + server.getAddress().getPort());
	}

	/**
	 * Starts the server on 127.0.0.1; port 0 takes a free one.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ImageHost::handle);
		server.start();
		return server;
	}

	public static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.equals("/api/GetImageList.ashx")) {
				File dir = new File(new File(DATA, q.get("type")), q.get("sort"));
				if (q.containsKey("album")) {
					dir = new File(dir, q.get("album"));
				}
				StringBuilder json = new StringBuilder();
				for (File f : page(images(dir), q.get("page"))) {
					BufferedImage img = ImageIO.read(f);
					String rel = DATA.toPath().relativize(f.toPath()).toString();
					append(json, "{\"u\":" + quote(HOST + "/img/" + encodePath(rel)) + ",\"w\":" + img.getWidth() + ",\"h\":" + img.getHeight()
							+ ",\"d\":" + quote(f.getName().replaceFirst("\\.[^.]*$", "")) + ",\"t\":" + quote(q.get("type")) + ",\"s\":" + quote(q.get("sort"))
							+ ",\"f\":\"imagehost\",\"o\":\"\"}");
				}
				send(ex, "application/json", ("[" + json + "]").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/api/GetAlbumList.ashx")) {
				File[] dirs = new File(new File(DATA, q.get("type")), q.get("sort")).listFiles(File::isDirectory);
				List<File> albums = dirs == null ? new ArrayList<File>() : sorted(dirs);
				StringBuilder json = new StringBuilder();
				for (File a : page(albums, q.get("page"))) {
					append(json, "{\"t\":" + quote(q.get("type")) + ",\"s\":" + quote(q.get("sort")) + ",\"d\":" + quote(a.getName()) + ",\"a\":"
							+ quote(a.getName()) + "}");
				}
				send(ex, "application/json", ("[" + json + "]").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/albumImg/")) {
				String album = decode(path.substring("/albumImg/".length())).replaceFirst("\\.png$", "");
				File cover = null;
				for (File type : sorted(DATA.listFiles(File::isDirectory))) {
					for (File sort : sorted(type.listFiles(File::isDirectory))) {
						List<File> imgs = images(new File(sort, album));
						if (cover == null && !imgs.isEmpty()) {
							cover = imgs.get(0);
						}
					}
				}
				sendFile(ex, cover);
			} else if (path.startsWith("/img/")) {
				sendFile(ex, new File(DATA, decode(path.substring("/img/".length()))));
			} else if (path.equals("/api/CheckVersion.ashx")) {
				String v = new String(Files.readAllBytes(new File(DATA, "version.txt").toPath()), StandardCharsets.UTF_8).trim();
				String json = "{\"v\":" + quote(v) + ",\"u\":\"http://update1.example/Bralalia.apk\"}";
				send(ex, "application/json", json.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/Bralalia.apk")) {
				sendFile(ex, new File(DATA, "Bralalia.apk"));
			} else {
				sendFile(ex, null);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** The image files of a folder by name, none when it doesn't exist. */
	static List<File> images(File dir) {
		File[] files = dir.listFiles((d, n) -> n.toLowerCase().matches(".*\\.(png|jpe?g)"));
		return files == null ? new ArrayList<File>() : sorted(files);
	}

	static List<File> sorted(File[] files) {
		List<File> list = new ArrayList<File>(Arrays.asList(files));
		list.sort(null);
		return list;
	}

	/** The page-th slice of PAGE_SIZE, counted from 1; empty past the end. */
	static List<File> page(List<File> all, String page) {
		int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
		if (from < 0 || from >= all.size()) {
			return new ArrayList<File>();
		}
		return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
				}
			}
		}
		return q;
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Percent-encodes each segment of a relative path. */
	static String encodePath(String rel) {
		List<String> segs = new ArrayList<String>();
		for (String seg : rel.split("/")) {
			segs.add(URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return String.join("/", segs);
	}

	static void append(StringBuilder b, String item) {
		if (b.length() > 0) {
			b.append(',');
		}
		b.append(item);
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void sendFile(HttpExchange ex, File f) throws IOException {
		if (f == null || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String type = Files.probeContentType(f.toPath());
		send(ex, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}

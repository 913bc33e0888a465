/*
 * Stands in for the app's storage server (Id.ROOT: config, register, login, useritems, delete,
 * send, userdata and the stored files), which cannot be had. Written from what the app sends and
 * parses; users and items are kept in memory, the files in a temp folder it creates.
 * Plain JDK HTTP server on loopback, plus mp3agic for the length of songs.
 */
package storageserver;

import com.mpatric.mp3agic.Mp3File;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public final class StorageServer {

	/** Default space per user: 1 GB. */
	public static final long QUOTA = 1L << 30;

	private static final String[][] ENDPOINTS = { { "SUBSCRIPTION", "register.aspx" }, { "LOGIN", "login.aspx" },
			{ "GET", "useritems.aspx" }, { "DELETE", "delete.aspx" }, { "SEND", "send.aspx" }, { "INFO", "info.aspx" },
			{ "CLOUD", "userdata.aspx" } };
	private static final String NO_COVER = "/m/nocover.jpg";

	private record User(String password, String email, List<Item> items) {}
	private record Part(String name, String filename, String type, byte[] data) {}
	private record Served(Path file, String mime) {}

	private static final class Item {
		final int id;
		final String tag;
		final Map<String, String> fields = new LinkedHashMap<>();
		final List<String> paths = new ArrayList<>();
		long size;

		Item(int id, String tag) {
			this.id = id;
			this.tag = tag;
		}
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Path dir;
	private final long quota;
	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, Served> files = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(100);
	private final SecureRandom random = new SecureRandom();

	private StorageServer(int port, long quota) throws IOException {
		this.quota = quota;
		dir = Files.createTempDirectory("storageserver");
		BufferedImage cover = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = cover.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, 150, 150);
		g.dispose();
		Path noCover = dir.resolve("nocover.jpg");
		ImageIO.write(cover, "jpg", noCover.toFile());
		files.put(NO_COVER, new Served(noCover, "image/jpeg"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts a server on the loopback port given (0 picks a free one). */
	public static StorageServer start(int port) throws IOException {
		return start(port, QUOTA);
	}

	/** Same, with the space each user may fill, in bytes. */
	public static StorageServer start(int port, long quota) throws IOException {
		return new StorageServer(port, quota);
	}

	public String getConfigUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/config.aspx";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		try (Stream<Path> s = Files.walk(dir)) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// the temp folder stays behind
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/m/")) {
				serveFile(ex, path);
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> form = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), form);
			if (!ct.regionMatches(true, 0, "multipart/", 0, 10)) parseForm(new String(body, StandardCharsets.ISO_8859_1), form);
			switch (path) {
			case "/config.aspx" -> reply(ex, config(base));
			case "/register.aspx" -> reply(ex, register(form));
			case "/login.aspx" -> reply(ex, user(form) != null ? "<LOGIN><Response>OK</Response></LOGIN>"
					: "<LOGIN><Response>KO</Response><Error_text>Username o password errati</Error_text></LOGIN>");
			case "/useritems.aspx" -> reply(ex, userItems(user(form), base));
			case "/delete.aspx" -> reply(ex, delete(user(form), form.get("item_id")));
			case "/send.aspx" -> reply(ex, upload(multipart(ct, body), form));
			case "/userdata.aspx" -> reply(ex, userData(user(form)));
			default -> send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private String config(String base) {
		StringBuilder x = new StringBuilder("<CONFIG>");
		for (String[] e : ENDPOINTS)
			x.append("<ITEM name=\"").append(e[0]).append("\" url=\"").append(esc(base + "/" + e[1])).append("\"/>");
		return x.append("<MEDIA foto=\"true\" video=\"true\" music=\"true\"/></CONFIG>").toString();
	}

	private String register(Map<String, String> form) {
		String name = form.get("username"), pass = form.get("password");
		if (name == null || name.isEmpty() || pass == null || pass.isEmpty())
			return "<REGISTER><Response>KO</Response><ErrorType>2</ErrorType></REGISTER>";
		if (users.putIfAbsent(name, new User(pass, form.get("email"), new ArrayList<>())) != null)
			return "<REGISTER><Response>KO</Response><ErrorType>1</ErrorType></REGISTER>";
		return "<REGISTER><Response>OK</Response></REGISTER>";
	}

	private User user(Map<String, String> form) {
		User u = form.get("username") == null ? null : users.get(form.get("username"));
		return u != null && u.password().equals(form.get("password")) ? u : null;
	}

	private static String koText(String root) {
		return "<" + root + "><Response>KO</Response><Error_text>Username o password errati</Error_text></" + root + ">";
	}

	private String userItems(User u, String base) {
		if (u == null) return koText("USERITEMS");
		StringBuilder x = new StringBuilder("<USERITEMS><Response>OK</Response>");
		synchronized (u) {
			for (Item it : u.items()) {
				x.append('<').append(it.tag).append('>');
				for (Map.Entry<String, String> f : it.fields.entrySet()) {
					String v = f.getKey().toLowerCase(Locale.ROOT).endsWith("url") ? base + f.getValue() : f.getValue();
					if (!v.isEmpty()) x.append('<').append(f.getKey()).append('>').append(esc(v)).append("</").append(f.getKey()).append('>');
				}
				x.append("</").append(it.tag).append('>');
			}
		}
		return x.append("</USERITEMS>").toString();
	}

	private String delete(User u, String ids) throws IOException {
		if (u == null) return koText("DELETE");
		List<String> wanted = new ArrayList<>();
		for (String id : String.valueOf(ids).split(",")) wanted.add(id.trim());
		List<Item> gone = new ArrayList<>();
		synchronized (u) {
			for (Item it : u.items()) if (wanted.contains(String.valueOf(it.id))) gone.add(it);
			u.items().removeAll(gone);
		}
		for (Item it : gone)
			for (String p : it.paths) {
				Served s = files.remove(p);
				if (s != null) Files.deleteIfExists(s.file());
			}
		return "<DELETE><Response>OK</Response></DELETE>";
	}

	private String userData(User u) {
		if (u == null) return koText("USERDATA");
		long used = used(u);
		return "<USERDATA><DATAS totalSpace=\"" + size(quota) + "\" used=\"" + size(used) + "\" remaining=\""
				+ size(Math.max(0, quota - used)) + "\" percent=\"" + Math.min(100, used * 100 / quota) + "\"/></USERDATA>";
	}

	private static long used(User u) {
		long used = 0;
		synchronized (u) {
			for (Item it : u.items()) used += it.size;
		}
		return used;
	}

	private static String size(long b) {
		if (b >= 1L << 30) return String.format(Locale.ROOT, "%.1f GB", b / (double) (1L << 30));
		if (b >= 1L << 20) return String.format(Locale.ROOT, "%.1f MB", b / (double) (1L << 20));
		return (b + 1023) / 1024 + " KB";
	}

	private String upload(Map<String, Part> parts, Map<String, String> form) throws IOException {
		for (Part p : parts.values()) if (p.filename() == null) form.put(p.name().toLowerCase(Locale.ROOT), text(p.data()));
		User u = user(form);
		Part file = parts.get("file"), thumb = parts.get("thumb.jpg");
		if (u == null || file == null) return "<SEND><Response>KO</Response><ErrorType>2</ErrorType></SEND>";
		String ct = String.valueOf(file.type()).toLowerCase(Locale.ROOT);
		String fn = String.valueOf(file.filename()).toLowerCase(Locale.ROOT), type = form.get("type");
		String tag = "1".equals(type) ? "Image" : "2".equals(type) ? "Video"
				: form.containsKey("name") || form.containsKey("surname") || ct.contains("vcard") || fn.endsWith(".vcf") ? "Contact"
				: form.containsKey("author") || form.containsKey("album") || ct.startsWith("audio/") ? "Song"
				: ct.startsWith("image/") ? "Image" : ct.startsWith("video/") ? "Video" : null;
		if (tag == null) return "<SEND><Response>KO</Response><ErrorType>3</ErrorType></SEND>";
		if (used(u) + file.data().length + (thumb != null ? thumb.data().length : 0) > quota)
			return "<SEND><Response>KO</Response><ErrorType>10</ErrorType></SEND>";

		Item it = new Item(nextId.incrementAndGet(), tag);
		byte[] token = new byte[12];
		random.nextBytes(token);
		StringBuilder path = new StringBuilder("/m/");
		for (byte b : token) path.append(String.format("%02x", b));
		String base = path.append('/').append(it.id).toString();
		String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.') + 1).replaceAll("[^a-z0-9]", "") : "";
		if (ext.isEmpty()) ext = switch (tag) { case "Image" -> "jpg"; case "Video" -> "mp4"; case "Song" -> "mp3"; default -> "vcf"; };
		String mime = file.type() != null ? file.type() : "Contact".equals(tag) ? "text/x-vcard" : "application/octet-stream";

		it.fields.put("Item_ID", String.valueOf(it.id));
		it.fields.put("Title", form.getOrDefault("title", String.valueOf(file.filename())));
		it.fields.put("Url", store(it, base + "." + ext, file.data(), mime));
		switch (tag) {
		case "Image" -> {
			byte[] t = scaled(file.data(), 150, form.get("rotation")), p = scaled(file.data(), 960, form.get("rotation"));
			it.fields.put("Thumbnail_url", t != null ? store(it, base + "_t.jpg", t, "image/jpeg") : it.fields.get("Url"));
			it.fields.put("Poster_url", p != null ? store(it, base + "_p.jpg", p, "image/jpeg") : it.fields.get("Url"));
			it.fields.put("type", mime);
		}
		case "Video" -> it.fields.put("type", mime);
		case "Song" -> {
			it.fields.put("Thumbnail_url", thumb != null ? store(it, base + "_c.jpg", thumb.data(), "image/jpeg") : NO_COVER);
			it.fields.put("Author", form.getOrDefault("author", ""));
			it.fields.put("Album", form.getOrDefault("album", ""));
			long seconds;
			try {
				seconds = new Mp3File(files.get(it.fields.get("Url")).file().toString()).getLengthInSeconds();
			} catch (Exception e) {
				seconds = 0;
			}
			it.fields.put("durata", String.valueOf(seconds));
		}
		default -> {
			it.fields.put("Name", form.getOrDefault("name", ""));
			it.fields.put("Surname", form.getOrDefault("surname", "."));
		}
		}
		synchronized (u) {
			u.items().add(it);
		}
		return "<SEND><Response>OK</Response></SEND>";
	}

	private String store(Item it, String path, byte[] data, String mime) throws IOException {
		Path f = dir.resolve(path.substring(3).replace('/', '_'));
		Files.write(f, data);
		files.put(path, new Served(f, mime));
		it.paths.add(path);
		it.size += data.length;
		return path;
	}

	/** A JPEG at most max pixels wide and high, turned upright by the EXIF orientation; null if not an image. */
	private static byte[] scaled(byte[] data, int max, String orientation) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null) return null;
			int quarters = "6".equals(orientation) ? 1 : "3".equals(orientation) ? 2 : "8".equals(orientation) ? 3 : 0;
			double s = Math.min(1, (double) max / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) Math.round(src.getWidth() * s)), h = Math.max(1, (int) Math.round(src.getHeight() * s));
			BufferedImage out = quarters % 2 == 1 ? new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB)
					: new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.translate(out.getWidth() / 2.0, out.getHeight() / 2.0);
			g.rotate(quarters * Math.PI / 2);
			g.translate(-w / 2.0, -h / 2.0);
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(out, "jpg", bo);
			return bo.toByteArray();
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		Served s = files.get(path);
		if (s == null || !Files.exists(s.file())) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		long len = Files.size(s.file());
		ex.getResponseHeaders().set("Content-Type", s.mime());
		ex.sendResponseHeaders(200, len == 0 ? -1 : len);
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(s.file(), out);
		}
	}

	private static void reply(HttpExchange ex, String xml) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	/** Form fields (urlencoded, UTF-8 or else ISO-8859-1), keys lower-cased. */
	private static void parseForm(String s, Map<String, String> into) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else b.write(c == '+' ? ' ' : c);
		}
		return text(b.toByteArray());
	}

	private static String text(byte[] b) {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, StandardCharsets.ISO_8859_1);
		}
	}

	/** The parts of a multipart/form-data body, by lower-cased name. */
	private static Map<String, Part> multipart(String contentType, byte[] body) {
		Map<String, Part> parts = new HashMap<>();
		Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(contentType);
		if (!contentType.regionMatches(true, 0, "multipart/", 0, 10) || !bm.find()) return parts;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
			String name = header(head, "[;\\s]name=\"([^\"]*)\"");
			if (name != null) parts.putIfAbsent(name.toLowerCase(Locale.ROOT), new Part(name, header(head, "filename=\"([^\"]*)\""),
					header(head, "(?m)^content-type:[ \\t]*([^;\\r\\n]+)"), Arrays.copyOfRange(body, headEnd + 4, next)));
			pos = next + 2;
		}
		return parts;
	}

	private static String header(String head, String regex) {
		Matcher m = Pattern.compile("(?i)" + regex).matcher(head);
		return m.find() ? m.group(1).trim() : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

/*
 * Stand-in for the app's web backend (the hosts m.shipline.example, m.schedules.example,
 * m.harborline.example and m.cargo-tracking.example, which can't be had here). One small HTTP
 * server on 127.0.0.1:80 computes every answer from its request, from stubs/backend-data.txt and
 * from what each device (udid) registered or put on its hotlists. stubs/hosts, given to the JVM
 * as -Djdk.net.hosts.file, points the four hosts at it.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Serves the app's requests from one shared instance. The constructor splits each non-comment line
 * of the data file on '|' and files it by its first field. handle decodes the query into a map,
 * strips slashes around the path and waits while that path is held, then, under the instance lock,
 * takes the given answer or answer(path, q). A null body becomes a 404 with "Not found", and a
 * body starting with '<' is sent as XML. Days in the data are offsets from today through day(), so
 * 0 is today and -3 is three days ago. Registrations and hotlists live only in memory, keyed by
 * udid.
 */
public class Backend {
	private static HttpServer server;
	private static Backend backend;

	private final Map<String, String> locations = new LinkedHashMap<>();
	private final Map<String, String> vessels = new LinkedHashMap<>();
	private final List<String[]> voyages = new ArrayList<>();
	private final List<String[]> containers = new ArrayList<>();
	private final List<String[]> news = new ArrayList<>();
	private final List<String[]> agencies = new ArrayList<>();
	/** Per device: registration, schedule hotlist (from|to) and tracking hotlist (container to search term). */
	final Map<String, String> registrations = new HashMap<>();
	private final Map<String, Map<String, String>> scheduleHotlists = new HashMap<>();
	private final Map<String, Map<String, String>> trackingHotlists = new HashMap<>();

	/** Starts the server once per JVM; a server already on the port is taken as this one. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		if (backend == null)
			backend = new Backend(Paths.get("stubs/backend-data.txt").toString());
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", backend::handle);
		server.start();
	}

	/** Stops the server, so that the app finds its hosts unreachable until the next start. */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static volatile String heldPath, givenPath, givenAnswer;
	private static volatile CountDownLatch released = new CountDownLatch(0);

	/** For tests: answers to this path wait until release(), at most 5 s. */
	public static void hold(String path) {
		released = new CountDownLatch(1);
		heldPath = path;
	}

	public static void release() {
		heldPath = null;
		released.countDown();
	}

	/** For tests: answers to this path are the given text from now on; give(null, null) ends it. */
	public static void give(String path, String answer) {
		givenPath = path;
		givenAnswer = answer;
	}

	Backend(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			switch (f[0]) {
			case "location": locations.put(f[1], f[2]); break;
			case "vessel": vessels.put(f[1], f[2]); break;
			case "voyage": voyages.add(f); break;
			case "container": containers.add(f); break;
			case "news": news.add(f); break;
			case "agency": agencies.add(f); break;
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		if (path.equals(heldPath))
			try {
				released.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		String body;
		synchronized (this) {
			body = path.equals(givenPath) ? givenAnswer : answer(path, q);
		}
		byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", body != null && body.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	String answer(String path, Map<String, String> q) {
		String udid = q.getOrDefault("udid", "");
		switch (path) {
		case "registerDevice":
			registrations.put(udid, q.getOrDefault("company", "") + "|" + q.getOrDefault("email", ""));
			return "<results status=\"ok\"><msg>Registered " + esc(q.getOrDefault("email", "")) + "</msg></results>";
		case "news/rss": {
			StringBuilder sb = new StringBuilder("<rss><channel>");
			for (String[] n : news)
				sb.append("<item>").append(el("title", n[2])).append(el("description", n[3]))
						.append(el("published", day(n[1]).toString())).append(el("img", "")).append(el("url", n[4])).append("</item>");
			return sb.append("</channel></rss>").toString();
		}
		case "schedule/appLocations": {
			String from = locationItems(q.getOrDefault("fromLocation", "")), to = locationItems(q.getOrDefault("toLocation", ""));
			int count = from.split("<item>").length + to.split("<item>").length - 2;
			return "<results count=\"" + count + "\"><from>" + from + "</from><to>" + to + "</to></results>";
		}
		case "schedule/appResults":
			return scheduleResults(q, 0);
		case "schedule/appResultDetails":
			return scheduleResults(q, parseInt(q.get("result")));
		case "schedule/appHotlistItem": {
			Map<String, String> list = scheduleHotlists.computeIfAbsent(udid, k -> new LinkedHashMap<>());
			String key = q.getOrDefault("fromLoc", "") + "|" + q.getOrDefault("toLoc", "");
			if ("1".equals(q.get("hotlist")))
				list.putIfAbsent(key, name(q.get("fromLoc"), q.get("from")) + " - " + name(q.get("toLoc"), q.get("to")));
			else
				list.remove(key);
			return "<results status=\"ok\" count=\"" + list.size() + "\"/>";
		}
		case "schedule/appHotlist": {
			Map<String, String> list = scheduleHotlists.getOrDefault(udid, new LinkedHashMap<>());
			StringBuilder sb = new StringBuilder("<results count=\"" + list.size() + "\"><items>");
			for (Map.Entry<String, String> e : list.entrySet()) {
				String[] k = e.getKey().split("\\|", -1);
				sb.append("<item>").append(el("title", e.getValue())).append(el("fromLocation", k[0])).append(el("toLocation", k[1])).append("</item>");
			}
			return sb.append("</items></results>").toString();
		}
		case "scheduleByVessel/appVessels": {
			String name = q.getOrDefault("vesselName", "").trim().toLowerCase(), voyage = q.getOrDefault("voyageNumber", "").trim();
			StringBuilder sb = new StringBuilder();
			int count = 0;
			for (Map.Entry<String, String> v : vessels.entrySet()) {
				boolean hasVoyage = voyage.isEmpty();
				for (String[] vo : voyages)
					hasVoyage |= vo[1].equals(v.getKey()) && vo[2].equalsIgnoreCase(voyage);
				if (!name.isEmpty() && v.getValue().toLowerCase().contains(name) && hasVoyage) {
					sb.append("<item>").append(el("vesselName", v.getValue())).append(el("vessel", v.getKey())).append("</item>");
					count++;
				}
			}
			return "<results count=\"" + count + "\"><items>" + sb + "</items></results>";
		}
		case "scheduleByVessel/appResults": {
			String voyage = q.getOrDefault("voyageNumber", "").trim();
			StringBuilder sb = new StringBuilder();
			for (String[] vo : voyages)
				if (vo[1].equals(q.get("vessel")) && (voyage.isEmpty() || vo[2].equalsIgnoreCase(voyage))) {
					sb.append("<item>").append(line("Voyage", vessels.get(vo[1]) + " " + vo[2]));
					for (String call : vo[3].split(","))
						sb.append(line(locations.get(call.split(":")[0]), day(call.split(":")[1]).toString()));
					sb.append("</item>");
				}
			return "<results><items>" + sb + "</items></results>";
		}
		case "tracking/appResults": {
			String term = q.getOrDefault("tracknum", "").trim();
			Map<String, String> hot = trackingHotlists.computeIfAbsent(udid, k -> new LinkedHashMap<>());
			StringBuilder sb = new StringBuilder();
			int count = 0;
			for (String[] c : containers)
				if (!term.isEmpty() && (c[1].equalsIgnoreCase(term) || c[3].equalsIgnoreCase(term) || c[4].equalsIgnoreCase(term))) {
					if ("1".equals(q.get("hotlist")))
						hot.putIfAbsent(c[1], term);
					String[] last = lastMove(c);
					sb.append("<item>").append(el("containerNo", c[1]))
							.append(el("status", last[2] + ", " + locations.get(last[1]) + ", " + day(last[0]))).append("</item>");
					count++;
				}
			return "<results count=\"" + count + "\"><items>" + sb + "</items></results>";
		}
		case "tracking/appContainerDetails": {
			StringBuilder sb = new StringBuilder();
			for (String[] c : containers)
				if (c[1].equalsIgnoreCase(q.getOrDefault("containerNo", ""))) {
					String[] last = lastMove(c);
					sb.append("<item>").append(line("Container", c[1])).append(line("Type", c[2])).append(line("Booking", c[3]))
							.append(line("Bill of lading", c[4]))
							.append(line("hotlist", trackingHotlists.getOrDefault(udid, new HashMap<>()).containsKey(c[1]) ? "1" : "0"))
							.append(line("Status", last[2] + ", " + locations.get(last[1]))).append("</item>");
					for (String move : c[5].split(",")) {
						String[] m = move.split(":", 3);
						sb.append("<item>").append(line("Date", day(m[0]).toString())).append(line("Place", locations.get(m[1])))
								.append(line("Event", m[2])).append("</item>");
					}
				}
			return "<results><items>" + sb + "</items></results>";
		}
		case "tracking/appHotlistItem": {
			Map<String, String> hot = trackingHotlists.computeIfAbsent(udid, k -> new LinkedHashMap<>());
			if ("0".equals(q.get("hotlist")))
				hot.remove(q.getOrDefault("container", ""));
			else
				hot.putIfAbsent(q.getOrDefault("container", ""), q.getOrDefault("searchterm", ""));
			return "<results status=\"ok\" count=\"" + hot.size() + "\"/>";
		}
		case "tracking/appHotlist": {
			StringBuilder all = new StringBuilder(), recent = new StringBuilder();
			for (Map.Entry<String, String> e : trackingHotlists.getOrDefault(udid, new HashMap<>()).entrySet()) {
				String entry = el("container", e.getKey() + " (" + e.getValue() + ")");
				all.append(entry);
				if (movedRecently(e.getKey()))
					recent.append(entry);
			}
			return "<results><all>" + all + "</all><recent>" + recent + "</recent></results>";
		}
		case "tracking/appHotlistChanges": {
			int moved = 0;
			for (String container : trackingHotlists.getOrDefault(udid, new HashMap<>()).keySet())
				if (movedRecently(container))
					moved++;
			return String.valueOf(moved);
		}
		case "agencies/appAgencies": {
			String town = q.getOrDefault("location", "").trim().toLowerCase();
			StringBuilder sb = new StringBuilder();
			int count = 0;
			for (String[] a : agencies)
				if (!town.isEmpty() && a[1].toLowerCase().contains(town)) {
					sb.append("<item>").append(el("title", a[2])).append(el("value", a[3] + ", " + a[1] + ", " + a[4])).append("</item>");
					count++;
				}
			return "<results count=\"" + count + "\"><items>" + sb + "</items></results>";
		}
		default:
			return null;
		}
	}

	/** The matching locations as items; an empty name matches none. */
	private String locationItems(String name) {
		String n = name.trim().toLowerCase();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> l : locations.entrySet())
			if (!n.isEmpty() && (l.getValue().toLowerCase().contains(n) || l.getKey().equalsIgnoreCase(n)))
				sb.append("<item>").append(el("title", l.getValue())).append(el("location", l.getKey())).append("</item>");
		return sb.toString();
	}

	/**
	 * The sailings from fromLoc to toLoc leaving on or after date, soonest first: all of them when
	 * result is 0, else the details of that one (numbered from 1).
	 */
	private String scheduleResults(Map<String, String> q, int result) {
		LocalDate date;
		try {
			date = LocalDate.parse(q.getOrDefault("date", ""));
		} catch (RuntimeException e) {
			date = LocalDate.now();
		}
		List<String[]> found = new ArrayList<>();
		for (String[] vo : voyages) {
			String[] calls = vo[3].split(",");
			for (int i = 0; i < calls.length; i++)
				for (int j = i + 1; j < calls.length; j++)
					if (calls[i].startsWith(q.get("fromLoc") + ":") && calls[j].startsWith(q.get("toLoc") + ":")
							&& !day(calls[i].split(":")[1]).isBefore(date))
						found.add(new String[] { vo[1], vo[2], vo[3], String.valueOf(i), String.valueOf(j), day(calls[i].split(":")[1]).toString() });
		}
		// ISO dates sort as text
		found.sort((a, b) -> a[5].compareTo(b[5]));
		StringBuilder sb = new StringBuilder("<results count=\"" + found.size() + "\"><items>");
		for (int r = 0; r < found.size(); r++) {
			if (result != 0 && r != result - 1)
				continue;
			String[] s = found.get(r), calls = s[2].split(",");
			String[] dep = calls[parseInt(s[3])].split(":"), arr = calls[parseInt(s[4])].split(":");
			String departure = locations.get(dep[0]) + " " + day(dep[1]), arrival = locations.get(arr[0]) + " " + day(arr[1]);
			if (result == 0) {
				sb.append("<item>").append(line("Departure", departure)).append(line("Arrival", arrival))
						.append(line("Vessel", vessels.get(s[0]) + " " + s[1])).append("</item>");
				continue;
			}
			sb.append("<item>").append(line("Vessel", vessels.get(s[0]))).append(line("Voyage", s[1])).append(line("Departure", departure))
					.append(line("Arrival", arrival)).append(line("Transit time", (parseInt(arr[1]) - parseInt(dep[1])) + " days")).append("</item>");
			for (int c = parseInt(s[3]); c <= parseInt(s[4]); c++)
				sb.append("<item>").append(line("Port", locations.get(calls[c].split(":")[0])))
						.append(line("Date", day(calls[c].split(":")[1]).toString())).append("</item>");
		}
		return sb.append("</items></results>").toString();
	}

	/** The container's latest move that has happened: day, port, event. */
	private String[] lastMove(String[] container) {
		String[] last = null;
		for (String move : container[5].split(","))
			if (parseInt(move.split(":")[0]) <= 0)
				last = move.split(":", 3);
		return last;
	}

	/** Whether the container moved in the last three days. */
	private boolean movedRecently(String number) {
		for (String[] c : containers)
			if (c[1].equals(number))
				return parseInt(lastMove(c)[0]) >= -3;
		return false;
	}

	private String name(String code, String given) {
		return locations.getOrDefault(code, given == null ? "" : given);
	}

	private static LocalDate day(String offset) {
		return LocalDate.now().plusDays(parseInt(offset));
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String line(String title, String value) {
		return "<line>" + el("title", title) + el("value", value) + "</line>";
	}

	private static String el(String tag, String text) {
		return "<" + tag + ">" + esc(text) + "</" + tag + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

// Stand-in for the app's backend on tracker.example (HTTPS on 443, coil service on 8687; plain
// HTTP on 80 for the server clock alone, which carries no user data) and for
// Google's directions (XML) and place search (JSON) services on maps.googleapis.com. JDK only;
// state kept in memory; every answer is computed from the data file (default
// stubs/server/data.json) and the request. TLS key and certificate (for those host names):
// stubs/server/tracker.p12 (property server.keystore), which clients take as their trust store.
// Run alone: java stubs/server/TrackerServer.java [data.json]   (binds 127.0.0.1:80, :443, :8687)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackerServer {

    static final DateTimeFormatter REPORT = DateTimeFormatter.ofPattern("yy-MM-dd HH:mm:ss");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    record Point(LocalDateTime t, double lat, double lon, double speed, double cum, String dir,
                 Map<String, Object> status, String loc, String geo, double tempA, double tempB) {}

    static HttpServer clock;
    static HttpsServer web, coil;
    static boolean started;
    static Map<String, Object> data;
    static final Map<String, List<Point>> tracks = new HashMap<>();
    // what the app stored, readable by tests
    public static final List<Map<String, Object>> locations = new ArrayList<>(), complaints = new ArrayList<>(),
            panics = new ArrayList<>(), coilEntries = new ArrayList<>();
    // user name -> device token -> alerts switched on
    public static final Map<String, Map<String, Set<String>>> tokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        String path = args.length > 0 ? args[0] : defaultData();
        if (!start(path)) {
            System.err.println("Ports 80/443/8687 on 127.0.0.1 are taken; is another TrackerServer running?");
            System.exit(1);
        }
        System.out.println("TrackerServer on 127.0.0.1:80, :443 and 127.0.0.1:8687, data " + path);
    }

    /** Data file: system property server.data, else stubs/server/data.json or ./data.json. */
    static String defaultData() {
        String p = System.getProperty("server.data");
        if (p != null) return p;
        return Files.exists(Path.of("stubs/server/data.json")) || !Files.exists(Path.of("data.json"))
                ? "stubs/server/data.json" : "data.json";
    }

    public static synchronized boolean start() throws IOException {
        return start(defaultData());
    }

    /** Starts once per JVM; returns false when the ports are already held (e.g. by another instance). */
    public static synchronized boolean start(String dataPath) throws IOException {
        if (started) return web != null;
        started = true;
        load(Files.readString(Path.of(dataPath)));
        try {
            clock = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            web = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            coil = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8687), 0);
        } catch (BindException e) {
            if (clock != null) clock.stop(0);
            if (web != null) web.stop(0);
            web = null;
            return false;
        }
        HttpsConfigurator tls = new HttpsConfigurator(tls());
        web.setHttpsConfigurator(tls);
        coil.setHttpsConfigurator(tls);
        clock.createContext("/loco/servertime.php", ex -> serve(ex, false));
        web.createContext("/", ex -> serve(ex, false));
        coil.createContext("/", ex -> serve(ex, true));
        clock.start();
        web.start();
        coil.start();
        return true;
    }

    static SSLContext tls() throws IOException {
        char[] password = "trackerstub".toCharArray();
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(Path.of(System.getProperty("server.keystore",
                    "stubs/server/tracker.p12")).toFile(), password), password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stop() {
        if (web != null) { clock.stop(0); web.stop(0); coil.stop(0); }
        clock = null;
        web = coil = null;
        started = false;
    }

    // ---------------------------------------------------------------- data and tracks

    @SuppressWarnings("unchecked")
    static void load(String json) {
        data = (Map<String, Object>) new Json(json).value();
        tracks.clear(); locations.clear(); complaints.clear(); panics.clear(); coilEntries.clear(); tokens.clear();
        for (Map<String, Object> l : list("locations")) locations.add(new LinkedHashMap<>(l));
        for (Map<String, Object> v : list("vehicles")) tracks.put(s(v, "unitnumber"), build(v));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.getOrDefault(key, new ArrayList<>());
    }

    static String s(Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o == null ? null : o instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : o.toString();
    }

    static double d(Object o) {
        return o instanceof Number n ? n.doubleValue() : Double.parseDouble(o.toString());
    }

    static String f(String fmt, Object... a) {
        return String.format(Locale.ROOT, fmt, a);
    }

    /** Track points every "every" minutes on "trackDay", moving straight between the vehicle's waypoints. */
    @SuppressWarnings("unchecked")
    static List<Point> build(Map<String, Object> v) {
        LocalDate day = LocalDate.parse(data.get("trackDay").toString(), DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        int every = (int) d(data.get("every"));
        List<List<Object>> wp = (List<List<Object>>) v.get("track");
        List<Point> pts = new ArrayList<>();
        double cum = 0;
        String geo = "null";
        Point prev = null;
        int end = LocalTime.parse(wp.get(wp.size() - 1).get(0).toString()).toSecondOfDay() / 60;
        for (int m = LocalTime.parse(wp.get(0).get(0).toString()).toSecondOfDay() / 60; m <= end; m += every) {
            double lat = 0, lon = 0;
            for (int i = 0; i < wp.size(); i++) {
                int mi = LocalTime.parse(wp.get(i).get(0).toString()).toSecondOfDay() / 60;
                if (mi >= m) {
                    List<Object> a = wp.get(Math.max(i - 1, 0)), b = wp.get(i);
                    int ma = LocalTime.parse(a.get(0).toString()).toSecondOfDay() / 60;
                    double r = mi == ma ? 1 : (m - ma) / (double) (mi - ma);
                    lat = d(a.get(1)) + r * (d(b.get(1)) - d(a.get(1)));
                    lon = d(a.get(2)) + r * (d(b.get(2)) - d(a.get(2)));
                    break;
                }
            }
            double step = prev == null ? 0 : km(prev.lat, prev.lon, lat, lon);
            cum += step;
            double speed = Math.round(step / (every / 60.0) * 10) / 10.0;
            String dir = step > 0 ? f("%.0f", bearing(prev.lat, prev.lon, lat, lon)) : "";
            for (Map<String, Object> g : list("geofences"))
                if (s(g, "companyid").equals(s(v, "companyid")) && inside(g, lat, lon)) geo = s(g, "name");
            double wave = Math.sin(m / 240.0 * 2 * Math.PI);
            prev = new Point(day.atStartOfDay().plusMinutes(m), lat, lon, speed, cum, dir, statusOf(speed),
                    place(lat, lon), geo, d(v.get("tempA")) + 1.5 * wave, d(v.get("tempB")) + wave);
            pts.add(prev);
        }
        return pts;
    }

    static Map<String, Object> statusOf(double speed) {
        Map<String, Object> best = null;
        for (Map<String, Object> st : list("statuses"))
            if (speed >= d(st.get("minSpeed")) && (best == null || d(st.get("minSpeed")) > d(best.get("minSpeed"))))
                best = st;
        return best;
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.sqrt(a));
    }

    static double bearing(double la1, double lo1, double la2, double lo2) {
        double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2), dl = Math.toRadians(lo2 - lo1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        return (b + 360) % 360;
    }

    static boolean inside(Map<String, Object> g, double lat, double lon) {
        return km(d(g.get("lat")), d(g.get("lon")), lat, lon) * 1000 <= d(g.get("radius"));
    }

    /** Location text: the nearest named place, with the distance when not at it. */
    static String place(double lat, double lon) {
        String name = "";
        double best = Double.MAX_VALUE;
        for (Map<String, Object> p : list("places")) {
            double k = km(d(p.get("lat")), d(p.get("lon")), lat, lon);
            if (k < best) { best = k; name = s(p, "name"); }
        }
        return best < 0.5 ? name : f("%.1f km from %s", best, name);
    }

    static Map<String, Object> user(String name) {
        for (Map<String, Object> u : list("users")) if (s(u, "username").equals(name)) return u;
        return null;
    }

    static List<Map<String, Object>> fleet(Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : list("vehicles")) if (s(v, "companyid").equals(s(u, "companyid"))) out.add(v);
        return out;
    }

    /** A vehicle of the user's company, by unit number or unit name. */
    static Map<String, Object> unit(Map<String, Object> u, String id) {
        for (Map<String, Object> v : fleet(u))
            if (s(v, "unitnumber").equals(id) || s(v, "unitname").equalsIgnoreCase(String.valueOf(id))) return v;
        return null;
    }

    static List<Point> window(Map<String, Object> v, LocalDateTime from, LocalDateTime to) {
        List<Point> out = new ArrayList<>();
        for (Point p : tracks.get(s(v, "unitnumber"))) if (!p.t.isBefore(from) && !p.t.isAfter(to)) out.add(p);
        return out;
    }

    /** Accepts dd-MM-yyyy or yyyy-MM-dd, with HH:mm[:ss] in the date or given apart (start_time/end_time). */
    static LocalDateTime when(String date, String time, boolean end) {
        if (date == null || date.isBlank()) return null;
        String t = date.trim();
        if (!t.contains(" ") && time != null && !time.isBlank()) t += " " + time.trim();
        for (String p : new String[]{"dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"})
            try { return LocalDateTime.parse(t, DateTimeFormatter.ofPattern(p)); } catch (RuntimeException e) { }
        for (String p : new String[]{"dd-MM-yyyy", "yyyy-MM-dd"})
            try {
                LocalDate x = LocalDate.parse(t, DateTimeFormatter.ofPattern(p));
                return end ? x.atTime(23, 59, 59) : x.atStartOfDay();
            } catch (RuntimeException e) { }
        return null;
    }

    static String hms(long secs) {
        return f("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> no(String msg) {
        return obj("status", "no", "msg", msg);
    }

    // ---------------------------------------------------------------- HTTP

    static void serve(HttpExchange ex, boolean coilPort) throws IOException {
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()))
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = ex.getRequestURI().getRawPath();
        Object out;
        int code = 200;
        try {
            synchronized (TrackerServer.class) {
                out = coilPort ? coil(path) : route(path, p);
            }
            if (out == null) { code = 404; out = "Not found"; }
        } catch (RuntimeException e) {
            code = 500;
            out = "Server error: " + e;
        }
        String body = out instanceof String str ? str : Json.write(out);
        String type = out instanceof Map ? "application/json" : body.startsWith("<?xml") ? "text/xml" : "text/plain";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            m.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
        return m;
    }

    static String dec(String x) {
        return URLDecoder.decode(x, StandardCharsets.UTF_8);
    }

    static Object route(String path, Map<String, String> p) {
        switch (path) {
            case "/tracking/api/login": return login(p);
            case "/loco/servertime.php": return String.valueOf(System.currentTimeMillis() / 1000);
            case "/alerts/customReg.php": return register(p);
            case "/alerts/RegIdDeleteFromServer.php": return unregister(p);
            case "/alerts/update_notification_reg.php": return alert(p, true);
            case "/alerts/update_notification_switch_off.php": return alert(p, false);
            case "/alerts/json_code_created_location.php": return createdLocations(p);
            case "/alerts/panic_insert_php.php": return panic(p);
            case "/maps/api/directions/xml": return directions(p);
            case "/maps/api/place/findplacefromtext/json": return findPlace(p.get("input"));
        }
        if (!path.startsWith("/tracking/api/")) return null;
        String name = path.substring("/tracking/api/".length());
        Map<String, Object> u = user(p.get("username"));
        if (u == null) return List.of("dashboard", "fleetList", "units", "replayData", "geofenceList", "geofenceData",
                "consolidatedData", "createLocation", "complain").contains(name) ? no("Invalid user") : null;
        switch (name) {
            case "dashboard": return dashboard(u);
            case "fleetList": return fleetList(u, p.get("unitno"));
            case "units": return units(u, p.get("q"));
            case "replayData": return replay(u, p);
            case "geofenceList": return geofenceList(u);
            case "geofenceData": return geofenceData(u, p);
            case "consolidatedData": return consolidated(u, p);
            case "createLocation": return createLocation(u, p);
            case "complain": return complain(u, p);
        }
        return null;
    }

    // ---------------------------------------------------------------- endpoints

    static Object login(Map<String, String> p) {
        Map<String, Object> u = user(p.get("username"));
        if (u == null || !s(u, "password").equals(p.get("password"))) return no("Invalid user name or password");
        return obj("status", "yes", "msg", "Login successful", "details", List.of(obj("username", s(u, "username"),
                "userId", s(u, "userId"), "companyid", s(u, "companyid"), "upanic", s(u, "upanic"),
                "temp", s(u, "temp"), "timer", s(u, "timer"))));
    }

    static String register(Map<String, String> p) {
        Map<String, Object> u = user(p.get("user"));
        if (u == null || !s(u, "password").equals(p.get("password"))) return "Invalid user name or password";
        String token = p.get("fcm_token");
        if (token == null || token.isEmpty()) return "Token missing";
        tokens.computeIfAbsent(s(u, "username"), k -> new HashMap<>()).computeIfAbsent(token, k -> new TreeSet<>());
        return "Device registered for " + s(u, "username");
    }

    static String unregister(Map<String, String> p) {
        Map<String, Set<String>> mine = tokens.get(p.get("user_name"));
        if (mine == null || mine.remove(p.get("fcm_token")) == null) return "Device not registered";
        return "Device removed for " + p.get("user_name");
    }

    static String alert(Map<String, String> p, boolean on) {
        if (user(p.get("user_name")) == null) return "Invalid user";
        String token = p.get("fcm_token"), r = String.valueOf(p.get("result")).toLowerCase(Locale.ROOT);
        if (token == null || token.isEmpty()) return "Token missing";
        String suffix = on ? "on" : "off";
        Map<String, String> names = Map.of("overspeed", "Overspeed", "panic", "Panic", "geofence", "Geofence", "idel", "Idle");
        String key = r.endsWith(suffix) ? r.substring(0, r.length() - suffix.length()) : "";
        if (!names.containsKey(key)) return "Unknown alert " + p.get("result");
        Set<String> set = tokens.computeIfAbsent(p.get("user_name"), k -> new HashMap<>())
                .computeIfAbsent(token, k -> new TreeSet<>());
        if (on) set.add(key); else set.remove(key);
        return names.get(key) + " alert " + suffix;
    }

    static Object dashboard(Map<String, Object> u) {
        List<Object> counts = new ArrayList<>();
        List<Map<String, Object>> mine = fleet(u);
        for (Map<String, Object> st : list("statuses")) {
            int n = 0;
            for (Map<String, Object> v : mine) if (last(v).status == st) n++;
            counts.add(obj("statusid", s(st, "id"), "name", s(st, "name"), "count", String.valueOf(n),
                    "colorCode", s(st, "color")));
        }
        return obj("status", "yes", "status_count", counts, "total", String.valueOf(mine.size()));
    }

    static Point last(Map<String, Object> v) {
        List<Point> t = tracks.get(s(v, "unitnumber"));
        return t.get(t.size() - 1);
    }

    static Object fleetList(Map<String, Object> u, String unitno) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : fleet(u)) {
            if (unitno != null && !unitno.isEmpty() && !s(v, "unitnumber").equals(unitno)) continue;
            List<Point> t = tracks.get(s(v, "unitnumber"));
            Point p = last(v);
            String moved = "null";
            for (Point q : t) if (q.speed > 0) moved = String.valueOf(Duration.between(q.t, p.t).getSeconds());
            double dayKm = p.cum - t.stream().filter(q -> q.t.toLocalDate().equals(p.t.toLocalDate())).findFirst().get().cum;
            out.add(obj("unitname", s(v, "unitname"), "unitnumber", s(v, "unitnumber"),
                    "status", s(p.status, "name"), "statusid", s(p.status, "id"), "statusColor", s(p.status, "color"),
                    "locationname", p.loc, "latitude", f("%.6f", p.lat), "longitude", f("%.6f", p.lon),
                    "direction", p.dir, "timehours", moved, "indent", p.geo,
                    "distance", dayKm > 0 ? f("%.1f", dayKm) : "null", "speed", f("%.0f", p.speed),
                    "currentodo", f("%.1f", d(v.get("odo")) + p.cum),
                    "reporttime1", p.t.format(REPORT), "lastreporttime", p.t.format(REPORT),
                    "lastchecktime", p.t.format(REPORT), "tempA", f("%.1f", p.tempA), "tempB", f("%.1f", p.tempB),
                    "drivername", s(v, "drivername"), "drivernumber", s(v, "drivernumber"),
                    "routenumber", s(v, "routenumber"), "fuel", fuel(v, p.cum)));
        }
        return out.isEmpty() ? no("No vehicles found") : obj("status", "yes", "details", out);
    }

    static String fuel(Map<String, Object> v, double km) {
        return f("%.1f", Math.max(0, d(v.get("fuel")) - km / d(v.get("kmpl"))));
    }

    static Object units(Map<String, Object> u, String q) {
        List<Object> out = new ArrayList<>();
        String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        for (Map<String, Object> v : fleet(u))
            if (s(v, "unitname").toLowerCase(Locale.ROOT).contains(needle))
                out.add(obj("name", s(v, "unitname"), "id", s(v, "unitnumber")));
        return out.isEmpty() ? no("No records found") : obj("status", "yes", "data", out);
    }

    static Object replay(Map<String, Object> u, Map<String, String> p) {
        Map<String, Object> v = unit(u, p.get("unitno"));
        LocalDateTime from = when(p.get("start_date"), null, false), to = when(p.get("end_date"), null, true);
        if (v == null) return obj("status", "no", "msg", "No vehicles found", "data", List.of());
        if (from == null || to == null) return obj("status", "no", "msg", "Invalid date", "data", List.of());
        List<Object> out = new ArrayList<>();
        List<Point> pts = window(v, from, to);
        for (Point q : pts) {
            String st = s(q.status, "name");
            out.add(obj("reportTime1", q.t.format(REPORT), "speed", f("%.0f", q.speed),
                    "distance", f("%.2f", q.cum - pts.get(0).cum), "fuel", fuel(v, q.cum), "STATUS", st, "replayStatus", st,
                    "location", q.loc, "latitude", f("%.6f", q.lat), "longitude", f("%.6f", q.lon), "direction", q.dir,
                    "statusColor", s(q.status, "color"), "tempA", f("%.1f", q.tempA), "tempB", f("%.1f", q.tempB),
                    "indent", q.geo, "routenumber", s(v, "routenumber"), "drivername", s(v, "drivername"),
                    "drivernumber", s(v, "drivernumber")));
        }
        return out.isEmpty() ? obj("status", "no", "msg", "No data found for the selected period", "data", out)
                : obj("status", "yes", "msg", out.size() + " records", "data", out);
    }

    static Object geofenceList(Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : list("geofences"))
            if (s(g, "companyid").equals(s(u, "companyid"))) out.add(obj("id", s(g, "id"), "geofencename", s(g, "name")));
        return out.isEmpty() ? no("No geofences found") : obj("status", "yes", "details", out);
    }

    static Object geofenceData(Map<String, Object> u, Map<String, String> p) {
        Map<String, Object> v = unit(u, p.get("unit"));
        LocalDateTime from = when(p.get("start_date"), p.get("start_time"), false);
        LocalDateTime to = when(p.get("end_date"), p.get("end_time"), true);
        if (v == null) return no("No vehicles found");
        if (from == null || to == null) return no("Invalid date");
        List<Point> pts = window(v, from, to);
        List<Object> out = new ArrayList<>();
        for (String id : String.valueOf(p.get("geoid")).split(",")) {
            Map<String, Object> g = null;
            for (Map<String, Object> x : list("geofences"))
                if (s(x, "id").equals(id.trim()) && s(x, "companyid").equals(s(u, "companyid"))) g = x;
            if (g == null) continue;
            Point in = null, lastIn = null;           // a visit: first and last track point inside the circle
            for (Point q : pts) {
                if (inside(g, q.lat, q.lon)) {
                    if (in == null) in = q;
                    lastIn = q;
                } else if (in != null) {
                    out.add(visit(v, g, in, lastIn));
                    in = null;
                }
            }
            if (in != null) out.add(visit(v, g, in, lastIn));
        }
        return out.isEmpty() ? obj("status", "no", "msg", "No records found", "details", out)
                : obj("status", "yes", "details", out);
    }

    static Map<String, Object> visit(Map<String, Object> v, Map<String, Object> g, Point a, Point b) {
        return obj("tUnitName", s(v, "unitname"), "tGeoName", s(g, "name"),
                "tStartLat", f("%.6f", a.lat), "tStartLon", f("%.6f", a.lon),
                "tEndLat", f("%.6f", b.lat), "tEndLon", f("%.6f", b.lon), "tStartLoc", a.loc, "tEndLoc", b.loc,
                "tStartTime", a.t.format(SHOWN), "tEndTime", b.t.format(SHOWN),
                "timespent", hms(Duration.between(a.t, b.t).getSeconds()));
    }

    static Object consolidated(Map<String, Object> u, Map<String, String> p) {
        Map<String, Object> v = unit(u, p.get("unit"));
        LocalDateTime from = when(p.get("start_date"), null, false), to = when(p.get("end_date"), null, true);
        if (v == null) return no("No vehicles found");
        if (from == null || to == null) return no("Invalid date");
        Map<LocalDate, double[]> days = new TreeMap<>();   // day -> {km, seconds moving}
        Point prev = null;
        for (Point q : window(v, from, to)) {
            double[] acc = days.computeIfAbsent(q.t.toLocalDate(), k -> new double[2]);
            if (prev != null && prev.t.toLocalDate().equals(q.t.toLocalDate())) {
                acc[0] += km(prev.lat, prev.lon, q.lat, q.lon);
                if (q.speed > 0) acc[1] += Duration.between(prev.t, q.t).getSeconds();
            }
            prev = q;
        }
        List<Object> out = new ArrayList<>();
        days.forEach((day, acc) -> out.add(obj("unitname", s(v, "unitname"), "dist", f("%.2f", acc[0]),
                "workinghour", hms((long) acc[1]), "reportdate", day.format(DAY))));
        return out.isEmpty() ? obj("status", "no", "msg", "No records found", "details", out)
                : obj("status", "yes", "details", out);
    }

    static Object createLocation(Map<String, Object> u, Map<String, String> p) {
        for (String k : new String[]{"locName", "locDes", "locLatitude", "locLongitude"})
            if (p.get(k) == null || p.get(k).isBlank()) return no("Please fill all the fields");
        double lat, lon;
        try {
            lat = Double.parseDouble(p.get("locLatitude"));
            lon = Double.parseDouble(p.get("locLongitude"));
        } catch (NumberFormatException e) {
            return no("Invalid latitude or longitude");
        }
        locations.add(obj("companyid", s(u, "companyid"), "locationname", p.get("locName").trim(),
                "latitude", f("%.6f", lat), "longitude", f("%.6f", lon), "description", p.get("locDes").trim(),
                "radius", String.valueOf(p.getOrDefault("locRadius", "")),
                "refradius", String.valueOf(p.getOrDefault("locRefRadius", "")), "createdby", s(u, "username")));
        return obj("status", "yes", "msg", "Location " + p.get("locName").trim() + " created");
    }

    static Object createdLocations(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : locations)
            if (s(l, "companyid").equals(p.get("company_id")))
                out.add(obj("locationname", s(l, "locationname"), "latitude", s(l, "latitude"),
                        "longitude", s(l, "longitude"), "description", s(l, "description")));
        return obj("Locations", out);
    }

    static Object complain(Map<String, Object> u, Map<String, String> p) {
        for (String k : new String[]{"name", "emailid", "message"})
            if (p.get(k) == null || p.get(k).isBlank()) return no("Please fill all the fields");
        complaints.add(obj("username", s(u, "username"), "name", p.get("name"), "emailid", p.get("emailid"),
                "message", p.get("message"), "time", LocalDateTime.now().format(SHOWN)));
        return obj("status", "yes", "msg", "Complaint " + complaints.size() + " registered");
    }

    static String panic(Map<String, String> p) {
        for (Map<String, Object> v : list("vehicles"))
            if (s(v, "unitnumber").equals(p.get("unit"))) {
                panics.add(obj("unit", s(v, "unitnumber"), "time", LocalDateTime.now().format(SHOWN)));
                return "Panic alert raised for " + s(v, "unitname");
            }
        return "Vehicle not found";
    }

    static Object coil(String path) {
        String prefix = "/TrackingApp/Rest/coil/";
        if (!path.startsWith(prefix)) return null;
        String[] seg = path.substring(prefix.length()).split("/", -1);
        for (int i = 0; i < seg.length; i++) seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        Map<String, Object> u = null;
        String userId = seg.length == 1 ? seg[0] : seg.length >= 5 ? seg[4] : "";
        for (Map<String, Object> x : list("users")) if (s(x, "userId").equals(userId)) u = x;
        List<Map<String, Object>> yards = new ArrayList<>();
        if (u != null) for (Map<String, Object> y : list("yards")) if (s(y, "companyid").equals(s(u, "companyid"))) yards.add(y);
        if (seg.length == 1) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> y : yards) out.add(obj("yardname", s(y, "yardname"), "yardno", s(y, "yardno")));
            return obj("yardinfo", out);
        }
        boolean load = false, unload = false;
        for (Map<String, Object> y : yards) {
            load |= s(y, "yardno").equals(seg[1]);
            unload |= s(y, "yardno").equals(seg[2]);
        }
        boolean ok = u != null && s(u, "companyid").equals(seg[3]) && unit(u, seg[0]) != null
                && load && unload && !seg[1].equals(seg[2]);
        if (ok) coilEntries.add(obj("unit", seg[0], "loading", seg[1], "unloading", seg[2], "companyid", seg[3],
                "userid", seg[4], "coils", List.of(Arrays.copyOfRange(seg, 5, seg.length))));
        return obj("status", List.of(obj("status", ok ? "success" : "failed")));
    }

    /** Google-directions-shaped XML: one straight step from origin to destination. */
    static String directions(Map<String, String> p) {
        // Any key parameter is ignored; Google's directions service answers REQUEST_DENIED when
        // the request has no valid key.
        double[] a = latLng(p.get("origin")), b = latLng(p.get("destination"));
        if (a == null || b == null)
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
        String mode = p.getOrDefault("mode", "driving").toLowerCase(Locale.ROOT);
        // Time is straight-line distance over a fixed speed per mode, with 40 km/h for driving or
        // any other mode, so 10 km driving gives 900 s; Google's service times the road route
        // instead.
        double kmh = Map.of("walking", 5.0, "bicycling", 15.0, "transit", 25.0).getOrDefault(mode, 40.0);
        double dist = km(a[0], a[1], b[0], b[1]);
        long secs = Math.round(dist / kmh * 3600), metres = Math.round(dist * 1000);
        String ends = loc("start_location", a) + loc("end_location", b);
        // Minutes are rounded up and always written as "N mins", so 3700 s reads "62 mins";
        // Google's text uses "1 min" and hours with minutes, as in "1 hour 2 mins".
        String dur = "<duration><value>" + secs + "</value><text>" + (secs + 59) / 60 + " mins</text></duration>";
        String len = "<distance><value>" + metres + "</value><text>" + f("%.1f km", dist) + "</text></distance>";
        StringBuilder poly = new StringBuilder();
        long[] prev = {0, 0};
        for (double[] pt : new double[][]{a, b})
            for (int i = 0; i < 2; i++) {
                long e = Math.round(pt[i] * 1e5), x = e - prev[i];
                prev[i] = e;
                x = x < 0 ? ~(x << 1) : x << 1;
                for (; x >= 0x20; x >>= 5) poly.append((char) ((0x20 | (x & 0x1f)) + 63));
                poly.append((char) (x + 63));
            }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route>"
                + "<summary>" + place(b[0], b[1]) + "</summary><leg><step><travel_mode>" + mode.toUpperCase(Locale.ROOT)
                + "</travel_mode>" + ends + "<polyline><points>" + poly + "</points></polyline>" + dur
                + "<html_instructions>Head to " + place(b[0], b[1]) + "</html_instructions>" + len + "</step>"
                + dur + len + ends + "<start_address>" + place(a[0], a[1]) + "</start_address><end_address>"
                + place(b[0], b[1]) + "</end_address></leg><overview_polyline><points>" + poly
                + "</points></overview_polyline></route></DirectionsResponse>";
    }

    /** Places-shaped search: the data file's places whose name contains the input, ignoring case. */
    static Object findPlace(String input) {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> places = list("places");
        // Candidates come from a case-insensitive substring match on the data file's place names,
        // and the key, inputtype and fields parameters are ignored; Google's service requires key
        // and inputtype and returns only the fields the request names.
        String q = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < places.size() && !q.isEmpty(); i++) {
            Map<String, Object> pl = places.get(i);
            if (s(pl, "name").toLowerCase(Locale.ROOT).contains(q))
                out.add(obj("place_id", "place-" + (i + 1), "name", s(pl, "name"),
                        "geometry", obj("location", obj("lat", d(pl.get("lat")), "lng", d(pl.get("lon"))))));
        }
        return obj("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "candidates", out);
    }

    static double[] latLng(String x) {
        try {
            String[] parts = x.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String loc(String tag, double[] a) {
        return "<" + tag + "><lat>" + f("%.7f", a[0]) + "</lat><lng>" + f("%.7f", a[1]) + "</lng></" + tag + ">";
    }

    // ---------------------------------------------------------------- JSON (the JDK has none)

    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean isMap = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == (isMap ? '}' : ']')) { i++; return isMap ? m : l; }
                while (true) {
                    if (isMap) {
                        String k = (String) value();
                        ws();
                        i++;                                  // ':'
                        m.put(k, value());
                    } else l.add(value());
                    ws();
                    if (s.charAt(i++) != ',') return isMap ? m : l;
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; ) {
                    if (c != '\\') { b.append(c); continue; }
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n' -> b.append('\n');
                        case 't' -> b.append('\t');
                        case 'r' -> b.append('\r');
                        case 'b' -> b.append('\b');
                        case 'f' -> b.append('\f');
                        case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                        default -> b.append(c);
                    }
                }
                return b.toString();
            }
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            return Double.parseDouble(s.substring(st, i));
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        static String write(Object o) {
            if (o == null) return "null";
            if (o instanceof Map<?, ?> m) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                m.forEach((k, v) -> j.add(write(k.toString()) + ":" + write(v)));
                return j.toString();
            }
            if (o instanceof List<?> l) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                for (Object x : l) j.add(write(x));
                return j.toString();
            }
            if (o instanceof Number || o instanceof Boolean) return o.toString();
            StringBuilder b = new StringBuilder("\"");
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(f("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}

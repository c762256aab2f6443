/*
 * Stand-in for the app's own server (the Retrofit services MainApi, BusApi and CityApi, and the
 * profile uploads of UserInfoActivity), which can't be had here. A small HTTP server on 127.0.0.1
 * with real behaviour over its own in-memory store (Store) and the bus lines of the AMap
 * stand-in's data file (BusLines). It speaks the app's protocol:
 *  - the old endpoints sampleco/... take a plain form (act=...) and answer {result, detail, ...};
 *  - the new ones are POSTs to the root with one field d: the hex AES of "route?params" made by
 *    RequestParamInterceptor (NEED_ENCRYPT, with a sign) or by the caller itself, decrypted with
 *    the app's key (PrefKeys, AesCrypto); they answer {status, detail, md5, cache, reuse, data};
 *  - the common parameters token, uid, mobile, latitude, longitude (WGS-84) come with every POST.
 * Sending an SMS is the sign-in service's job: the server prints the code it made.
 *
 * Start: AppServer.start(port) / stop() from a test or the start command, or
 * main with the port as its argument (the port of the server_url setting, res/values/config.xml).
 */
package stubs.server;

import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.location.CoordinateConverter;
import com.belmelix.common.utils.AesCrypto;
import com.belmelix.common.utils.StringUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request enters handle on the single context "/": a GET is answered with update info, an
 * avatar, an APK or 404, while a POST is routed by body type and path. Root POSTs go through
 * encrypted, which decrypts d into a route and answers open routes directly; the remaining routes
 * first need a user from Store for uid and token. Every answer is a map that Gson turns into JSON,
 * and a RuntimeException becomes a 500 carrying the exception text. The static helpers reach the
 * one running instance that start sets, and throw IllegalStateException before start. Bus times
 * come from busClock, which is the wall clock plus the offset that setBusClock stores.
 */
public class AppServer {

    static final Gson GSON = new Gson();
    static final Charset UTF8 = Charset.forName("UTF-8");
    /** Lines with a station this near to the user count as nearby. */
    static final double NEAR_M = 1500;

    private static AppServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final int port;
    final Store store = new Store();
    final BusLines lines = new BusLines();
    private volatile long busClockOffset;

    private AppServer(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port with an empty store; a server already on that port is kept. */
    public static synchronized void start(int port) throws IOException {
        if (running != null && running.port == port) {
            return;
        }
        stop();
        running = new AppServer(port);
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The last verification code sent to a phone number (the one the server printed), or null. */
    public static String lastCode(String mobile) {
        return server().store.lastCode(mobile);
    }

    /** What sampleco/update answers from now on. */
    public static void setVersion(int newVersion, int minVersion, String versionName, String tips) {
        server().store.setVersion(newVersion, minVersion, versionName, tips);
    }

    /** How many times the update package has been served. */
    public static int downloadsServed() {
        return server().store.downloadsServed;
    }

    /**
     * From now on the buses run as if it were hh:mm Beijing time today (the clock moves on from
     * there), so that a run sees them at any hour of the day.
     */
    public static void setBusClock(int hour, int minute) {
        Calendar calendar = Calendar.getInstance(BusLines.ZONE);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        server().busClockOffset = calendar.getTimeInMillis() - System.currentTimeMillis();
    }

    /** The time by which the buses run. */
    private long busClock() {
        return System.currentTimeMillis() + busClockOffset;
    }

    private static synchronized AppServer server() {
        if (running == null) {
            throw new IllegalStateException("the stub server is not running");
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: AppServer <port>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("[stub server] listening on http://127.0.0.1:" + port + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            byte[] body = readAll(exchange.getRequestBody());
            if ("GET".equals(exchange.getRequestMethod())) {
                if (path.equals("/sampleco/update")) {
                    send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(store.version(base)).getBytes(UTF8));
                    return;
                }
                if (path.startsWith("/sampleco/avatar/")) {
                    String[] parts = path.substring("/sampleco/avatar/".length()).split("/");
                    byte[] image = parts.length == 2 ? store.avatar(parts[0], parts[1]) : null;
                    if (image != null) {
                        send(exchange, 200, "image/png", image);
                        return;
                    }
                }
                byte[] apk = store.apk(path);
                if (apk != null) {
                    send(exchange, 200, "application/vnd.android.package-archive", apk);
                    return;
                }
                send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
                return;
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Object answer;
            if (type != null && type.startsWith("multipart/form-data")) {
                answer = upload(type, body, base);
            } else {
                Map<String, String> form = parseForm(new String(body, UTF8));
                switch (path) {
                    case "/":
                        answer = encrypted(form);
                        break;
                    case "/sampleco/sms/":
                        answer = sms(form);
                        break;
                    case "/sampleco/bus/":
                        answer = bus(form);
                        break;
                    case "/sampleco/bus/map/getgps_all.php":
                        answer = busPositions(form);
                        break;
                    default:
                        send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
                        return;
                }
            }
            send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(UTF8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- protocol

    /** POST / with d: the route and its parameters are inside the ciphertext. */
    private Object encrypted(Map<String, String> form) {
        Map<String, String> p = new LinkedHashMap<>(form);
        String route = decrypt(p.remove("d"), p);
        if (route == null) {
            return Store.fail("请求数据无法解密");
        }
        switch (route) {
            case "act":
                return act(p);
            case "bus/line":
                return cityLines(p.get("city"), p.get("md5"));
            case "bus/city":
                return openCities(p.get("md5"));
            case "bus/suggest":
                return suggest(p);
            case "head/line":
            case "head/lines":
                return store.headlines(p.get("md5"));
            case "head/rule":
                return store.rules(p.get("md5"));
            default:
                break;
        }
        Store.User user = store.user(p.get("uid"), p.get("token"));
        if (user == null) {
            return Store.fail("登录已失效，请重新登录");
        }
        switch (route) {
            case "user/info":
                return store.info(user);
            case "user/home":
                return store.homeWork(user, p.get("h"), p.get("hn"), p.get("w"), p.get("wn"), p.get("del"));
            case "bus/favorite":
                return store.favorite(user, p);
            case "bus/favoriteList":
                return store.favorites(user);
            case "head/add":
                return store.publish(user, p.get("rule"), p.get("content"));
            case "bonus/amount":
                return store.amount(user);
            case "bonus/detail":
                return store.detail(user);
            case "bonus/vie":
                return store.vie(user);
            case "bonus/pickup":
                return store.pickup(user);
            case "bonus/share":
                return store.share(user);
            default:
                return Store.fail("未知的接口 " + route);
        }
    }

    /**
     * Decrypts d and adds its parameters to p (they win over the clear ones). Returns the route
     * ("user/home" from "user%2Fhome%3F..." or "user/home?..."), "act" for "act=...", or null when
     * d is missing, does not decrypt or its sign does not match.
     */
    private static String decrypt(String d, Map<String, String> p) {
        if (d == null) {
            return null;
        }
        // The same call as the interceptor's, key and iv included (ECB ignores the iv).
        String plain = AesCrypto.decryptFromHex(d, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
        if (plain == null) {
            return null;
        }
        int sign = plain.lastIndexOf("&sign=");
        if (sign >= 0) {
            String data = plain.substring(0, sign);
            if (!StringUtils.md5(data).equals(plain.substring(sign + "&sign=".length()))) {
                return null;
            }
            plain = data;
        }
        if (plain.startsWith("act=")) {
            p.putAll(parseForm(plain));
            return "act";
        }
        int q = plain.indexOf('?');
        int e = plain.toUpperCase().indexOf("%3F");
        boolean encoded = e >= 0 && (q < 0 || e < q);
        int end = encoded ? e : q;
        if (end < 0) {
            return null;
        }
        p.putAll(parseForm(plain.substring(end + (encoded ? 3 : 1))));
        return decode(plain.substring(0, end));
    }

    /** "a=1&b=%E5%AE%B6" → {a=1, b=家}; a later key replaces an earlier one (the common uid wins). */
    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String piece : StringUtils.split(text, '&')) {
            int eq = piece.indexOf('=');
            if (eq < 0) {
                map.put(decode(piece), "");
            } else {
                map.put(decode(piece.substring(0, eq)), decode(piece.substring(eq + 1)));
            }
        }
        return map;
    }

    /** Percent-decoding; values the app appended unencoded (such as a nick) are kept as they are. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** UserInfoActivity's multipart POST to the root: d is "user/modify?uid&token[&nick|&sex]", files head[]. */
    private Object upload(String type, byte[] body, String base) {
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        parseMultipart(type, body, fields, files);
        Map<String, String> p = new LinkedHashMap<>(fields);
        String route = decrypt(p.remove("d"), p);
        if (!"user/modify".equals(route)) {
            return Store.fail("请求数据无法解密");
        }
        Store.User user = store.user(p.get("uid"), p.get("token"));
        if (user == null) {
            return Store.fail("登录已失效，请重新登录");
        }
        return store.modify(user, p.get("nick"), p.get("sex"), files, base);
    }

    /** Fields by name; file parts by file name. */
    static void parseMultipart(String type, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        byte[] boundary = ("--" + type.substring(b + "boundary=".length()).replace("\"", "")).getBytes(UTF8);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, UTF8);
            byte[] content = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.put(fileName, content);
            } else if (name != null) {
                fields.put(name, new String(content, UTF8));
            }
            at = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int s = i + marker.length();
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- sign-in

    /** act=getverifycode / verifycode; the phone number is the common parameter mobile. */
    private Object sms(Map<String, String> p) {
        String mobile = p.get("mobile");
        if ("getverifycode".equals(p.get("act"))) {
            return store.sendCode(mobile);
        } else if ("verifycode".equals(p.get("act"))) {
            return store.verifyCode(mobile, p.get("vcode"));
        }
        return Store.old("fail", "未知的操作");
    }

    // ---------------------------------------------------------------- bus lines

    /** The user's point in the data's coordinates (GCJ-02) from WGS-84 lat/lng, or null without a fix. */
    static double[] userPoint(String lat, String lng) {
        try {
            double a = Double.parseDouble(lat);
            double b = Double.parseDouble(lng);
            if ((a == -1 && b == -1) || Math.abs(a) > 90 || Math.abs(b) > 180) {
                return null;
            }
            CoordinateConverter.Coordinate c = CoordinateConverter.wgs84ToGcj02(a, b);
            return new double[]{c.getLat(), c.getLng()};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The lines with a station within NEAR_M of a point, nearest first, with that station. */
    private List<Object[]> nearby(double[] point) {
        List<Object[]> result = new ArrayList<>();
        if (point == null) {
            return result;
        }
        for (BusLines.Line line : lines.lines) {
            int station = line.nearest(point[0], point[1]);
            double distance = BusLines.distance(line.stations.get(station), point[0], point[1]);
            if (distance <= NEAR_M) {
                result.add(new Object[]{line, station, distance});
            }
        }
        Collections.sort(result, (x, y) -> Double.compare((Double) x[2], (Double) y[2]));
        return result;
    }

    /** "12分钟", "0" (arriving) or "-1" (no bus on its way: waiting for departure). */
    private String arriveText(BusLines.Line line, int station, long now) {
        BusLines.Bus bus = BusLines.nextTo(line, lines.buses(line, now), station);
        if (bus == null) {
            return "-1";
        }
        int minutes = BusLines.minutesTo(line, bus, station);
        return minutes == 0 ? "0" : minutes + "分钟";
    }

    /** POST sampleco/bus/: act getBusListByLocation, getOneBusInfoByBuslineid, getSuggetBusListbyNameNew. */
    private Object bus(Map<String, String> p) {
        String act = String.valueOf(p.get("act"));
        long now = busClock();
        if (act.equals("getBusListByLocation")) {
            List<Map<String, Object>> list = new ArrayList<>();
            String city = "";
            for (Object[] near : nearby(userPoint(p.get("latitude"), p.get("longitude")))) {
                BusLines.Line line = (BusLines.Line) near[0];
                int station = (Integer) near[1];
                city = line.city;
                Map<String, Object> item = lineItem(line);
                item.put("mystationname", line.stations.get(station).name);
                item.put("nextstationname", line.stations.get(Math.min(station + 1, line.stations.size() - 1)).name);
                item.put("arrivemin", arriveText(line, station, now));
                item.put("city", line.city);
                item.put("lat", line.stations.get(station).lat);
                item.put("lng", line.stations.get(station).lng);
                item.put("address", line.stations.get(station).name);
                item.put("type", 1);
                list.add(item);
            }
            Map<String, Object> map = Store.old("success", list.isEmpty() ? "附近没有公交线路" : "");
            map.put("city", city);
            map.put("buslist", list);
            return map;
        } else if (act.equals("getOneBusInfoByBuslineid")) {
            BusLines.Line line = lines.byId(String.valueOf(p.get("buslineid")));
            if (line == null) {
                return Store.old("fail", "没有该线路");
            }
            double[] point = userPoint(p.get("latitude"), p.get("longitude"));
            int station = point == null ? line.stations.size() - 1 : line.nearest(point[0], point[1]);
            Map<String, Object> info = lineItem(line);
            info.put("mystationname", line.stations.get(station).name);
            info.put("nextstationname", line.stations.get(Math.min(station + 1, line.stations.size() - 1)).name);
            info.put("arrivemin", arriveText(line, station, now));
            info.put("city", line.city);
            BusLines.Line pair = lines.pair(line);
            if (pair != null) {
                info.put("pair_linebuslineid", pair.id);
                info.put("pair_linename", pair.name);
                info.put("pair_linestarttime", BusLines.clock(pair.firstBusTime));
                info.put("pair_lineendtime", BusLines.clock(pair.lastBusTime));
            }
            List<Map<String, Object>> stations = new ArrayList<>();
            for (BusLines.Station s : line.stations) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", s.name);
                stations.add(item);
            }
            info.put("stations", stations);
            Map<String, Object> map = Store.old("success", "");
            map.put("city", line.city);
            map.put("buslist", info);
            return map;
        } else if (act.equals("getSuggetBusListbyNameNew")) {
            String name = String.valueOf(p.get("busname")).toUpperCase();
            List<Map<String, Object>> list = new ArrayList<>();
            for (BusLines.Line line : lines.inCity(p.get("city"))) {
                if (!name.isEmpty() && (line.shortName().toUpperCase().startsWith(name) || line.name.contains(name))) {
                    list.add(lineItem(line));
                }
            }
            Map<String, Object> map = Store.old("success", list.isEmpty() ? "没有找到该线路" : "");
            map.put("buslist", list);
            return map;
        }
        return Store.old("fail", "未知的操作");
    }

    /** The fields every line entry shares. */
    private static Map<String, Object> lineItem(BusLines.Line line) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("busline", line.shortName());
        item.put("buslineid", line.id);
        item.put("startstationname", line.first().name);
        item.put("endstationname", line.last().name);
        item.put("starttime", BusLines.clock(line.firstBusTime));
        item.put("endtime", BusLines.clock(line.lastBusTime));
        return item;
    }

    /** getgps_all.php: the buses on a line now, timed to the station nearest the user (the terminus without a fix). */
    private Object busPositions(Map<String, String> p) {
        long now = busClock();
        Map<String, Object> map;
        BusLines.Line line = lines.byId(String.valueOf(p.get("buslineid")));
        if (line == null) {
            map = Store.old("fail", "该线路暂无实时公交");
        } else {
            double[] point = userPoint(p.get("latitude"), p.get("longitude"));
            int station = point == null ? line.stations.size() - 1 : line.nearest(point[0], point[1]);
            List<Map<String, Object>> list = new ArrayList<>();
            for (BusLines.Bus bus : lines.buses(line, now)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("arrivetime", String.valueOf(BusLines.minutesTo(line, bus, station)));
                item.put("busline", line.shortName());
                item.put("distance", BusLines.kmTo(line, bus, station));
                item.put("latitude", String.valueOf(bus.lat));
                item.put("longitude", String.valueOf(bus.lng));
                item.put("nextstationname", line.stations.get(bus.next).name);
                item.put("plate", bus.plate);
                list.add(item);
            }
            map = Store.old("success", list.isEmpty() ? "等候发车" : "");
            map.put("mystationname", line.stations.get(station).name);
            map.put("buslist", list);
        }
        map.put("servertime", now / 1000.0);
        return map;
    }

    /** bus/suggest: the lines near the user, the user's favourites first. */
    private Object suggest(Map<String, String> p) {
        double[] point = userPoint(p.get("lat"), p.get("lng"));
        if (point == null) {
            point = userPoint(p.get("latitude"), p.get("longitude"));
        }
        Store.User user = store.user(p.get("uid"), p.get("token"));
        long now = busClock();
        List<Map<String, Object>> favorites = new ArrayList<>();
        List<Map<String, Object>> others = new ArrayList<>();
        Set<String> named = new HashSet<>();
        for (Object[] near : nearby(point)) {
            BusLines.Line line = (BusLines.Line) near[0];
            // one entry a line, in its nearer direction; the other one is its pair
            if (!named.add(line.shortName())) {
                continue;
            }
            int station = (Integer) near[1];
            Map<String, Object> item = lineItem(line);
            item.put("city", line.city);
            item.put("buslineinfo", line.name);
            item.put("mystationname", line.stations.get(station).name);
            item.put("distance", String.format("%.1f", (Double) near[2] / 1000));
            item.put("arrivemin", arriveText(line, station, now));
            BusLines.Line pair = lines.pair(line);
            if (pair != null) {
                item.put("pair_linebuslineid", pair.id);
                item.put("pair_linestarttime", BusLines.clock(pair.firstBusTime));
                item.put("pair_lineendtime", BusLines.clock(pair.lastBusTime));
            }
            (store.isFavorite(user, line.id) ? favorites : others).add(item);
        }
        favorites.addAll(others);
        Map<String, Object> map = Store.ok(favorites.isEmpty() ? "附近没有公交线路" : "");
        map.put("md5", StringUtils.md5(GSON.toJson(favorites)));
        map.put("cache", 0);
        map.put("reuse", 0);
        map.put("data", favorites);
        return map;
    }

    /** bus/line?: the line names of a city with the number of directions each has, md5-cached. */
    private Object cityLines(String city, String md5) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (BusLines.Line line : lines.inCity(city)) {
            Integer n = counts.get(line.shortName());
            counts.put(line.shortName(), n == null ? 1 : n + 1);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("busline", e.getKey());
            item.put("num", e.getValue());
            data.add(item);
        }
        return Store.cached(data, md5, "");
    }

    /** bus/city?: the cities that have lines, with how many. */
    private Object openCities(String md5) {
        Map<String, Integer> counts = new TreeMap<>();
        for (BusLines.Line line : lines.lines) {
            String city = line.city.replace("市", "");
            Integer n = counts.get(city);
            counts.put(city, n == null ? 1 : n + 1);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("city", e.getKey());
            item.put("num", String.valueOf(e.getValue()));
            data.add(item);
        }
        return Store.cached(data, md5, "");
    }

    /** d = "act=getallbusinfo&..." (a station's lines) or "act=getallbusinfobybusline&..." (one line's buses). */
    private Object act(Map<String, String> p) {
        long now = busClock();
        String act = String.valueOf(p.get("act"));
        if (act.equals("getallbusinfo")) {
            // buslines = "<full name>|<short name>|<start>|<lat>,<lng>|<end>|;..." (station point in GCJ-02)
            List<Map<String, Object>> list = new ArrayList<>();
            List<BusLines.Line> inCity = lines.inCity(p.get("city"));
            for (String entry : StringUtils.split(String.valueOf(p.get("buslines")), ';')) {
                String[] f = entry.split("\\|");
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("busid", f[0]);
                item.put("isinstall", 0);
                BusLines.Line line = null;
                for (BusLines.Line l : inCity) {
                    if (l.name.equals(f[0])) {
                        line = l;
                    }
                }
                String[] point = f.length > 3 ? f[3].split(",") : new String[0];
                if (line == null || point.length != 2) {
                    item.put("buslineid", "");
                    item.put("stationnum", -1);
                    item.put("errormsg", "暂无实时信息");
                } else {
                    int station = line.nearest(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
                    BusLines.Bus bus = BusLines.nextTo(line, lines.buses(line, now), station);
                    item.put("buslineid", line.id);
                    if (bus == null) {
                        item.put("stationnum", -1);
                        item.put("errormsg", "等候发车");
                    } else {
                        item.put("stationnum", Math.max(0, station - bus.next));
                        item.put("errormsg", "");
                    }
                }
                list.add(item);
            }
            Map<String, Object> map = Store.old("success", "");
            map.put("buslist", list);
            return map;
        } else if (act.equals("getallbusinfobybusline")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (BusLines.Line line : lines.inCity(p.get("city"))) {
                int station = line.indexOf(String.valueOf(p.get("mystationname")));
                if (!line.shortName().equals(p.get("bus")) || !line.last().name.equals(p.get("endstationname")) || station < 0) {
                    continue;
                }
                for (BusLines.Bus bus : lines.buses(line, now)) {
                    int minutes = BusLines.minutesTo(line, bus, station);
                    if (minutes < 0) {
                        continue;
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("arrivetime", minutes);
                    item.put("busline", line.shortName());
                    item.put("distance", BusLines.kmTo(line, bus, station));
                    item.put("latitude", bus.lat);
                    item.put("longitude", bus.lng);
                    item.put("nextstationname", line.stations.get(bus.next).name);
                    item.put("plate", bus.plate);
                    list.add(item);
                }
            }
            Map<String, Object> map = Store.old("success", list.isEmpty() ? "等候发车" : "");
            map.put("buslist", list);
            return map;
        }
        return Store.old("fail", "未知的操作");
    }
}

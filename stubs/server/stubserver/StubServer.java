// Stand-in for the app's backend, for local runs and tests: login codes and sessions, ads, stores, coupons, feedback and app update.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's calls (DataRepository, appupdate Requests) with the {Code, Message, Data} envelope.
 * Data files are read on every request, so edits apply at once. Codes meant for a phone are printed.
 */
public final class StubServer {
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final long SMS_TTL_MILLIS = 5 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(\"(?:[^\"\\\\]++|\\\\.)*+\"|-?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|true|false|null|[{}\\[\\],:])\\s*");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");

    private record Reply(int status, String type, byte[] body) { }
    private record SmsCode(String code, long expiresAt) { }

    private final Path dataDir;
    private final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    private final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();

    private StubServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts on 127.0.0.1 (port 0 = any free port), with data from -Dstub.data or ./stubs/server/data. */
    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Path dataDir = Path.of(System.getProperty("stub.data", "stubs/server/data")).toAbsolutePath();
        if (!Files.isDirectory(dataDir)) throw new IOException("no data folder at " + dataDir + " (run from the repo root or set -Dstub.data)");
        StubServer stub = new StubServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {  // daemon threads: a stopped server never holds the JVM
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (IllegalArgumentException e) {
            reply = json(400, fail(400, "请求格式错误: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, fail(500, "服务器内部错误"));
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status());
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            exchange.getResponseBody().write(reply.body());
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String token = exchange.getRequestHeaders().getFirst("sessionToken");
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        if (method.equals("GET") && path.matches("/img/[A-Za-z0-9_-]+\\.png")) return image(path.substring(5, path.length() - 4));
        if (method.equals("GET") && path.startsWith("/download/")) return download(path.substring(10));
        return switch (method + " " + path) {
            case "GET /api/user/imagecode" -> json(200, imageCode(query.get("mobile")));
            case "POST /api/user/smscode" -> json(200, sendSmsCode(body(exchange)));
            case "POST /api/user/login" -> json(200, login(body(exchange)));
            case "POST /api/user/logout" -> logout(token);
            case "GET /api/ad/list" -> json(200, ads(query.get("position"), base));
            case "GET /api/store/supreme" -> json(200, stores(query));
            case "GET /api/coupon/list" -> json(200, coupons(base));
            case "POST /api/feedback" -> json(200, feedback(body(exchange), token));
            case "GET /api/app/version" -> json(200, version(query.get("platform"), base));
            default -> json(404, fail(404, "接口不存在: " + method + " " + path));
        };
    }

    private Map<String, Object> imageCode(String phone) throws IOException {
        if (!isPhone(phone)) return fail(1001, "手机号格式不正确");
        String code = RANDOM.ints(4, 0, CODE_CHARS.length()).mapToObj(i -> CODE_CHARS.substring(i, i + 1)).collect(Collectors.joining());
        imageCodes.put(phone, code);
        System.out.println("Image code for " + phone + ": " + code);
        return ok("data:image/png;base64," + Base64.getEncoder().encodeToString(codePng(code)));
    }

    private Map<String, Object> sendSmsCode(Map<String, Object> body) {
        String phone = text(body, "Mobile");
        Map<String, Object> error = checkImageCode(phone, text(body, "ValidateCode"), true);
        if (error != null) return error;
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(phone, new SmsCode(code, System.currentTimeMillis() + SMS_TTL_MILLIS));
        System.out.println("SMS code for " + phone + ": " + code);
        return ok(null);
    }

    private Map<String, Object> login(Map<String, Object> body) {
        String phone = text(body, "Mobile");
        Map<String, Object> error = checkImageCode(phone, text(body, "ValidateCode"), false);
        if (error != null) return error;
        SmsCode sms = smsCodes.get(phone);
        if (sms == null || sms.expiresAt() < System.currentTimeMillis()) return fail(1003, "短信验证码已失效，请重新获取");
        if (!sms.code().equals(text(body, "SmsCode").trim())) return fail(1003, "短信验证码错误");
        smsCodes.remove(phone);
        imageCodes.remove(phone);
        String sessionKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionKey, phone);
        System.out.println("Login " + phone + ", session " + sessionKey);
        return ok(obj("SessionKey", sessionKey, "User", obj("PhoneNum", phone)));
    }

    /** Without a live session in the sessionToken header the answer is HTTP 401, as the app's interceptor expects. */
    private Reply logout(String token) {
        String phone = token == null ? null : sessions.remove(token);
        if (phone == null) return json(401, fail(401, "未登录或登录已失效"));
        System.out.println("Logout " + phone);
        return json(200, ok(null));
    }

    private Map<String, Object> ads(String position, String base) throws IOException {
        if (position == null || !position.matches("\\d+")) return fail(1004, "广告位参数错误");
        List<Object> ads = new ArrayList<>();
        rows("ads.tsv").stream()
                .filter(row -> position.equals(row.get("Position")))
                .sorted(Comparator.comparingInt(row -> Integer.parseInt(row.get("SortNum"))))
                .forEach(row -> ads.add(obj("SysNo", row.get("SysNo"), "ImgPath", base + "/img/" + row.get("Image") + ".png",
                        "SortNum", Integer.parseInt(row.get("SortNum")), "AdHref", row.get("AdHref"))));
        return ok(ads);
    }

    /** Distance is in km rounded to metres (the app prints "1.23km" or "457m"); nearest first. */
    private Map<String, Object> stores(Map<String, String> query) throws IOException {
        double lat = number(query.get("lat"));
        double lng = number(query.get("lng"));
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) return fail(1005, "经纬度参数错误");
        String keyword = query.getOrDefault("keyword", "").trim();
        List<Map<String, Object>> stores = new ArrayList<>();
        for (Map<String, String> row : rows("stores.tsv")) {
            if (row.get("Name").contains(keyword) || row.get("Address").contains(keyword)) {
                double km = distanceKm(lat, lng, Double.parseDouble(row.get("Latitude")), Double.parseDouble(row.get("Longitude")));
                stores.add(obj("Name", row.get("Name"), "Distance", Math.round(km * 1000) / 1000.0, "Address", row.get("Address"),
                        "Feature", row.get("Feature"), "ServiceType", row.get("ServiceType"),
                        "IsFiveStar", Integer.parseInt(row.get("IsFiveStar")), "Sort", Integer.parseInt(row.get("Sort"))));
            }
        }
        stores.sort(Comparator.comparingDouble(store -> (Double) store.get("Distance")));
        return ok(obj("Result", stores));
    }

    /** Coupons past their ExpireDate are left out; with none left, Image is empty too. */
    private Map<String, Object> coupons(String base) throws IOException {
        List<Object> coupons = new ArrayList<>();
        for (Map<String, String> row : rows("coupons.tsv")) {
            if (!LocalDate.parse(row.get("ExpireDate")).isBefore(LocalDate.now())) {
                coupons.add(obj("CouponNo", row.get("CouponNo"), "Name", row.get("Name"), "Amount", Integer.parseInt(row.get("Amount")),
                        "MinSpend", Integer.parseInt(row.get("MinSpend")), "ExpireDate", row.get("ExpireDate")));
            }
        }
        String image = coupons.isEmpty() ? "" : base + "/img/" + site().getProperty("couponImage") + ".png";
        return ok(obj("Image", image, "Coupons", coupons));
    }

    private Map<String, Object> feedback(Map<String, Object> body, String token) {
        int type = body.get("Type") instanceof Number number ? number.intValue() : 0;
        String content = text(body, "Content").trim();
        String email = text(body, "Email").trim();
        if (type < 1 || type > 3) return fail(1006, "反馈类型错误");
        if (content.isEmpty()) return fail(1006, "反馈内容不能为空");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(1006, "邮箱格式不正确");
        String phone = token == null ? null : sessions.get(token);
        synchronized (feedbacks) {
            feedbacks.add(obj("Type", type, "Content", content, "Email", email, "PhoneNum", phone));
            System.out.println("Feedback #" + feedbacks.size() + " type " + type + " from " + (phone != null ? phone : "guest")
                    + (email.isEmpty() ? "" : " <" + email + ">") + ": " + content);
        }
        return ok(null);
    }

    /** The update checker reads AppVersion beside Code, not inside Data; Link points back at this server. */
    private Map<String, Object> version(String platform, String base) throws IOException {
        if (!"android".equalsIgnoreCase(platform)) return fail(1007, "不支持的平台");
        Properties site = site();
        return obj("Code", 0, "Message", "成功", "AppVersion", obj("Version", site.getProperty("version"),
                "VersionDescription", site.getProperty("description"), "Link", base + "/download/" + site.getProperty("apk"),
                "IsAutoUpgrade", Integer.parseInt(site.getProperty("autoUpgrade", "0"))));
    }

    private Reply download(String name) throws IOException {
        if (!name.equals(site().getProperty("apk"))) return json(404, fail(404, "文件不存在"));
        return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(dataDir.resolve(name)));
    }

    /** A solid PNG; a name ending in -RRGGBB picks the colour, any other name gets one from its hash. */
    private static Reply image(String name) throws IOException {
        int rgb = name.matches(".*-[0-9a-fA-F]{6}") ? Integer.parseInt(name.substring(name.length() - 6), 16) : name.hashCode() & 0xffffff;
        BufferedImage img = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
        fill(img, rgb).dispose();
        return new Reply(200, "image/png", png(img));
    }

    /** A wrong code is dropped when sending an SMS (the app then fetches a new image) but kept at login, for a retry. */
    private Map<String, Object> checkImageCode(String phone, String code, boolean dropOnMismatch) {
        if (!isPhone(phone)) return fail(1001, "手机号格式不正确");
        String expected = imageCodes.get(phone);
        if (expected == null) return fail(1002, "请先获取图形验证码");
        if (!expected.equalsIgnoreCase(code.trim())) {
            if (dropOnMismatch) imageCodes.remove(phone);
            return fail(1002, "图形验证码错误");
        }
        return null;
    }

    private static double number(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?") ? Double.parseDouble(text) : Double.NaN;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static byte[] codePng(String code) throws IOException {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = fill(img, 0xF2F4F7);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setStroke(new BasicStroke(1.2f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + RANDOM.nextInt(80), 150 + RANDOM.nextInt(80), 150 + RANDOM.nextInt(80)));
            g.drawLine(RANDOM.nextInt(100), RANDOM.nextInt(40), RANDOM.nextInt(100), RANDOM.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 28 + RANDOM.nextInt(6));
        }
        g.dispose();
        return png(img);
    }

    private static Graphics2D fill(BufferedImage img, int rgb) {
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        return g;
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Rows of a tab-separated file: '#' and blank lines are skipped, the first other line names the columns. */
    private List<Map<String, String>> rows(String file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(dataDir.resolve(file), UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], i < cells.length ? cells[i].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private Properties site() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("site.properties"), UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return query;
    }

    /** Reads the request body as a flat JSON object (all the app sends): string, number, boolean or null values. */
    private static Map<String, Object> body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        List<String> t = new ArrayList<>();
        Matcher m = TOKEN.matcher(text.isBlank() ? "{}" : text);
        while (m.regionStart() < m.regionEnd() && m.lookingAt()) {
            t.add(m.group(1));
            m.region(m.end(), m.regionEnd());
        }
        boolean valid = m.regionStart() == m.regionEnd() && t.size() >= 2 && t.get(0).equals("{") && t.get(t.size() - 1).equals("}");
        Map<String, Object> body = new LinkedHashMap<>();
        for (int i = 1; valid && i < t.size() - 1; i += 4) {
            valid = i + 3 < t.size() && t.get(i).startsWith("\"") && t.get(i + 1).equals(":") && !"{}[],:".contains(t.get(i + 2))
                    && (i + 3 == t.size() - 1 || t.get(i + 3).equals(","));
            if (valid) {
                String v = t.get(i + 2);
                body.put(unquote(t.get(i)), v.startsWith("\"") ? unquote(v) : v.equals("null") ? null
                        : v.equals("true") || v.equals("false") ? (Object) Boolean.valueOf(v) : (Object) Double.valueOf(v));
            }
        }
        if (!valid) throw new IllegalArgumentException("body is not a flat JSON object");
        return body;
    }

    private static String unquote(String quoted) {
        return ESCAPE.matcher(quoted.substring(1, quoted.length() - 1)).replaceAll(m -> Matcher.quoteReplacement(switch (m.group(1)) {
            case "n" -> "\n";
            case "r" -> "\r";
            case "t" -> "\t";
            case "b" -> "\b";
            case "f" -> "\f";
            default -> m.group(1).length() == 5 ? String.valueOf((char) Integer.parseInt(m.group(1).substring(1), 16)) : m.group(1);
        }));
    }

    private static String text(Map<String, Object> body, String key) {
        Object value = body.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object data) {
        return obj("Code", 0, "Message", "成功", "Data", data);
    }

    private static Map<String, Object> fail(int code, String message) {
        return obj("Code", code, "Message", message, "Data", null);
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", toJson(value).getBytes(UTF_8));
    }

    private static String toJson(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        StringJoiner out;
        if (value instanceof Map<?, ?> map) {
            out = new StringJoiner(",", "{", "}");
            map.forEach((k, v) -> out.add(toJson(String.valueOf(k)) + ":" + toJson(v)));
        } else if (value instanceof Collection<?> list) {
            out = new StringJoiner(",", "[", "]");
            list.forEach(v -> out.add(toJson(v)));
        } else {
            StringBuilder s = new StringBuilder("\"");
            for (char c : String.valueOf(value).toCharArray()) {
                s.append(c == '"' || c == '\\' ? "\\" + c : c == '\n' ? "\\n" : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return s.append('"').toString();
        }
        return out.toString();
    }
}

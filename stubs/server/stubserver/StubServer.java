// Stand-in for the app's backend, for local runs and tests: login codes, sessions, ads, stores, coupons, feedback and app update, answered from stubs/server/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Routes the app's requests (see DataRepository and Requests) to handlers that answer the
 * {Code, Message, Data} envelope. Data files are read on every request, so edits apply at once.
 * Codes meant for a phone (image code, SMS code) are printed on the console.
 */
public final class StubServer {
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final long SMS_TTL_MILLIS = 5 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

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

    /** Starts on 127.0.0.1 (port 0 = any free port); data from -Dstub.data or stubs/server/data. */
    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Path dataDir = Path.of(System.getProperty("stub.data", "stubs/server/data")).toAbsolutePath();
        if (!Files.isDirectory(dataDir)) {
            throw new IOException("no data folder at " + dataDir + " (run from the repo root or set -Dstub.data)");
        }
        StubServer stub = new StubServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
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
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        boolean get = "GET".equals(exchange.getRequestMethod());
        if (get && path.startsWith("/img/") && path.endsWith(".png")) {
            return image(path.substring(5, path.length() - 4));
        }
        if (get && path.startsWith("/download/")) {
            return download(path.substring(10));
        }
        switch (exchange.getRequestMethod() + " " + path) {
            case "GET /api/user/imagecode": return json(200, imageCode(query.get("mobile")));
            case "POST /api/user/smscode": return json(200, sendSmsCode(body(exchange)));
            case "POST /api/user/login": return json(200, login(body(exchange)));
            case "POST /api/user/logout": return logout(exchange.getRequestHeaders().getFirst("sessionToken"));
            case "GET /api/ad/list": return json(200, ads(query.get("position"), base));
            case "GET /api/store/supreme": return json(200, stores(query, base));
            case "GET /api/coupon/list": return json(200, coupons(base));
            case "POST /api/feedback": return json(200, feedback(body(exchange), exchange.getRequestHeaders().getFirst("sessionToken")));
            case "GET /api/app/version": return json(200, version(query.get("platform"), base));
            default: return json(404, fail(404, "接口不存在: " + path));
        }
    }

    // ---- endpoints ----

    private Map<String, Object> imageCode(String phone) throws IOException {
        if (!isPhone(phone)) {
            return fail(1001, "手机号格式不正确");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        imageCodes.put(phone, code.toString());
        System.out.println("Image code for " + phone + ": " + code);
        return ok("data:image/png;base64," + Base64.getEncoder().encodeToString(codePng(code.toString())));
    }

    private Map<String, Object> sendSmsCode(Map<String, Object> body) {
        String phone = text(body, "Mobile");
        Map<String, Object> error = checkImageCode(phone, text(body, "ValidateCode"), true);
        if (error != null) {
            return error;
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(phone, new SmsCode(code, System.currentTimeMillis() + SMS_TTL_MILLIS));
        System.out.println("SMS code for " + phone + ": " + code);
        return ok(null);
    }

    private Map<String, Object> login(Map<String, Object> body) {
        String phone = text(body, "Mobile");
        Map<String, Object> error = checkImageCode(phone, text(body, "ValidateCode"), false);
        if (error != null) {
            return error;
        }
        SmsCode sms = smsCodes.get(phone);
        if (sms == null || sms.expiresAt() < System.currentTimeMillis()) {
            return fail(1003, "短信验证码已失效，请重新获取");
        }
        if (!sms.code().equals(text(body, "SmsCode").trim())) {
            return fail(1003, "短信验证码错误");
        }
        smsCodes.remove(phone);
        imageCodes.remove(phone);
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        String sessionKey = HexFormat.of().formatHex(key);
        sessions.put(sessionKey, phone);
        System.out.println("Login " + phone + ", session " + sessionKey);
        return ok(obj("SessionKey", sessionKey, "User", obj("PhoneNum", phone)));
    }

    private Reply logout(String sessionToken) {
        String phone = sessionToken == null ? null : sessions.remove(sessionToken);
        if (phone == null) {
            return json(401, fail(401, "未登录或登录已失效"));
        }
        System.out.println("Logout " + phone);
        return json(200, ok(null));
    }

    private Map<String, Object> ads(String position, String base) throws IOException {
        if (position == null || !position.matches("\\d+")) {
            return fail(1004, "广告位参数错误");
        }
        List<Object> ads = new ArrayList<>();
        rows("ads.tsv").stream()
                .filter(row -> position.equals(row.get("Position")))
                .sorted(Comparator.comparingInt(row -> Integer.parseInt(row.get("SortNum"))))
                .forEach(row -> ads.add(obj("SysNo", row.get("SysNo"), "ImgPath", base + "/img/" + row.get("Image") + ".png",
                        "SortNum", Integer.parseInt(row.get("SortNum")), "AdHref", row.get("AdHref"))));
        return ok(ads);
    }

    private Map<String, Object> stores(Map<String, String> query, String base) throws IOException {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(query.getOrDefault("lat", ""));
            lng = Double.parseDouble(query.getOrDefault("lng", ""));
        } catch (NumberFormatException e) {
            return fail(1005, "经纬度参数错误");
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return fail(1005, "经纬度参数错误");
        }
        String keyword = query.getOrDefault("keyword", "").trim();
        List<Map<String, Object>> stores = new ArrayList<>();
        for (Map<String, String> row : rows("stores.tsv")) {
            if (!keyword.isEmpty() && !row.get("Name").contains(keyword) && !row.get("Address").contains(keyword)) {
                continue;
            }
            double km = distanceKm(lat, lng, Double.parseDouble(row.get("Latitude")), Double.parseDouble(row.get("Longitude")));
            stores.add(obj("Name", row.get("Name"), "Distance", Math.round(km * 1000) / 1000.0, "Address", row.get("Address"),
                    "Feature", row.get("Feature"), "ServiceType", row.get("ServiceType"),
                    "IsFiveStar", Integer.parseInt(row.get("IsFiveStar")), "Sort", Integer.parseInt(row.get("Sort"))));
        }
        stores.sort(Comparator.comparingDouble(store -> (Double) store.get("Distance")));
        return ok(obj("Result", stores));
    }

    private Map<String, Object> coupons(String base) throws IOException {
        LocalDate today = LocalDate.now();
        List<Object> coupons = new ArrayList<>();
        for (Map<String, String> row : rows("coupons.tsv")) {
            if (!LocalDate.parse(row.get("ExpireDate")).isBefore(today)) {
                coupons.add(obj("CouponNo", row.get("CouponNo"), "Name", row.get("Name"), "Amount", Integer.parseInt(row.get("Amount")),
                        "MinSpend", Integer.parseInt(row.get("MinSpend")), "ExpireDate", row.get("ExpireDate")));
            }
        }
        String image = coupons.isEmpty() ? "" : base + "/img/" + site().getProperty("couponImage") + ".png";
        return ok(obj("Image", image, "Coupons", coupons));
    }

    private Map<String, Object> feedback(Map<String, Object> body, String sessionToken) {
        Object type = body.get("Type");
        String content = text(body, "Content").trim();
        String email = text(body, "Email").trim();
        if (!(type instanceof Number) || ((Number) type).intValue() < 1 || ((Number) type).intValue() > 3) {
            return fail(1006, "反馈类型错误");
        }
        if (content.isEmpty()) {
            return fail(1006, "反馈内容不能为空");
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(1006, "邮箱格式不正确");
        }
        String phone = sessionToken == null ? null : sessions.get(sessionToken);
        synchronized (feedbacks) {
            feedbacks.add(obj("Type", ((Number) type).intValue(), "Content", content, "Email", email, "PhoneNum", phone));
            System.out.println("Feedback #" + feedbacks.size() + " type " + ((Number) type).intValue() + " from "
                    + (phone != null ? phone : "guest") + (email.isEmpty() ? "" : " <" + email + ">") + ": " + content);
        }
        return ok(null);
    }

    private Map<String, Object> version(String platform, String base) throws IOException {
        if (!"android".equalsIgnoreCase(platform)) {
            return fail(1007, "不支持的平台");
        }
        // The update checker reads AppVersion beside Code, not inside Data.
        Properties site = site();
        return obj("Code", 0, "Message", "成功", "AppVersion", obj("Version", site.getProperty("version"),
                "VersionDescription", site.getProperty("description"), "Link", base + "/download/" + site.getProperty("apk"),
                "IsAutoUpgrade", Integer.parseInt(site.getProperty("autoUpgrade", "0"))));
    }

    private Reply download(String name) throws IOException {
        if (!name.equals(site().getProperty("apk"))) {
            return json(404, fail(404, "文件不存在"));
        }
        return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(dataDir.resolve(name)));
    }

    private Reply image(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_-]+")) {
            return json(404, fail(404, "图片不存在"));
        }
        // A trailing -RRGGBB names the colour; any other name gets a colour from its hash.
        int rgb = name.matches(".*-[0-9a-fA-F]{6}") ? Integer.parseInt(name.substring(name.length() - 6), 16) : name.hashCode() & 0xffffff;
        BufferedImage img = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return new Reply(200, "image/png", png(img));
    }

    // ---- helpers ----

    private Map<String, Object> checkImageCode(String phone, String code, boolean dropOnMismatch) {
        if (!isPhone(phone)) {
            return fail(1001, "手机号格式不正确");
        }
        String expected = imageCodes.get(phone);
        if (expected == null) {
            return fail(1002, "请先获取图形验证码");
        }
        if (!expected.equalsIgnoreCase(code.trim())) {
            if (dropOnMismatch) {
                imageCodes.remove(phone);
            }
            return fail(1002, "图形验证码错误");
        }
        return null;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** Haversine great-circle distance in km, the unit Store.Distance is displayed in. */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static byte[] codePng(String code) throws IOException {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F4F7));
        g.fillRect(0, 0, 100, 40);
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

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Rows of a tab-separated file: '#' lines and blank lines are skipped, the first other line names the columns. */
    private List<Map<String, String>> rows(String file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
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
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("site.properties"), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object value = new JsonReader(text.isBlank() ? "{}" : text).document();
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("body is not a JSON object");
        }
        return (Map<String, Object>) value;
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
        return new Reply(status, "application/json; charset=utf-8", toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static String toJson(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder out = new StringBuilder();
        if (value instanceof Map<?, ?> map) {
            out.append('{');
            map.forEach((k, v) -> out.append(out.length() > 1 ? "," : "").append(toJson(String.valueOf(k))).append(':').append(toJson(v)));
            return out.append('}').toString();
        }
        if (value instanceof Collection<?> list) {
            out.append('[');
            list.forEach(v -> out.append(out.length() > 1 ? "," : "").append(toJson(v)));
            return out.append(']').toString();
        }
        out.append('"');
        for (char c : String.valueOf(value).toCharArray()) {
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                default -> out.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return out.append('"').toString();
    }

    /** Just enough JSON for request bodies: objects, arrays, strings, numbers, true, false, null. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object document() {
            Object value = value();
            skipSpace();
            if (i != s.length()) {
                throw new IllegalArgumentException("unexpected text at " + i);
            }
            return value;
        }

        private Object value() {
            skipSpace();
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean isObject = c == '{';
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                skipSpace();
                if (i < s.length() && s.charAt(i) == (isObject ? '}' : ']')) {
                    i++;
                    return isObject ? map : list;
                }
                do {
                    if (isObject) {
                        skipSpace();
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } else {
                        list.add(value());
                    }
                } while (accept(','));
                expect(isObject ? '}' : ']');
                return isObject ? map : list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                String number = s.substring(start, i);
                return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad value at " + start);
            }
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n' -> out.append('\n');
                        case 'r' -> out.append('\r');
                        case 't' -> out.append('\t');
                        case 'b' -> out.append('\b');
                        case 'f' -> out.append('\f');
                        case 'u' -> {
                            out.append((char) Integer.parseInt(s.substring(i, Math.min(i + 4, s.length())), 16));
                            i += 4;
                        }
                        default -> out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            expect('"');
            return out.toString();
        }

        private boolean accept(char c) {
            skipSpace();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!accept(c)) {
                throw new IllegalArgumentException("expected '" + c + "' at " + i);
            }
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}

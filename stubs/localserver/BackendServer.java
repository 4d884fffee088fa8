/*
 * Stand-in for the app's backend, which can't be had: the HTTP endpoints of ApiService (wheel, video
 * reward, games, daily check-in, signup bonus, offer-wall verification, gift redeem and OTP), the
 * Firebase callable functions registerAdOffer and registerLeadOffer, the IP geo lookup, and the lead
 * and AdGate offer feeds (from the seed file's "feeds"). It listens on 127.0.0.1 and works on the
 * same database tree the app reads (LocalStore of the Firebase stand-in), so the app sees every
 * grant through its own listeners.
 */
package localserver;

import com.google.firebase.database.LocalStore;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class BackendServer {
    static final String USERS = "production/users/data/";
    static final String GIFTS = "production/users/gifts/";
    static final String APP = "production/app";
    static final long SIGNUP_BONUS = 100;
    static final long GAME_2048_REWARD = 20;
    static final long GAME_REWARD = 50;
    static final int GAME_QUESTIONS = 10;
    /** The colours the color game's palette shows (res/values/arrays.xml game_colors), by name. */
    static final String[] COLOR_NAMES = {"red", "pink", "purple", "blue", "cyan", "green", "yellow", "orange", "brown", "grey"};
    static final int[] COLOR_VALUES = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF2196F3, 0xFF00BCD4,
            0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF9E9E9E};
    /** The emoji game's labels, as GameEmoFragment sends them. */
    static final String[] EMOJI_LABELS = {"angel", "angry", "ashamed", "astonished", "grin", "crying",
            "drooling", "haha", "happy", "love", "kiss", "persevering", "poker", "sad", "sleepy", "proud",
            "tongue", "wink", "wow", "blushing"};

    private static HttpServer server;
    private static final Gson gson = new Gson();
    private static final Random random = new Random();
    /** Game sessions by uid and game ("color" / "emo"). */
    private static final Map<String, GameSession> sessions = new HashMap<>();

    private BackendServer() {
    }

    /** Starts the server once and points the app's settings at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = listen("backend.port", BackendServer::handle);
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("backend.url", url);
        System.setProperty("functions.url", url);
        System.setProperty("geo.url", url);
        System.setProperty("lead.url", url + "lead");
        System.setProperty("adgate.url", url + "adgate");
        return url;
    }

    static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    static final class GameSession {
        final List<Integer> questions = new ArrayList<>();
        int number = 1;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String body = readBody(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(body));
            }
            String uid = uidOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
            synchronized (LocalStore.class) {
                reply = route(path, uid, params, body, caller);
            }
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        send(exchange, reply.status, "application/json; charset=utf-8", gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply route(String path, String uid, Map<String, String> params, String body, String caller) {
        if (path.equals("json")) {
            return ok(geo(caller));
        }
        if (path.equals("onGiftOtpVerification")) {
            return verifyGiftOtp(params.get("uid"), params.get("key"), params.get("auth"));
        }
        if (path.equals("lead") || path.equals("adgate")) {
            return feed(path);
        }
        if (uid == null) {
            return error(401, "Unauthorized");
        }
        switch (path) {
            case "app/onWheelStart":
                return startWheel(uid);
            case "app/onEndXYZ":
                return videoReward(uid, params);
            case "app/games/2048/end":
                return endGame2048(uid, params.get("token"));
            case "app/onColorGameSessionStart":
                return startGame(uid, "color");
            case "app/onEmoGameSessionStart":
                return startGame(uid, "emo");
            case "app/onGameColorAnswer":
                return answerGame(uid, "color", params.get("code"));
            case "app/onGameEmoAnswer":
                return answerGame(uid, "emo", params.get("code"));
            case "app/onDailyCheckin":
                return dailyCheckin(uid);
            case "app/onSignupBonus":
                return signupBonus(uid);
            case "app/amVerify":
            case "app/fyVerify":
                return verifyOfferWall(uid, path, params.get("token"), params.get("id"));
            case "app/onGiftRequest":
                return requestGift(uid, params);
            case "registerAdOffer":
            case "registerLeadOffer":
                return registerClick(uid, path, body);
            default:
                return error(404, "No endpoint " + path);
        }
    }

    // ----- endpoints

    private static Reply startWheel(String uid) {
        Map<String, Object> wheel = map(LocalStore.get(APP + "/wheelData"));
        List<Object> values = list(wheel.get("values"));
        long now = System.currentTimeMillis();
        long coolDown = number(wheel.get("coolDown")) * 60_000L;
        long lastSpin = number(LocalStore.get(USERS + uid + "/WheelSpinTime"));
        if (lastSpin != 0 && now - lastSpin < coolDown) {
            long minutes = (coolDown - (now - lastSpin) + 59_999) / 60_000;
            return ok(result(429, data("index", -1, "message", "Next spin available after " + minutes + " minutes")));
        }
        if (values.isEmpty()) {
            return ok(result(404, data("index", -1, "message", "The wheel has no values")));
        }
        long total = 0;
        for (Object value : values) {
            total += number(map(value).get("p"));
        }
        long pick = total > 0 ? (long) (random.nextDouble() * total) : random.nextInt(values.size());
        int index = 0;
        for (; index < values.size() - 1; index++) {
            long weight = total > 0 ? number(map(values.get(index)).get("p")) : 1;
            if (pick < weight) {
                break;
            }
            pick -= weight;
        }
        long won = number(map(values.get(index)).get("value"));
        Map<String, Object> updates = new HashMap<>();
        updates.put("credits", credits(uid) + won);
        updates.put("WheelSpinTime", now);
        LocalStore.update(USERS + uid, updates);
        return ok(result(200, data("index", index + 1, "message", "You won " + won + " credits")));
    }

    private static Reply videoReward(String uid, Map<String, String> params) {
        String coins = params.get("a"), user = params.get("u"), trans = params.get("o"), time = params.get("t"), sig = params.get("x");
        if (coins == null || trans == null || !uid.equals(user)) {
            return error(403, "Invalid reward request");
        }
        String expected = md5(time + trans + user + coins + System.getProperty("ot.secret", "YOUR_OT_SECRET"));
        if (!expected.equals(sig)) {
            return error(403, "Invalid signature");
        }
        String seen = USERS + uid + "/videoTransactions/" + trans;
        if (LocalStore.get(seen) != null) {
            return error(409, "Reward already granted");
        }
        long amount = Long.parseLong(coins);
        Map<String, Object> updates = new HashMap<>();
        updates.put("credits", credits(uid) + amount);
        updates.put("VideoRewardTime", System.currentTimeMillis());
        updates.put("videoTransactions/" + trans, true);
        LocalStore.update(USERS + uid, updates);
        return ok(result(200, data("index", 0, "message", "You earned " + amount + " credits")));
    }

    private static Reply endGame2048(String uid, String token) {
        if (token == null || !token.startsWith("recaptcha.")) {
            return error(403, "Verification failed");
        }
        long coolDown = number(map(LocalStore.get(APP + "/game2048Data")).get("coolDown")) * 60_000L;
        long now = System.currentTimeMillis();
        long last = number(LocalStore.get(USERS + uid + "/Game2048Time"));
        if (last != 0 && now - last < coolDown) {
            return ok(result(429, data("index", -1, "message", "Play again later")));
        }
        Map<String, Object> updates = new HashMap<>();
        updates.put("credits", credits(uid) + GAME_2048_REWARD);
        updates.put("Game2048Time", now);
        LocalStore.update(USERS + uid, updates);
        return ok(result(200, data("index", 0, "message", "You earned " + GAME_2048_REWARD + " credits")));
    }

    private static Reply startGame(String uid, String game) {
        GameSession session = new GameSession();
        int choices = game.equals("color") ? COLOR_NAMES.length : EMOJI_LABELS.length;
        for (int i = 0; i < GAME_QUESTIONS; i++) {
            session.questions.add(random.nextInt(choices));
        }
        sessions.put(uid + "/" + game, session);
        return ok(question(game, session, false));
    }

    private static Reply answerGame(String uid, String game, String code) {
        GameSession session = sessions.get(uid + "/" + game);
        if (session == null) {
            return ok(result(404, data("message", "No game is running")));
        }
        int asked = session.questions.get(session.number - 1);
        boolean right = game.equals("color")
                ? String.valueOf(COLOR_VALUES[asked] & 0xFFFFFF).equals(code)
                : EMOJI_LABELS[asked].equals(code);
        if (!right) {
            return ok(question(game, session, false));
        }
        if (session.number == GAME_QUESTIONS) {
            sessions.remove(uid + "/" + game);
            LocalStore.update(USERS + uid, single("credits", credits(uid) + GAME_REWARD));
            return ok(question(game, session, true));
        }
        session.number++;
        return ok(question(game, session, false));
    }

    private static Map<String, Object> question(String game, GameSession session, boolean won) {
        int asked = session.questions.get(session.number - 1);
        Map<String, Object> data = data("number", session.number, "total", GAME_QUESTIONS,
                "question", game.equals("color") ? COLOR_NAMES[asked] : EMOJI_LABELS[asked]);
        data.put("isWin", won);
        data.put("status", won ? 1 : 0);
        data.put("message", won ? "You won " + GAME_REWARD + " credits" : "");
        return result(200, data);
    }

    private static Reply dailyCheckin(String uid) {
        Map<String, Object> tracker = map(LocalStore.get(USERS + uid + "/CheckInTracker"));
        long now = System.currentTimeMillis();
        if (now < number(tracker.get("NextEligibleGrant"))) {
            return ok(result(429, data("key", "", "message", "Come back tomorrow for your next check-in")));
        }
        long streak = number(tracker.get("LoginStreak")) + 1;
        long reward = 0, level = -1;
        for (Object entry : map(LocalStore.get(APP + "/ProgressiveRewardTable")).values()) {
            long min = number(map(entry).get("MinStreak"));
            if (min <= streak && min > level) {
                level = min;
                reward = number(map(entry).get("Reward"));
            }
        }
        Map<String, Object> updates = new HashMap<>();
        // The check-in screen reads the tracker under data/, the user record beside it: both move.
        for (String prefix : new String[]{"CheckInTracker/", "data/CheckInTracker/"}) {
            updates.put(prefix + "LoginStreak", streak);
            updates.put(prefix + "NextEligibleGrant", now + 24 * 3600_000L);
        }
        updates.put("credits", credits(uid) + reward);
        LocalStore.update(USERS + uid, updates);
        return ok(result(200, data("key", String.valueOf(streak), "message", "You earned " + reward + " credits")));
    }

    private static Reply signupBonus(String uid) {
        if (Boolean.TRUE.equals(LocalStore.get(USERS + uid + "/signup_bonus"))) {
            return ok(result(409, data("message", "Signup bonus already granted")));
        }
        Map<String, Object> updates = new HashMap<>();
        updates.put("credits", credits(uid) + SIGNUP_BONUS);
        updates.put("signup_bonus", true);
        LocalStore.update(USERS + uid, updates);
        return ok(result(200, data("message", "You earned " + SIGNUP_BONUS + " credits")));
    }

    private static Reply verifyOfferWall(String uid, String path, String token, String id) {
        if (token == null || !token.startsWith("recaptcha.")) {
            return error(403, "Verification failed");
        }
        String key = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Map<String, Object> record = data("wall", path.substring(4), "id", id == null ? "" : id);
        record.put("time", System.currentTimeMillis());
        LocalStore.set(USERS + uid + "/offerwallKeys/" + key, record);
        return ok(result(200, data("key", key, "message", "Verified")));
    }

    private static Reply requestGift(String uid, Map<String, String> params) {
        long price = (long) Double.parseDouble(params.getOrDefault("credits", "0"));
        long balance = credits(uid);
        if (price <= 0 || balance < price) {
            return error(400, "Not enough credits for this gift");
        }
        boolean otp = !Boolean.FALSE.equals(LocalStore.get(APP + "/otpVerification"));
        long now = System.currentTimeMillis();
        String key = "g" + now + random.nextInt(1000);
        Map<String, Object> record = new HashMap<>();
        record.put("key", params.get("key"));
        record.put("name", params.get("name"));
        record.put("email", params.get("email"));
        record.put("amount", (long) Double.parseDouble(params.getOrDefault("amount", "0")));
        record.put("credits", price);
        record.put("status", "PENDING");
        record.put("statusCode", otp ? 1 : 0);
        record.put("time", -now);
        record.put("createdAt", now);
        LocalStore.set(GIFTS + uid + "/" + key, record);
        LocalStore.update(USERS + uid, single("credits", balance - price));
        return ok(result(200, data("key", key, "message", "Gift requested")));
    }

    private static Reply verifyGiftOtp(String uid, String key, String code) {
        String path = GIFTS + uid + "/" + key;
        if (uid == null || key == null || LocalStore.get(path) == null) {
            return ok(result(404, data("message", "No such gift request")));
        }
        if (code == null || code.length() < 10 || !code.startsWith("ak-code-")) {
            return ok(result(403, data("message", "The code was not accepted")));
        }
        Map<String, Object> updates = new HashMap<>();
        updates.put("status", "VERIFIED");
        updates.put("statusCode", 2);
        LocalStore.update(path, updates);
        return ok(result(200, data("key", key, "message", "Verified")));
    }

    /** The offer feed of that name, read from the seed file as written (the database tree turns lists into maps). */
    private static Reply feed(String name) {
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("firebase.seed", "stubs/data/seed.json")))) {
            return ok(data("status", 200, "data", JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("feeds").get(name)));
        } catch (IOException e) {
            return error(500, String.valueOf(e));
        }
    }

    private static Reply registerClick(String uid, String name, String body) {
        Map<String, Object> request = map(map(gson.fromJson(body, Object.class)).get("data"));
        String clickId = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> click = new HashMap<>(request);
        click.put("function", name);
        click.put("time", System.currentTimeMillis());
        LocalStore.set(USERS + uid + "/clicks/" + clickId, click);
        return ok(single("result", clickId));
    }

    /** The caller's address looked up in the seed's ipGeo table; an unknown address gets the failure form. */
    private static Map<String, Object> geo(String address) {
        Map<String, Object> entry = map(map(LocalStore.get("ipGeo")).get(address));
        Map<String, Object> geo = entry.isEmpty() ? data("status", "fail", "message", "reserved range") : data("status", "success");
        geo.putAll(entry);
        geo.put("query", address);
        return geo;
    }

    // ----- helpers

    private static long credits(String uid) {
        return number(LocalStore.get(USERS + uid + "/credits"));
    }

    /**
     * The uid is read straight from the text after "Bearer local.". A Firebase callable instead
     * receives a signed ID token, which Firebase verifies before the function runs.
     */
    static String uidOf(String authorization) {
        String prefix = "Bearer local.";
        return authorization != null && authorization.startsWith(prefix) && authorization.length() > prefix.length()
                ? authorization.substring(prefix.length()) : null;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = data("statusCode", status, "message", message);
        body.put("error", single("message", message));
        return new Reply(status, body);
    }

    private static Map<String, Object> result(int result, Map<String, Object> data) {
        Map<String, Object> body = single("result", result);
        body.put("data", data);
        return body;
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> data(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        if (value instanceof Map) {
            return new ArrayList<>(((Map<String, Object>) value).values());
        }
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    // ----- HTTP helpers, shared with OfferWallServer

    /** A server on 127.0.0.1 at the port of the setting (default 0 = any free), started. */
    static HttpServer listen(String portSetting, HttpHandler handler) throws IOException {
        int port = Integer.parseInt(System.getProperty(portSetting, "0"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}

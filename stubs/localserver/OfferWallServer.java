/*
 * Stand-in for the privinex offer-wall API (the server behind com.privinex.sdk.rest.ApiClient), which
 * can't be had: the publisher's profile with its customization, the user's surveys (none until the
 * user's market-research profile is uploaded), offers in pages by offset, filtered and sorted by
 * sort_by, category_id and featured_only, click postbacks, the user's transactions (completed and
 * open ones, open ones with the hours since the click), support tickets, the offers completed since
 * the last check (each reported once, after its click) and the images and videos the offers show.
 * It listens on 127.0.0.1 and reads its data from a seed file (setting offerwall.seed, default
 * stubs/data/offerwall.json) and its files from the folder offerwall.files (default
 * stubs/data/offerwall).
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class OfferWallServer {
    /** The timestamps of transactions, as the SDK's history screen reads them. */
    static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static HttpServer server;
    private static String baseUrl;
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private static Map<String, Object> profile;
    private static List<Map<String, Object>> offers;
    private static List<Map<String, Object>> surveys;
    private static int pageSize;
    /** Market-research profiles by user (sub id). */
    private static final Map<String, Map<String, Object>> userProfiles = new HashMap<>();
    /** Transactions by user, newest last. */
    private static final Map<String, List<Map<String, Object>>> transactions = new HashMap<>();
    /** Click ids of offers clicked and not yet reported as completed, by user. */
    private static final Map<String, List<String>> pendingCompletions = new HashMap<>();
    private static final List<Map<String, Object>> clicks = new ArrayList<>();
    private static final List<Map<String, Object>> supportRequests = new ArrayList<>();

    private OfferWallServer() {
    }

    /** Starts the server once and sets offerwall.url to it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            load();
            server = BackendServer.listen("offerwall.port", OfferWallServer::handle);
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        System.setProperty("offerwall.url", baseUrl);
        return baseUrl;
    }

    /** Reloads the seed file and forgets profiles, clicks and tickets (tests). */
    public static synchronized void reset() throws IOException {
        load();
    }

    /** The click postbacks received so far, oldest first: offer_id or survey_id, sub_id1, click_id, timestamp. */
    public static synchronized List<Map<String, Object>> getClicks() {
        return copy(clicks);
    }

    /** The support tickets received so far, as sent, with sub_id1 added. */
    public static synchronized List<Map<String, Object>> getSupportRequests() {
        return copy(supportRequests);
    }

    @SuppressWarnings("unchecked")
    private static void load() throws IOException {
        File seedFile = new File(System.getProperty("offerwall.seed", "stubs/data/offerwall.json"));
        Map<String, Object> seed;
        try (Reader reader = Files.newBufferedReader(seedFile.toPath(), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
        }
        profile = (Map<String, Object>) seed.get("profile");
        offers = (List<Map<String, Object>>) seed.get("offers");
        surveys = (List<Map<String, Object>>) seed.get("surveys");
        pageSize = ((Number) seed.get("page_size")).intValue();
        userProfiles.clear();
        transactions.clear();
        pendingCompletions.clear();
        clicks.clear();
        supportRequests.clear();
        Map<String, Object> seeded = (Map<String, Object>) seed.get("transactions");
        for (Map.Entry<String, Object> user : seeded.entrySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> seededTransaction : (List<Map<String, Object>>) user.getValue()) {
                Map<String, Object> transaction = new LinkedHashMap<>(seededTransaction);
                // "hours_ago" places an entry relative to the server's start.
                Object hoursAgo = transaction.remove("hours_ago");
                if (hoursAgo != null) {
                    long at = System.currentTimeMillis() - (long) (((Number) hoursAgo).doubleValue() * 3600_000L);
                    transaction.put("timestamp", formatTimestamp(at));
                }
                list.add(transaction);
            }
            transactions.put(user.getKey(), list);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> query = BackendServer.parseForm(exchange.getRequestURI().getRawQuery());
            synchronized (OfferWallServer.class) {
                if (path.length == 2 && (path[0].equals("images") || path[0].equals("videos"))) {
                    sendFile(exchange, path[0], path[1]);
                } else if (path.length == 1 && path[0].equals("click")) {
                    click(exchange, query);
                } else if (path.length == 6 && path[0].equals("v1") && path[1].equals("publisher") && path[3].equals("adwall")) {
                    wall(exchange, method, path[5], query);
                } else if (path.length == 8 && path[0].equals("v1") && path[1].equals("publisher") && path[3].equals("user-profile")) {
                    userProfile(exchange, method, path[6], path[7]);
                } else {
                    send(exchange, 404, error("not found"));
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** {base}v1/publisher/{pub}/adwall/{adwall}/{file}: the requests of one wall; the user is sub_id1. */
    private static void wall(HttpExchange exchange, String method, String file, Map<String, String> query) throws IOException {
        String user = query.get("sub_id1");
        if (file.equals("profile.json") && method.equals("GET")) {
            Map<String, Object> answer = new LinkedHashMap<>(profile);
            Map<String, Object> customization = new LinkedHashMap<>((Map<String, Object>) profile.get("customization"));
            customization.put("offerwall_background_image", absolute((String) customization.get("offerwall_background_image")));
            answer.put("customization", customization);
            send(exchange, 200, gson.toJson(answer));
        } else if (user == null || user.isEmpty()) {
            send(exchange, 400, error("sub_id1 missing"));
        } else if (file.equals("offers.json") && method.equals("GET")) {
            offers(exchange, user, query);
        } else if (file.equals("transactions.json") && method.equals("GET")) {
            List<Map<String, Object>> answer = new ArrayList<>();
            for (Map<String, Object> stored : transactions.getOrDefault(user, new ArrayList<>())) {
                Map<String, Object> transaction = new LinkedHashMap<>(stored);
                Object clickId = transaction.get("click_id");
                if (clickId != null && !clickId.toString().isEmpty()) {
                    long since = System.currentTimeMillis() - parseTimestamp((String) transaction.get("timestamp"));
                    transaction.put("hours", (int) (since / 3600_000L));
                }
                answer.add(transaction);
            }
            send(exchange, 200, gson.toJson(answer));
        } else if (file.equals("support.json") && method.equals("POST")) {
            Map<String, Object> ticket = readJson(exchange);
            if (ticket == null || ticket.get("email") == null || ticket.get("click_id") == null) {
                send(exchange, 400, error("a ticket needs email and click_id"));
                return;
            }
            ticket.put("sub_id1", user);
            supportRequests.add(ticket);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("ticket_id", supportRequests.size());
            send(exchange, 201, gson.toJson(answer));
        } else if (file.equals("completed-offers.json") && method.equals("GET")) {
            List<Map<String, String>> answer = new ArrayList<>();
            List<String> pending = pendingCompletions.getOrDefault(user, new ArrayList<>());
            for (String clickId : pending) {
                for (Map<String, Object> transaction : transactions.getOrDefault(user, new ArrayList<>())) {
                    if (clickId.equals(transaction.get("click_id"))) {
                        // Completed now: the open entry becomes a completed one.
                        transaction.put("click_id", "");
                        transaction.put("timestamp", formatTimestamp(System.currentTimeMillis()));
                        Map<String, String> completed = new LinkedHashMap<>();
                        completed.put("currency_count", String.valueOf(transaction.get("currency_adjustment")));
                        completed.put("currency_name", String.valueOf(profile.get("currency_name")));
                        answer.add(completed);
                    }
                }
            }
            pending.clear();
            send(exchange, 200, gson.toJson(answer));
        } else {
            send(exchange, 404, error("not found"));
        }
    }

    /** A page of the user's offers from offset, filtered and sorted; 204 when none is left. */
    private static void offers(HttpExchange exchange, String user, Map<String, String> query) throws IOException {
        List<Map<String, Object>> matching = new ArrayList<>();
        String categoryId = query.get("category_id");
        boolean featuredOnly = "1".equals(query.get("featured_only"));
        for (Map<String, Object> offer : offers) {
            if (categoryId != null && !categoryId.equals(offer.get("category_id"))) {
                continue;
            }
            if (featuredOnly && !Boolean.TRUE.equals(offer.get("featured"))) {
                continue;
            }
            matching.add(offer);
        }
        String sortBy = query.getOrDefault("sort_by", "popularity");
        if (sortBy.equals("popularity")) {
            matching.sort(Comparator.comparingDouble((Map<String, Object> offer) -> ((Number) offer.get("popularity")).doubleValue()).reversed());
        } else if (sortBy.equals("payout")) {
            matching.sort(Comparator.comparingDouble((Map<String, Object> offer) -> Double.parseDouble((String) offer.get("currency_count"))).reversed());
        } else if (sortBy.equals("newest")) {
            matching.sort(Comparator.comparing((Map<String, Object> offer) -> (String) offer.get("added")).reversed());
        }
        int offset;
        try {
            offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        } catch (NumberFormatException e) {
            send(exchange, 400, error("offset is no number"));
            return;
        }
        if (offset < 0 || offset >= matching.size()) {
            send(exchange, 204, null);
            return;
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> offer : matching.subList(offset, Math.min(matching.size(), offset + pageSize))) {
            Map<String, Object> item = new LinkedHashMap<>();
            String offerId = (String) offer.get("offer_id");
            item.put("offer_id", offerId);
            item.put("name", offer.get("name"));
            item.put("description", offer.get("description"));
            item.put("currency_count", offer.get("currency_count"));
            item.put("image_url", absolute((String) offer.get("image_url")));
            String clickUrl = baseUrl + "click?offer_id=" + encode(offerId) + "&sub_id1=" + encode(user);
            item.put("click_url", clickUrl);
            Map<String, Object> video = (Map<String, Object>) offer.get("rewarded_video");
            if (video != null) {
                Map<String, Object> rewardedVideo = new LinkedHashMap<>();
                rewardedVideo.put("video_url", absolute((String) video.get("video_url")));
                rewardedVideo.put("app_click_url", clickUrl);
                item.put("rewarded_video", rewardedVideo);
            }
            page.add(item);
        }
        send(exchange, 200, gson.toJson(page));
    }

    /** {base}v1/publisher/{pub}/user-profile/{version}/{adwall}/{sub}/(surveys.json | profile.json). */
    private static void userProfile(HttpExchange exchange, String method, String user, String file) throws IOException {
        if (file.equals("surveys.json") && method.equals("GET")) {
            if (!userProfiles.containsKey(user)) {
                send(exchange, 404, error("user profile doesn't exist"));
                return;
            }
            List<Map<String, Object>> answer = new ArrayList<>();
            for (Map<String, Object> survey : surveys) {
                Map<String, Object> item = new LinkedHashMap<>(survey);
                item.put("duration", ((Number) survey.get("duration")).intValue());
                item.put("click_url", baseUrl + "click?survey_id=" + encode((String) survey.get("survey_id"))
                        + "&sub_id1=" + encode(user));
                answer.add(item);
            }
            send(exchange, 200, gson.toJson(answer));
        } else if (file.equals("profile.json") && method.equals("POST")) {
            Map<String, Object> body = readJson(exchange);
            if (body == null) {
                send(exchange, 400, error("no profile"));
                return;
            }
            userProfiles.put(user, body);
            send(exchange, 201, gson.toJson(body));
        } else {
            send(exchange, 404, error("not found"));
        }
    }

    /**
     * {base}click?offer_id=..&sub_id1=.. (or survey_id): records the postback; an offer's click
     * opens a transaction, which the next completed-offers request reports as completed.
     */
    private static void click(HttpExchange exchange, Map<String, String> query) throws IOException {
        String user = query.get("sub_id1");
        String offerId = query.get("offer_id");
        String surveyId = query.get("survey_id");
        if (user == null || (offerId == null && surveyId == null)) {
            send(exchange, 400, error("click needs sub_id1 and offer_id or survey_id"));
            return;
        }
        String clickId = UUID.randomUUID().toString();
        String now = formatTimestamp(System.currentTimeMillis());
        Map<String, Object> click = new LinkedHashMap<>();
        click.put(offerId != null ? "offer_id" : "survey_id", offerId != null ? offerId : surveyId);
        click.put("sub_id1", user);
        click.put("click_id", clickId);
        click.put("timestamp", now);
        clicks.add(click);
        if (offerId != null) {
            Map<String, Object> offer = null;
            for (Map<String, Object> candidate : offers) {
                if (offerId.equals(candidate.get("offer_id"))) {
                    offer = candidate;
                }
            }
            if (offer == null) {
                send(exchange, 404, error("no such offer"));
                return;
            }
            Map<String, Object> transaction = new LinkedHashMap<>();
            transaction.put("offer_name", offer.get("name"));
            transaction.put("offer_id", offerId);
            transaction.put("click_id", clickId);
            transaction.put("timestamp", now);
            transaction.put("currency_adjustment", offer.get("currency_count"));
            transaction.put("description", offer.get("description"));
            transactions.computeIfAbsent(user, k -> new ArrayList<>()).add(transaction);
            pendingCompletions.computeIfAbsent(user, k -> new ArrayList<>()).add(clickId);
        }
        BackendServer.send(exchange, 200, "text/html; charset=utf-8",
                "<html><body>Offer opened.</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange exchange, String folder, String name) throws IOException {
        File file = new File(new File(System.getProperty("offerwall.files", "stubs/data/offerwall"), folder), name);
        if (name.startsWith(".") || !file.isFile()) {
            send(exchange, 404, error("no such file"));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        BackendServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static Map<String, Object> readJson(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return gson.fromJson(BackendServer.readBody(in), new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** Sends the JSON text, or no body when it is null (204). */
    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        BackendServer.send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String error(String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", message);
        return gson.toJson(error);
    }

    /** A path of the seed ("images/x.png") as a URL of this server; full URLs stay as they are. */
    private static String absolute(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl + path;
    }

    private static String encode(String value) {
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String formatTimestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static long parseTimestamp(String timestamp) {
        try {
            return new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).parse(timestamp).getTime();
        } catch (java.text.ParseException e) {
            return System.currentTimeMillis();
        }
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> item : list) {
            result.add(new LinkedHashMap<>(item));
        }
        return result;
    }
}

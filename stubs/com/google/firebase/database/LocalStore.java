// Stand-in for the Firebase Realtime Database server (not part of the real library): one JSON tree
// in memory, loaded from the seed file (setting firebase.seed, default stubs/data/seed.json).
// The app's references and the backend stand-in read and write the same tree through it, and the
// app's ValueEventListeners are told on the Android main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class LocalStore {
    /** Firebase key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    /** The tree: Map<String, Object> nodes with String, Long, Double and Boolean leaves; null when empty. */
    private static Object root;
    private static boolean loaded;
    private static final List<Registration> registrations = new ArrayList<>();

    private LocalStore() {
    }

    /** Deep copy of the plain JSON value at path (maps keyed 0..n come back as lists); null if absent. */
    public static synchronized Object get(String path) {
        ensureLoaded();
        return plain(nodeAt(segments(path)));
    }

    /** Writes plain JSON values (Map/List/String/Number/Boolean) at path; null deletes. */
    public static synchronized void set(String path, Object value) {
        ensureLoaded();
        List<String> at = segments(path);
        // Every write is applied with no security rules evaluated, while the server checks its
        // rules before accepting one.
        root = with(root, at, 0, normalize(value));
        changed(Collections.singletonList(at));
    }

    /** Writes each value at path/key in one step; keys may be relative paths "a/b"; null deletes. */
    public static synchronized void update(String path, Map<String, Object> values) {
        ensureLoaded();
        List<String> base = segments(path);
        List<List<String>> written = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            List<String> at = new ArrayList<>(base);
            at.addAll(segments(entry.getKey()));
            root = with(root, at, 0, normalize(entry.getValue()));
            written.add(at);
        }
        changed(written);
    }

    /** Reloads the seed file and forgets every listener, as a fresh start of the app would. */
    public static synchronized void reset() {
        for (Registration registration : registrations) {
            registration.active = false;
        }
        registrations.clear();
        root = readSeed();
        loaded = true;
    }

    // ---- used by Query and DataSnapshot ----

    static synchronized void attach(Query query, ValueEventListener listener, boolean once) {
        ensureLoaded();
        Registration registration = new Registration(query, listener);
        registration.last = query(nodeAt(segments(query.path)), query);
        if (!once) {
            registrations.add(registration);
        }
        deliver(registration, registration.last, once);
    }

    static synchronized void detach(Query query, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /** Plain copy of a value held by a snapshot: maps keyed 0..n with few holes become lists. */
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean arrayLike = !map.isEmpty();
        for (Object key : map.keySet()) {
            Integer index = intKey((String) key);
            if (index == null || index < 0) {
                arrayLike = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (arrayLike && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                list.set(Integer.parseInt((String) entry.getKey()), plain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put((String) entry.getKey(), plain(entry.getValue()));
        }
        return copy;
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) return out;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) out.add(part);
        }
        return out;
    }

    // ---- the tree ----

    private static void ensureLoaded() {
        if (!loaded) {
            root = readSeed();
            loaded = true;
        }
    }

    private static Object readSeed() {
        String file = System.getProperty("firebase.seed", "stubs/data/seed.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return normalize(fromJson(JsonParser.parseReader(reader)));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the database seed " + file, e);
        }
    }

    /** JSON element to plain values: integral numbers as Long, others as Double. */
    public static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list;
        }
        if (element.getAsJsonPrimitive().isBoolean()) return element.getAsBoolean();
        if (element.getAsJsonPrimitive().isNumber()) {
            BigDecimal number = element.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException notIntegral) {
                return number.doubleValue();
            }
        }
        return element.getAsString();
    }

    /**
     * Deep copy in the tree's form: lists become maps keyed "0".."n", null entries and empty maps
     * vanish, whole doubles become longs, other numbers Long or Double.
     */
    private static Object normalize(Object value) {
        if (value == null) return null;
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                // Keys go in unchecked; the server refuses keys holding . # $ [ ] or /.
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Collection) {
            Map<String, Object> map = new LinkedHashMap<>();
            int index = 0;
            for (Object item : (Collection<?>) value) {
                Object child = normalize(item);
                if (child != null) map.put(String.valueOf(index), child);
                index++;
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) return (long) d;
            return d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Boolean || value instanceof String) return value;
        throw new DatabaseException("Not a plain JSON value: " + value.getClass().getName());
    }

    private static Object nodeAt(List<String> at) {
        Object node = root;
        for (String key : at) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns node with value written at at[i..]; emptied maps are dropped on the way up. */
    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> at, int i, Object value) {
        if (i == at.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
        String key = at.get(i);
        Object child = with(map.get(key), at, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    // ---- queries and ordering ----

    /** Copy of node as the query sees it: children in the query's order, deeper levels by key. */
    private static Object query(Object node, Query query) {
        if (query.orderBy == null && !query.hasEqualTo) return ordered(node);
        if (!(node instanceof Map)) return query.hasEqualTo ? null : node;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> child = (Map.Entry<String, Object>) entry;
            if (!query.hasEqualTo || compareValues(orderValue(child.getValue(), query.orderBy), query.equalTo) == 0) {
                children.add(child);
            }
        }
        Collections.sort(children, (a, b) -> {
            int byValue = compareValues(orderValue(a.getValue(), query.orderBy), orderValue(b.getValue(), query.orderBy));
            return byValue != 0 ? byValue : KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            out.put(child.getKey(), ordered(child.getValue()));
        }
        return out.isEmpty() ? null : out;
    }

    private static Object ordered(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        List<String> keys = new ArrayList<>();
        for (Object key : map.keySet()) keys.add((String) key);
        Collections.sort(keys, KEY_ORDER);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, ordered(map.get(key)));
        }
        return out;
    }

    private static Object orderValue(Object child, String orderBy) {
        if (orderBy == null) return null;
        Object node = child;
        for (String key : segments(orderBy)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Firebase value order: missing first, then false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException tooLarge) {
            return null;
        }
    }

    // ---- listeners ----

    private static void changed(List<List<String>> written) {
        for (Registration registration : registrations) {
            List<String> at = segments(registration.query.path);
            boolean related = false;
            for (List<String> path : written) {
                if (startsWith(path, at) || startsWith(at, path)) {
                    related = true;
                    break;
                }
            }
            if (!related) continue;
            Object now = query(nodeAt(at), registration.query);
            if (!Objects.equals(now, registration.last)) {
                registration.last = now;
                deliver(registration, now, false);
            }
        }
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static void deliver(Registration registration, Object value, boolean once) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (once || registration.active) {
                registration.listener.onDataChange(new DataSnapshot(registration.query.getRef(), value));
            }
        });
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}

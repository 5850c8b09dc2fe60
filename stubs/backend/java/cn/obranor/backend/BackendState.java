// Part of the stand-in for the app's backend server (see BackendServer).
package cn.obranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * The stand-in's in-memory state: the seed JSON (one top-level array per kind of record: partners, machines, codes,
 * trades, notices, ...) plus SMS and safety codes, with helpers shared by all endpoint groups. Records are Gson
 * JsonObjects and are changed in place. Date-times are text "yyyy-MM-dd HH:mm:ss"; at load they are shifted by whole
 * days so that the seed's "seed_date" becomes today. The server calls endpoints one at a time (synchronized on this).
 */
public final class BackendState {
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?");

    public final JsonObject root;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sms = new HashMap<>();      // "mobile|type" -> code
    private final Map<String, String> lastSms = new HashMap<>();  // mobile -> last code sent
    private final Map<String, String> safety = new HashMap<>();   // "partnerId|target" -> code

    public BackendState(JsonObject seed) {
        root = seed;
        String seedDate = str(seed, "seed_date");
        if (!seedDate.isEmpty()) {
            long days = ChronoUnit.DAYS.between(LocalDate.parse(seedDate), LocalDate.now());
            if (days != 0) shiftDates(root, days);
        }
    }

    public static BackendState fromResource(String name) {
        InputStream in = BackendState.class.getResourceAsStream(name);
        if (in == null) return null;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new BackendState(JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static BackendState fromFile(Path file) {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new BackendState(JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void shiftDates(JsonElement e, long days) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                String moved = shifted(en.getValue(), days);
                if (moved != null) en.setValue(new JsonPrimitive(moved));
                else shiftDates(en.getValue(), days);
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                String moved = shifted(a.get(i), days);
                if (moved != null) a.set(i, new JsonPrimitive(moved));
                else shiftDates(a.get(i), days);
            }
        }
    }

    private static String shifted(JsonElement v, long days) {
        if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) return null;
        String s = v.getAsString();
        if (!DATE.matcher(s).matches()) return null;
        return LocalDate.parse(s.substring(0, 10)).plusDays(days) + s.substring(10);
    }

    // ---- records --------------------------------------------------------------------------------------------

    /** The top-level array {@code name}, created empty when the seed has none. */
    public JsonArray list(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            root.add(name, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /** The top-level object {@code name} (e.g. "system"), created empty when absent. */
    public JsonObject object(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonObject()) {
            JsonObject o = new JsonObject();
            root.add(name, o);
            return o;
        }
        return e.getAsJsonObject();
    }

    public JsonObject system() {
        return object("system");
    }

    public List<JsonObject> all(String list) {
        return where(list, o -> true);
    }

    public List<JsonObject> where(String list, Predicate<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(list)) if (e.isJsonObject() && f.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    /** Records whose {@code key} equals {@code value} (compared as text, numbers numerically). */
    public List<JsonObject> where(String list, String key, Object value) {
        return where(list, o -> same(o.get(key), value));
    }

    public JsonObject first(String list, String key, Object value) {
        for (JsonElement e : list(list)) if (e.isJsonObject() && same(e.getAsJsonObject().get(key), value)) return e.getAsJsonObject();
        return null;
    }

    public JsonObject byId(String list, Object id) {
        return isBlank(id) ? null : first(list, "id", id);
    }

    /** Appends {@code o}, giving it the next free numeric "id" when it has none. */
    public JsonObject add(String list, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", nextId(list));
        list(list).add(o);
        return o;
    }

    public boolean remove(String list, JsonObject o) {
        JsonArray a = list(list);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) == o) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    public int nextId(String list) {
        return nextId(list, "id");
    }

    public int nextId(String list, String key) {
        int max = 0;
        for (JsonElement e : list(list)) if (e.isJsonObject()) max = Math.max(max, integer(e.getAsJsonObject(), key));
        return max + 1;
    }

    // ---- partners -------------------------------------------------------------------------------------------

    /** The bytes the app uploaded to the address ending in {@code path} (a partner's avatar), or null. */
    public byte[] uploaded(String path) {
        for (JsonObject p : all("partners")) {
            String data = str(p, "image_data");
            if (!data.isEmpty() && str(p, "image").endsWith("/" + path))
                return Base64.getMimeDecoder().decode(data.substring(data.indexOf("base64,") + 7));
        }
        return null;
    }

    public JsonObject partnerById(Object id) {
        return byId("partners", id);
    }

    /** The partner whose id and (non-empty) current token match, else null. */
    public JsonObject partnerByIdToken(String id, String token) {
        if (isBlank(id) || isBlank(token)) return null;
        JsonObject p = partnerById(id.trim());
        return p != null && token.trim().equals(str(p, "token")) ? p : null;
    }

    public JsonObject partnerByPhone(String telephone) {
        return isBlank(telephone) ? null : first("partners", "telephone", telephone.trim());
    }

    public JsonObject partnerByReferral(String referral) {
        if (isBlank(referral)) return null;
        for (JsonObject p : all("partners")) if (str(p, "referral").equalsIgnoreCase(referral.trim())) return p;
        return null;
    }

    public JsonObject upline(JsonObject partner) {
        int up = integer(partner, "upper_id");
        return up == 0 ? null : partnerById(up);
    }

    /** Direct downlines of a partner. */
    public List<JsonObject> downlines(Object partnerId) {
        return where("partners", "upper_id", partnerId);
    }

    /** Ids of every partner below {@code partnerId} at any depth (and the partner itself if asked). */
    public Set<Integer> teamIds(Object partnerId, boolean includeSelf) {
        Set<Integer> ids = new HashSet<>();
        int self = (int) toNumber(partnerId);
        Deque<Integer> todo = new ArrayDeque<>(List.of(self));
        while (!todo.isEmpty()) {
            for (JsonObject d : downlines(todo.pop())) if (id(d) != self && ids.add(id(d))) todo.push(id(d));
        }
        if (includeSelf) ids.add(self);
        return ids;
    }

    public static int id(JsonObject o) {
        return integer(o, "id");
    }

    // ---- SMS, safety codes, tokens --------------------------------------------------------------------------

    /** Makes a 6-digit SMS code for (mobile, type), prints it (the SMS gateway's part) and keeps it. */
    public String newSmsCode(String mobile, String type) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        sms.put(mobile + "|" + type, code);
        lastSms.put(mobile, code);
        System.out.println("[backend] SMS to " + mobile + " (type " + type + "): verification code " + code);
        return code;
    }

    /** Checks and uses up the SMS code sent to (mobile, type). */
    public boolean takeSmsCode(String mobile, String type, String code) {
        String key = mobile + "|" + type;
        if (isBlank(code) || !code.trim().equals(sms.get(key))) return false;
        sms.remove(key);
        return true;
    }

    public String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** Issues a one-use safety code for (partner, target operation), e.g. "partner/card". */
    public int newSafetyCode(Object partnerId, String target) {
        int code = 100000 + random.nextInt(900000);
        safety.put((int) toNumber(partnerId) + "|" + target.trim().toLowerCase(Locale.ROOT), String.valueOf(code));
        return code;
    }

    /** Checks and uses up a safety code; surrounding JSON quotes (the app may echo them) are ignored. */
    public boolean takeSafetyCode(Object partnerId, String target, String code) {
        if (isBlank(code)) return false;
        String key = (int) toNumber(partnerId) + "|" + target.toLowerCase(Locale.ROOT);
        String c = code.trim().replace("\"", "");
        if (!c.equals(safety.get(key))) return false;
        safety.remove(key);
        return true;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- time -----------------------------------------------------------------------------------------------

    public static String now() {
        return LocalDateTime.now().withNano(0).format(DATE_TIME);
    }

    public static String today() {
        return LocalDate.now().toString();
    }

    public static String yesterday() {
        return LocalDate.now().minusDays(1).toString();
    }

    public static String thisMonth() {
        return YearMonth.now().toString();
    }

    public static String lastMonth() {
        return YearMonth.now().minusMonths(1).toString();
    }

    /** Unix seconds of "yyyy-MM-dd[ HH:mm[:ss]]" (0 for empty text). */
    public static long unix(String dateTime) {
        if (isBlank(dateTime)) return 0;
        String s = dateTime.trim();
        if (s.length() == 10) s += " 00:00:00";
        if (s.length() == 16) s += ":00";
        return LocalDateTime.parse(s, DATE_TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    // ---- figures from trades, machines and codes ------------------------------------------------------------

    /** Sum of trade amounts ("price") of the given partners; kind "pos"/"code"/"vf" or null for all; period is a
     *  date-time prefix ("2025-06-18", "2025-06", "" for all time). */
    public double volume(Collection<Integer> partnerIds, String kind, String period) {
        double sum = 0;
        for (JsonObject t : trades(partnerIds, kind, period)) sum += num(t, "price");
        return round2(sum);
    }

    public int tradeCount(Collection<Integer> partnerIds, String kind, String period) {
        return trades(partnerIds, kind, period).size();
    }

    public List<JsonObject> trades(Collection<Integer> partnerIds, String kind, String period) {
        Set<Integer> ids = new HashSet<>(partnerIds);
        return where("trades", t -> ids.contains(integer(t, "partner_id")) && (kind == null || kind.equals(str(t, "kind")))
                && str(t, "trade_time").startsWith(period));
    }

    /** Activated machines (kind "pos") and/or activated codes (kind "code") of the partners in the period. */
    public int activations(Collection<Integer> partnerIds, String kind, String period) {
        Set<Integer> ids = new HashSet<>(partnerIds);
        int n = 0;
        if (kind == null || kind.equals("pos"))
            n += where("machines", m -> ids.contains(integer(m, "partner_id")) && integer(m, "state") == 1
                    && str(m, "act_time").startsWith(period)).size();
        if (kind == null || kind.equals("code"))
            n += where("codes", c -> ids.contains(integer(c, "partner_id")) && "1".equals(str(c, "act_status"))
                    && str(c, "act_time").startsWith(period)).size();
        return n;
    }

    // ---- JSON and request helpers (static) ------------------------------------------------------------------

    /** Text of a field: "" when missing or null, the JSON text for objects/arrays. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double num(JsonObject o, String key) {
        return toNumber(str(o, key));
    }

    public static int integer(JsonObject o, String key) {
        return (int) num(o, key);
    }

    public static double toNumber(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isBlank(Object v) {
        return v == null || v.toString().trim().isEmpty();
    }

    /** Compares a JSON value with a Java value as text, or numerically when both are numbers. */
    public static boolean same(JsonElement e, Object value) {
        if (e == null || e.isJsonNull() || value == null) return false;
        String a = e.isJsonPrimitive() ? e.getAsString() : e.toString(), b = value.toString().trim();
        if (a.equals(b)) return true;
        try {
            return Double.parseDouble(a) == Double.parseDouble(b);
        } catch (NumberFormatException x) {
            return false;
        }
    }

    /** Builds an object from key/value pairs; null values become "". */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    public static void set(JsonObject o, String key, Object v) {
        if (v == null) o.addProperty(key, "");
        else if (v instanceof JsonElement) o.add(key, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(key, (Number) v);
        else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
        else o.addProperty(key, v.toString());
    }

    /** A copy of the given fields of {@code src}; missing or null fields become "". */
    public static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement e = src.get(k);
            o.add(k, e == null || e.isJsonNull() ? new JsonPrimitive("") : e.deepCopy());
        }
        return o;
    }

    public static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /** Comparator: newest first by a date-time field (then by id, highest first). */
    public static Comparator<JsonObject> newestFirst(String timeKey) {
        return Comparator.comparing((JsonObject o) -> str(o, timeKey)).thenComparingDouble(o -> num(o, "id")).reversed();
    }

    /** The requested page of {@code items}: fields "page" and "pagesize" (default 10); 0- or 1-based as the caller. */
    public static <T> List<T> page(List<T> items, Map<String, String> p, boolean oneBased) {
        int size = intParam(p, "pagesize", 10), page = intParam(p, "page", oneBased ? 1 : 0);
        if (size <= 0) size = 10;
        int index = oneBased ? Math.max(page, 1) - 1 : Math.max(page, 0);
        int from = index * size;
        return from >= items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    public static String param(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    public static int intParam(Map<String, String> p, String key, int def) {
        String v = param(p, key);
        try {
            return v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    public static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password form the app sends and the state stores: md5 hex, lower case, less its last two characters. */
    public static String passHash(String plain) {
        String m = md5(plain);
        return m.substring(0, m.length() - 2);
    }

    /** Masks a phone number as 138****0001. */
    public static String maskPhone(String tel) {
        return tel.length() < 7 ? tel : tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4);
    }
}

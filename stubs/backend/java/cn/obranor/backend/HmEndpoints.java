// Part of the stand-in for the app's backend server (see BackendServer).
package cn.obranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static cn.obranor.backend.BackendState.*;

/**
 * Endpoints of the hm module (Retrofit interface cn.obranor.hm.api.ApiService, paths v4/hm/...; returndata is an
 * array for its list types). Pages are 1-based, 10 a page. The module's requests carry the signed-in partner's id
 * and token, and the parts that belong to a user (own orders, clients, team, income, PK records, own ranking row) are
 * computed for him; a request that names no user gets them for no user: empty lists, zero figures, rank "0".
 */
public final class HmEndpoints {
    private HmEndpoints() {
    }

    public static void register(Map<String, Endpoint> r) {
        r.put("hm/poster/type", (p, s) -> Reply.ok(posterTypes(s)));
        r.put("hm/poster/list", HmEndpoints::posterList);
        r.put("hm/article/list", HmEndpoints::articleList);
        r.put("hm/machine/type", (p, s) -> Reply.ok(machineTypes(s)));
        r.put("hm/machine/product", HmEndpoints::productList);
        r.put("hm/order/list", forUser(HmEndpoints::orderList));
        r.put("hm/income/detail", forUser(HmEndpoints::incomeDetail));
        r.put("hm/team/member", forUser(HmEndpoints::teamMember));
        r.put("hm/member/info", forUser(HmEndpoints::memberInfo));
        r.put("hm/client/list", forUser(HmEndpoints::clientList));
        r.put("hm/rank", forUser(HmEndpoints::rank));
        r.put("hm/pk/record", forUser(HmEndpoints::pkRecords));
    }

    static final String IMAGE_HOST = "http://api.shop.example/", PAGE_HOST = "http://api.courses.example/";

    /** An endpoint for the optional user: null when the request names none; "000012" when id/token do not match. */
    static Endpoint forUser(Endpoint.ForPartner e) {
        return (p, s) -> {
            if (isBlank(p.get("id")) && isBlank(p.get("token"))) return e.handle(null, p, s);
            JsonObject me = s.partnerByIdToken(p.get("id"), p.get("token"));
            return me == null ? Reply.relogin() : e.handle(me, p, s);
        };
    }

    static String absolute(String host, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : host + path.replaceFirst("^/+", "");
    }

    static <T> List<T> page(List<T> items, Map<String, String> p) {
        return BackendState.page(items, p, true);
    }

    static String displayName(JsonObject partner) {
        String name = str(partner, "name").trim();
        return name.isEmpty() ? str(partner, "nickname").trim() : name;
    }

    // ---- posters and articles -------------------------------------------------------------------------------

    static JsonArray posterTypes(BackendState s) {
        JsonArray a = new JsonArray();
        for (JsonObject t : s.all("poster_types")) a.add(obj("id", str(t, "id"), "name", str(t, "name")));
        return a;
    }

    static JsonObject posterList(Map<String, String> p, BackendState s) {
        String type = param(p, "typeID");
        if (s.first("poster_types", "id", type) == null) return Reply.fail("000009", "素材分类不存在");
        List<JsonObject> found = s.where("posters", "type_id", type);
        found.sort(newestFirst("add_time"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : page(found, p))
            items.add(obj("id", str(o, "id"), "type_id", str(o, "type_id"), "title", str(o, "title"),
                    "image", absolute(IMAGE_HOST, str(o, "image")), "thumb", absolute(IMAGE_HOST, str(o, "image")),
                    "add_time", String.valueOf(unix(str(o, "add_time")))));
        return Reply.ok(arr(items));
    }

    /** 讲武堂: the courses (articles and videos), newest first. */
    static JsonObject articleList(Map<String, String> p, BackendState s) {
        List<JsonObject> all = s.all("courses");
        all.sort(newestFirst("addtime"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : page(all, p))
            items.add(obj("title", str(c, "title"), "url", absolute(PAGE_HOST, str(c, "url")), "thumb", absolute(IMAGE_HOST, str(c, "image"))));
        return Reply.ok(arr(items));
    }

    // ---- machines (the shop's goods by kind) ----------------------------------------------------------------

    static JsonArray machineTypes(BackendState s) {
        Map<String, String> types = new LinkedHashMap<>();
        for (JsonObject g : s.all("goods")) types.putIfAbsent(str(g, "type"), str(g, "product_name"));
        JsonArray a = new JsonArray();
        types.forEach((id, name) -> a.add(obj("id", id, "name", name)));
        return a;
    }

    /** The packages of one kind of goods; price is the package price (unit price x number). */
    static JsonObject productList(Map<String, String> p, BackendState s) {
        String type = param(p, "typeID");
        List<JsonObject> goods = s.where("goods", "type", type);
        if (goods.isEmpty()) return Reply.fail("000009", "机具类型不存在");
        goods.sort(Comparator.comparingInt(g -> integer(g, "goods_id")));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject g : page(goods, p))
            items.add(obj("id", str(g, "goods_id"), "name", (str(g, "goods_name") + " " + str(g, "meal_name")).trim(),
                    "price", money(num(g, "unit_price") * num(g, "meal_number")), "thumb", absolute(IMAGE_HOST, str(g, "icon"))));
        return Reply.ok(arr(items));
    }

    // ---- the user's orders, clients, income ------------------------------------------------------------------

    static JsonObject orderList(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> mine = me == null ? new ArrayList<>() : s.where("orders", "partner_id", id(me));
        mine.sort(newestFirst("addtime"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : page(mine, p)) {
            List<String> names = new ArrayList<>();
            if (o.has("goods")) for (JsonElement g : o.getAsJsonArray("goods")) names.add(str(g.getAsJsonObject(), "name"));
            items.add(obj("order_no", str(o, "ordersn"), "name", String.join("、", names), "num", String.valueOf(integer(o, "sum")),
                    "price", money(num(o, "price")), "add_time", String.valueOf(unix(str(o, "addtime")))));
        }
        return Reply.ok(arr(items));
    }

    /** Merchants of the user's activated machines and bound codes, newest first. */
    static JsonObject clientList(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> clients = new ArrayList<>();
        if (me != null) {
            for (JsonObject m : s.where("machines", "partner_id", id(me)))
                if (!str(m, "client").isEmpty()) clients.add(obj("name", str(m, "client"), "mobile", str(m, "mobile"), "time", str(m, "act_time")));
            for (JsonObject c : s.where("codes", "partner_id", id(me)))
                if (!str(c, "merchant_name").isEmpty())
                    clients.add(obj("name", str(c, "merchant_name"), "mobile", str(c, "merchant_phone"), "time", str(c, "bind_time")));
        }
        clients.sort(Comparator.comparing((JsonObject c) -> str(c, "time")).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : page(clients, p))
            items.add(obj("name", str(c, "name"), "mobile", str(c, "mobile"), "add_time", String.valueOf(unix(str(c, "time")))));
        return Reply.ok(arr(items));
    }

    /** Type "4": claim ("申领") rewards of the day or month: current = all, subLeft = those whose machine is activated,
     *  subRight = those whose machine is not activated yet; detailList = that period's rewards. */
    static JsonObject incomeDetail(JsonObject me, Map<String, String> p, BackendState s) {
        if (!param(p, "type").equals("4")) return Reply.fail("000001", "收益类型错误");
        String d = FinanceEndpoints.date(p);
        if (d == null) return FinanceEndpoints.badDate();
        List<JsonObject> found = me == null ? new ArrayList<>() : FinanceEndpoints.incomes(s, id(me), "purchase", d);
        double activated = 0, other = 0;
        for (JsonObject i : found) {
            JsonObject m = s.first("machines", "sn", str(i, "pos_sn"));
            if (m != null && integer(m, "state") == 1) activated += num(i, "income");
            else other += num(i, "income");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject i : page(found, p))
            items.add(obj("price", money(num(i, "income")), "order_no", str(i, "order_no"), "add_time", String.valueOf(unix(str(i, "add_time")))));
        return Reply.ok(obj("current", money(activated + other), "subLeft", money(activated), "subRight", money(other),
                "detailList", arr(items)));
    }

    // ---- team -----------------------------------------------------------------------------------------------

    /** A member's figures: direct invitees, team and own trade volume (all time), machines not / activated. */
    static JsonObject memberFigures(JsonObject m, BackendState s) {
        int id = id(m);
        int active = s.where("machines", x -> integer(x, "partner_id") == id && integer(x, "state") == 1).size();
        return obj("uid", String.valueOf(id), "name", displayName(m), "username", str(m, "telephone"),
                "inviteNum", String.valueOf(s.downlines(id).size()), "transTotal", money(s.volume(s.teamIds(id, true), null, "")),
                "personalTrans", money(s.volume(Set.of(id), null, "")),
                "nonActive", String.valueOf(s.where("machines", "partner_id", id).size() - active), "machineActive", String.valueOf(active));
    }

    /** Type "1": the user's whole team (every depth) whose name, nickname or phone contains the keyword. */
    static JsonObject teamMember(JsonObject me, Map<String, String> p, BackendState s) {
        if (!param(p, "type").equals("1")) return Reply.fail("000001", "查询类型错误");
        String k = param(p, "keyword").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (me != null)
            for (int id : s.teamIds(id(me), false)) {
                JsonObject m = s.partnerById(id);
                if (m != null && (k.isEmpty() || str(m, "name").toLowerCase(Locale.ROOT).contains(k)
                        || str(m, "nickname").toLowerCase(Locale.ROOT).contains(k) || str(m, "telephone").contains(k))) found.add(m);
            }
        found.sort(newestFirst("add_time"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : page(found, p)) items.add(memberFigures(m, s));
        return Reply.ok(arr(items));
    }

    /** One member by uid (within the user's team when the request names a user), with his last 7 days' volume. */
    static JsonObject memberInfo(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject m = s.partnerById(param(p, "uid"));
        if (m == null || me != null && !s.teamIds(id(me), false).contains(id(m))) return Reply.fail("000009", "会员不存在");
        JsonObject o = memberFigures(m, s);
        JsonArray bars = new JsonArray();
        for (int i = 6; i >= 0; i--) {
            LocalDate day = LocalDate.now().minusDays(i);
            bars.add(obj("num", String.valueOf(Math.round(s.volume(Set.of(id(m)), null, day.toString()))),
                    "inputTime", day.toString().substring(5)));
        }
        o.add("purchaseList", bars);
        return Reply.ok(o);
    }

    /** Type "2": partners ranked by this month's own trade volume (those with none are not ranked). */
    static JsonObject rank(JsonObject me, Map<String, String> p, BackendState s) {
        if (!param(p, "type").equals("2")) return Reply.fail("000001", "排行类型错误");
        String month = thisMonth();
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject partner : s.all("partners")) {
            double total = s.volume(Set.of(id(partner)), null, month);
            if (total > 0) ranked.add(obj("id", id(partner), "total", total));
        }
        ranked.sort(Comparator.comparingDouble((JsonObject o) -> -num(o, "total")).thenComparingInt(BackendState::id));
        String myRank = "0", myTotal = "0.00";
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).addProperty("rank", i + 1);
            if (me != null && id(ranked.get(i)) == id(me)) myRank = String.valueOf(i + 1);
        }
        if (me != null) myTotal = money(s.volume(Set.of(id(me)), null, month));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : page(ranked, p)) {
            JsonObject partner = s.partnerById(id(r));
            JsonObject team = s.byId("teams", integer(partner, "team_id"));
            items.add(obj("rank", str(r, "rank"), "name", displayName(partner), "username", maskPhone(str(partner, "telephone")),
                    "teamName", str(team, "name"), "total", money(num(r, "total")), "avatar", absolute(IMAGE_HOST, str(partner, "image"))));
        }
        return Reply.ok(obj("myRank", obj("rank", myRank, "total", myTotal), "list", arr(items)));
    }

    /** The user's PK records (the seed holds none). */
    static JsonObject pkRecords(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> mine = me == null ? new ArrayList<>()
                : s.where("pk_records", r -> integer(r, "partner_id") == id(me) || integer(r, "rival_id") == id(me));
        mine.sort(newestFirst("add_time"));
        return Reply.ok(arr(page(mine, p)));
    }
}

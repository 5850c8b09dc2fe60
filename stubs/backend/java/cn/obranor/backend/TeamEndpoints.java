// Part of the stand-in for the app's backend server (see BackendServer).
package cn.obranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static cn.obranor.backend.BackendState.*;
import static cn.obranor.backend.Endpoint.authed;

/**
 * Team endpoints of the backend stand-in: team members, a member's figures, machines activated in the team, the
 * team ranking, distributing machines to a member and the distribution records, ranks and activation cashback a
 * partner sets for his direct downlines.
 */
public final class TeamEndpoints {
    private TeamEndpoints() {
    }

    public static void register(Map<String, Endpoint> r) {
        r.put("team/index", authed(TeamEndpoints::members));
        r.put("team/pos", authed(TeamEndpoints::activatedPos));
        r.put("team/content", authed(TeamEndpoints::content));
        r.put("team/ranking", authed(TeamEndpoints::ranking));
        r.put("team/distribute", authed(TeamEndpoints::distribute));
        r.put("team/transfer", authed(TeamEndpoints::transfers));
        r.put("team/transferdetails", authed(TeamEndpoints::transferDetails));
        r.put("team/getranklist", authed(TeamEndpoints::rankList));
        r.put("team/setrank", authed(TeamEndpoints::setRank));
        r.put("team/getgoods", forMember(TeamEndpoints::cashbackGoods));
        r.put("team/setbackcash", forMember(TeamEndpoints::setBackCash));
    }

    /** An endpoint about a member: the token names the partner, id names himself or one of his direct downlines
     *  (the cashback screen sends the downline's id with the user's own token). */
    interface ForMember {
        JsonObject handle(JsonObject me, JsonObject member, Map<String, String> p, BackendState s);
    }

    static Endpoint forMember(ForMember e) {
        return (p, s) -> {
            String token = param(p, "token");
            JsonObject me = token.isEmpty() ? null : s.first("partners", "token", token);
            JsonObject member = s.partnerById(param(p, "id"));
            if (me == null || member == null) return Reply.relogin();
            if (member != me && integer(member, "upper_id") != id(me)) return Reply.fail("000010", "只能设置直属伙伴");
            return e.handle(me, member, p, s);
        };
    }

    static JsonObject notInTeam() {
        return Reply.fail("000009", "该伙伴不在您的团队中");
    }

    static JsonObject member(JsonObject me, String partnerId, BackendState s) {
        JsonObject m = s.partnerById(partnerId);
        return m != null && s.teamIds(id(me), false).contains(id(m)) ? m : null;
    }

    // ---- members and figures --------------------------------------------------------------------------------

    /** type 1 direct downlines, 0 the rest of the team below them; keyword in nickname, name or phone. Page 0-based. */
    static JsonObject members(JsonObject me, Map<String, String> p, BackendState s) {
        boolean direct = !param(p, "type").equals("0");
        String keyword = param(p, "keyword");
        Set<Integer> team = s.teamIds(id(me), false);
        List<JsonObject> found = s.where("partners", m -> team.contains(id(m))
                && (integer(m, "upper_id") == id(me)) == direct
                && (keyword.isEmpty() || str(m, "nickname").contains(keyword) || str(m, "name").contains(keyword)
                || str(m, "telephone").contains(keyword)));
        found.sort(newestFirst("add_time"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : page(found, p, false))
            items.add(obj("id", String.valueOf(id(m)), "image", str(m, "image"),
                    "nickname", str(m, "nickname").isBlank() ? MachineEndpoints.displayName(m) : str(m, "nickname"),
                    "telephone", str(m, "telephone"), "count", String.valueOf(s.downlines(id(m)).size())));
        return Reply.ok(obj("count", String.valueOf(found.size()), "arylist", arr(items)));
    }

    /** Machines activated in the partner's team (himself included): type 1 today, 2 this month, 3 last month,
     *  0 all; keyword in SN or merchant. Newest first, page 0-based. */
    static JsonObject activatedPos(JsonObject me, Map<String, String> p, BackendState s) {
        String period = switch (param(p, "type")) {
            case "1" -> today();
            case "2" -> thisMonth();
            case "3" -> lastMonth();
            default -> "";
        };
        String keyword = param(p, "keyword").toUpperCase();
        Set<Integer> team = s.teamIds(id(me), true);
        List<JsonObject> found = s.where("machines", m -> team.contains(integer(m, "partner_id")) && MachineEndpoints.activated(m)
                && str(m, "act_time").startsWith(period)
                && (keyword.isEmpty() || str(m, "sn").toUpperCase().contains(keyword) || str(m, "client").contains(keyword)));
        found.sort(newestFirst("act_time"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : page(found, p, false))
            items.add(obj("time", str(m, "act_time"), "pos_sn", str(m, "sn"),
                    "name", str(m, "client").isEmpty() ? "未登记商户" : str(m, "client")));
        return Reply.ok(obj("count", found.size(), "arylist", arr(items)));
    }

    static String cashbackText(JsonObject member, BackendState s) {
        List<String> parts = new ArrayList<>();
        for (JsonObject g : s.all("cashback_goods")) {
            JsonObject set = cashback(s, id(member), integer(g, "gid"));
            parts.add(str(g, "name") + (set == null ? "未设置" : str(set, "inlimitCash") + "元"));
        }
        return "返现设置：" + String.join("；", parts);
    }

    /** A team member's figures for today (ytd_), this month, last month and all time, personal and with his team. */
    static JsonObject content(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject m = member(me, param(p, "partnerid"), s);
        if (m == null) return notInTeam();
        int mid = id(m);
        Set<Integer> self = Set.of(mid), team = s.teamIds(mid, true);
        JsonObject o = obj("name", MachineEndpoints.displayName(m), "image", str(m, "image"), "telephone", str(m, "telephone"),
                "rank", integer(m, "rank"), "countpos", s.where("machines", "partner_id", mid).size());
        String[][] periods = {{"", ""}, {"ytd_", today()}, {"month_", thisMonth()}, {"last_", lastMonth()}};
        for (String[] period : periods) {
            o.addProperty(period[0] + "act", s.activations(self, null, period[1]));
            o.addProperty(period[0] + "teamact", s.activations(team, null, period[1]));
            o.addProperty(period[0] + "volume", s.volume(self, null, period[1]));
            o.addProperty(period[0] + "teamvolume", s.volume(team, null, period[1]));
        }
        Set<Integer> below = s.teamIds(mid, false);
        o.addProperty("all_partner", below.size());
        o.addProperty("month_partner", s.where("partners", x -> below.contains(id(x)) && str(x, "add_time").startsWith(thisMonth())).size());
        o.addProperty("minnumber", integer(s.system(), "distribute_min"));
        boolean direct = integer(m, "upper_id") == id(me);
        boolean mayCash = direct && integer(me, "is_backcash") == 1;
        o.addProperty("is_upperbackcash", mayCash ? "1" : "0");
        o.addProperty("tips_upperback", mayCash ? "" : !direct ? "只能设置直属伙伴的返现" : "您暂无设置返现的权限");
        o.addProperty("tips_partenrback", cashbackText(m, s));
        // "0": the rank of this direct downline may still be set (once) by the partner
        o.addProperty("is_setsubrank", direct && integer(me, "is_setsubrank") == 1 && integer(m, "subrank") == 0 ? "0" : "1");
        List<JsonObject> issued = s.where("codes", c -> integer(c, "partner_id") == mid && integer(c, "source") == 1);
        int dyf = CodeEndpoints.freeCodes(s, id(me), "1").size(), hc = CodeEndpoints.freeCodes(s, id(me), "2").size();
        o.add("codedata", obj("count_dyf", String.valueOf(dyf), "count_hc", String.valueOf(hc),
                "current_count", String.valueOf(dyf + hc), "all_count", String.valueOf(issued.size()),
                "bind_count", String.valueOf(issued.stream().filter(CodeEndpoints::activated).count())));
        return Reply.ok(o);
    }

    /** The team's members by this month's volume (top 10), with the team's month and all-time volume. */
    static JsonObject ranking(JsonObject me, Map<String, String> p, BackendState s) {
        Set<Integer> team = s.teamIds(id(me), true);
        List<JsonObject> rows = new ArrayList<>();
        for (int mid : s.teamIds(id(me), false)) {
            JsonObject m = s.partnerById(mid);
            rows.add(obj("id", String.valueOf(mid), "image", str(m, "image"), "name", MachineEndpoints.displayName(m),
                    "pos", String.valueOf(s.activations(Set.of(mid), "pos", "")), "volume", s.volume(Set.of(mid), null, thisMonth())));
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> -num(o, "volume")).thenComparing(o -> str(o, "id")));
        return Reply.ok(obj("monthvolume", s.volume(team, null, thisMonth()), "allvolume", s.volume(team, null, ""),
                "count", rows.size(), "arylist", arr(rows.subList(0, Math.min(10, rows.size())))));
    }

    // ---- distributing machines ------------------------------------------------------------------------------

    /** Moves the partner's machines (arylist [{"posid":"3,5"}]) to a member of his team and records each move. */
    static JsonObject distribute(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject to = member(me, param(p, "partnerid"), s);
        if (to == null) return notInTeam();
        List<JsonObject> machines = new ArrayList<>();
        for (String pid : new LinkedHashSet<>(MachineEndpoints.idList(param(p, "arylist"), "posid"))) {
            JsonObject m = s.byId("machines", pid);
            if (m == null || integer(m, "partner_id") != id(me)) return Reply.fail("000009", "机具不存在或不属于您");
            machines.add(m);
        }
        if (machines.isEmpty()) return Reply.fail("000001", "请选择要划拨的机具");
        String now = now();
        for (JsonObject m : machines) {
            m.addProperty("partner_id", id(to));
            s.add("transfers", obj("id", s.nextId("transfers"), "from_id", id(me), "to_id", id(to), "machine_id", id(m),
                    "sn", str(m, "sn"), "add_time", now));
        }
        return Reply.ok("划拨成功", obj("count", machines.size()));
    }

    /** The partner's machine transfers grouped by receiver, latest first. Page 1-based. */
    static JsonObject transfers(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> mine = s.where("transfers", "from_id", id(me));
        mine.sort(newestFirst("add_time"));
        Map<Integer, Set<Integer>> byReceiver = new LinkedHashMap<>();
        for (JsonObject t : mine) byReceiver.computeIfAbsent(integer(t, "to_id"), k -> new LinkedHashSet<>()).add(integer(t, "machine_id"));
        List<JsonObject> rows = new ArrayList<>();
        byReceiver.forEach((to, machines) -> {
            JsonObject m = s.partnerById(to);
            if (m != null)
                rows.add(obj("userid", String.valueOf(to), "count", String.valueOf(machines.size()), "telephone", str(m, "telephone"),
                        "name", MachineEndpoints.displayName(m), "image", MachineEndpoints.relative(str(m, "image"))));
        });
        return Reply.ok(obj("count", rows.size(), "arylist", arr(page(rows, p, true))));
    }

    /** Machines the partner transferred to one receiver (keyword = his id): type 2 activated, 1 not. Page 1-based. */
    static JsonObject transferDetails(JsonObject me, Map<String, String> p, BackendState s) {
        int to = intParam(p, "keyword", 0);
        Set<Integer> ids = new LinkedHashSet<>();
        List<JsonObject> mine = s.where("transfers", t -> integer(t, "from_id") == id(me) && integer(t, "to_id") == to);
        mine.sort(newestFirst("add_time"));
        for (JsonObject t : mine) ids.add(integer(t, "machine_id"));
        List<JsonObject> act = new ArrayList<>(), unact = new ArrayList<>();
        for (int mid : ids) {
            JsonObject m = s.byId("machines", mid);
            if (m != null) (MachineEndpoints.activated(m) ? act : unact).add(m);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : page(param(p, "type").equals("1") ? unact : act, p, true))
            items.add(obj("pos_sn", str(m, "sn"), "image", MachineEndpoints.relative(str(m, "image")), "name", str(m, "name")));
        return Reply.ok(obj("actcount", String.valueOf(act.size()), "count", String.valueOf(unact.size()), "arylist", arr(items)));
    }

    // ---- ranks ----------------------------------------------------------------------------------------------

    /** The ranks the partner may give a downline: those below his own. */
    static JsonObject rankList(JsonObject me, Map<String, String> p, BackendState s) {
        JsonArray items = new JsonArray();
        JsonObject sys = s.system();
        if (sys.has("hierarchy"))
            for (JsonElement e : sys.getAsJsonArray("hierarchy")) {
                int key = integer(e.getAsJsonObject(), "key");
                if (key >= 1 && key < integer(me, "rank")) items.add(obj("rank", "R" + key, "rankVal", String.valueOf(key)));
            }
        return Reply.ok(obj("count", items.size(), "arylist", items));
    }

    /** Sets (once) the rank of a direct downline; his rank becomes at least that one. */
    static JsonObject setRank(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject m = member(me, param(p, "partnerid"), s);
        if (m == null) return notInTeam();
        if (integer(m, "upper_id") != id(me)) return Reply.fail("000010", "只能设置直属伙伴的等级");
        if (integer(me, "is_setsubrank") != 1) return Reply.fail("000010", "您暂无设置等级的权限");
        if (integer(m, "subrank") != 0) return Reply.fail("000011", "该伙伴的等级已设置过");
        int rank = intParam(p, "subrank", 0);
        if (rank < 1 || rank >= integer(me, "rank")) return Reply.fail("000001", "请选择低于您等级的级别");
        m.addProperty("subrank", rank);
        if (rank > integer(m, "rank")) m.addProperty("rank", rank);
        return Reply.ok("设置成功", new JsonObject());
    }

    // ---- activation cashback --------------------------------------------------------------------------------

    static JsonObject cashback(BackendState s, int partnerId, int gid) {
        for (JsonObject c : s.where("cashback", "partner_id", partnerId)) if (integer(c, "gid") == gid) return c;
        return null;
    }

    /** The most the partner may give the member for a product: his own setting, else the product's maximum. */
    static double cap(JsonObject me, JsonObject member, JsonObject goods, String key, BackendState s) {
        double max = num(goods, key + "Val");
        if (member == me) return max;
        JsonObject own = cashback(s, id(me), integer(goods, "gid"));
        return own == null || !str(own, key + "Cash").matches("\\d+(\\.\\d+)?") ? max : Math.min(max, num(own, key + "Cash"));
    }

    static String capText(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : money(v);
    }

    /** Cashback per product for the member (or the partner himself): the allowed maximum and the current setting. */
    static JsonObject cashbackGoods(JsonObject me, JsonObject member, Map<String, String> p, BackendState s) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject g : s.all("cashback_goods")) {
            JsonObject set = cashback(s, id(member), integer(g, "gid"));
            items.add(obj("gid", integer(g, "gid"), "name", str(g, "name"),
                    "inlimitVal", capText(cap(me, member, g, "inlimit", s)), "outlimitVal", capText(cap(me, member, g, "outlimit", s)),
                    "inlimitCash", set == null ? "未设置" : str(set, "inlimitCash"), "outlimitCash", set == null ? "未设置" : str(set, "outlimitCash")));
        }
        return Reply.ok(obj("count", items.size(), "arylist", arr(items)));
    }

    static Map<Integer, String> amounts(String json) {
        Map<Integer, String> out = new LinkedHashMap<>();
        for (JsonElement e : MachineEndpoints.parseArray(json))
            if (e.isJsonObject()) out.put(integer(e.getAsJsonObject(), "gid"), str(e.getAsJsonObject(), "backcash").trim());
        return out;
    }

    /** Sets a direct downline's activation cashback (inlimits / outlimits [{gid, backcash}]) within the caps. */
    static JsonObject setBackCash(JsonObject me, JsonObject member, Map<String, String> p, BackendState s) {
        if (member == me) return Reply.fail("000010", "不能设置自己的返现");
        if (integer(me, "is_backcash") != 1) return Reply.fail("000010", "您暂无设置返现的权限");
        Map<Integer, String> in = amounts(param(p, "inlimits")), out = amounts(param(p, "outlimits"));
        if (in.isEmpty()) return Reply.fail("000001", "请填写返现金额");
        for (String[] kind : new String[][]{{"inlimit", "有效期内"}, {"outlimit", "有效期外"}}) {
            for (Map.Entry<Integer, String> en : (kind[0].equals("inlimit") ? in : out).entrySet()) {
                JsonObject g = s.first("cashback_goods", "gid", en.getKey());
                if (g == null) return Reply.fail("000009", "返现项目不存在");
                if (!en.getValue().matches("\\d+(\\.\\d{1,2})?")) return Reply.fail("000001", str(g, "name") + "金额格式不正确");
                double cap = cap(me, member, g, kind[0], s);
                if (toNumber(en.getValue()) > cap)
                    return Reply.fail("000001", str(g, "name") + kind[1] + "返现最大值为" + capText(cap));
            }
        }
        for (Map.Entry<Integer, String> en : in.entrySet()) {
            JsonObject set = cashback(s, id(member), en.getKey());
            if (set == null) set = s.add("cashback", obj("partner_id", id(member), "gid", en.getKey(), "inlimitCash", "0", "outlimitCash", "0"));
            set.addProperty("inlimitCash", en.getValue());
            if (out.containsKey(en.getKey())) set.addProperty("outlimitCash", out.get(en.getKey()));
            set.addProperty("set_by", id(me));
            set.addProperty("set_time", now());
        }
        return Reply.ok("修改成功", new JsonObject());
    }
}

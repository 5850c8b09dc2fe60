// Part of the stand-in for the app's backend server (see BackendServer).
package cn.obranor.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static cn.obranor.backend.BackendState.*;
import static cn.obranor.backend.Endpoint.authed;

/**
 * Activation / invite code endpoints of the backend stand-in: the partner's codes and poster serials, public codes,
 * rate plans, issuing codes to a downline, and the merchants who used the codes with their trades. A code is free
 * (can be issued) while no merchant is bound to it; brand "1" 电银付, "2" 海草; source 1 codes, 2 poster serials;
 * rate_id 0 = the standard (first) rate plan.
 */
public final class CodeEndpoints {
    private CodeEndpoints() {
    }

    public static void register(Map<String, Endpoint> r) {
        r.put("code/code_list", authed(CodeEndpoints::codeList));
        r.put("code/public_code", authed(CodeEndpoints::publicCodes));
        r.put("code/rate_list", authed(CodeEndpoints::rateList));
        r.put("code/rate_info", authed(CodeEndpoints::rateInfo));
        r.put("code/set_rate", authed(CodeEndpoints::setRate));
        r.put("code/remove_rate", authed(CodeEndpoints::removeRate));
        r.put("code/distribute", authed(CodeEndpoints::distribute));
        r.put("code/client_list", authed(CodeEndpoints::clientList));
        r.put("code/client_detail", authed(CodeEndpoints::clientDetail));
        r.put("code/trade_list", authed(CodeEndpoints::tradeList));
        r.put("code/edit_name", authed(CodeEndpoints::editName));
    }

    static boolean bound(JsonObject c) {
        return !str(c, "merchant_name").isEmpty() || "1".equals(str(c, "act_status"));
    }

    static boolean activated(JsonObject c) {
        return "1".equals(str(c, "act_status"));
    }

    /** Codes of the partner that can still be issued: brand given (or any), invite codes, private, unbound. */
    static List<JsonObject> freeCodes(BackendState s, int partnerId, String brand) {
        return s.where("codes", c -> integer(c, "partner_id") == partnerId && integer(c, "source") == 1 && integer(c, "is_public") == 0
                && !bound(c) && (brand == null || brand.equals(str(c, "brand"))));
    }

    static JsonObject ownCode(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject c = s.byId("codes", param(p, "codeid"));
        return c != null && integer(c, "partner_id") == id(me) ? c : null;
    }

    static JsonObject noCode() {
        return Reply.fail("000009", "激活码不存在");
    }

    static List<JsonObject> codeTrades(BackendState s, JsonObject code, String type) {
        List<JsonObject> list = s.where("trades", t -> "code".equals(str(t, "kind")) && integer(t, "code_id") == id(code)
                && (type == null || type.equals(str(t, "type"))));
        list.sort(newestFirst("trade_time"));
        return list;
    }

    /** source 1 codes / 2 poster serials of the partner; type 0 only the free ones. invitecount: those of the
     *  list not activated yet (text). Page 0-based. */
    static JsonObject codeList(JsonObject me, Map<String, String> p, BackendState s) {
        int source = intParam(p, "source", 1);
        boolean freeOnly = param(p, "type").equals("0");
        List<JsonObject> found = s.where("codes", c -> integer(c, "partner_id") == id(me) && integer(c, "source") == source
                && (!freeOnly || !bound(c)));
        int notActivated = 0;
        for (JsonObject c : found) if (!activated(c)) notActivated++;
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : page(found, p, false))
            items.add(obj("id", String.valueOf(id(c)), "code_no", str(c, "code_no"), "qrcode_url", str(c, "qrcode_url"),
                    "rate_id", String.valueOf(integer(c, "rate_id")), "act_status", str(c, "act_status")));
        return Reply.ok(obj("invitecount", String.valueOf(notActivated), "count", found.size(), "arylist", arr(items)));
    }

    /** The platform's public codes; act_count = merchants activated through the code. */
    static JsonObject publicCodes(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : s.where("codes", "is_public", 1)) {
            Set<String> merchants = new HashSet<>();
            if (activated(c) && !str(c, "merchant_name").isEmpty()) merchants.add(str(c, "merchant_name"));
            for (JsonObject t : codeTrades(s, c, null)) if (!str(t, "merchant_name").isEmpty()) merchants.add(str(t, "merchant_name"));
            items.add(obj("code_no", str(c, "code_no"), "act_count", String.valueOf(merchants.size()),
                    "rate_id", String.valueOf(integer(c, "rate_id")), "qrcode_url", str(c, "qrcode_url")));
        }
        return Reply.ok(obj("code", arr(items)));
    }

    static JsonObject rateList(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject rate : s.all("rates")) items.add(obj("id", String.valueOf(id(rate)), "title", str(rate, "title")));
        return Reply.ok(obj("count", items.size(), "arylist", arr(items)));
    }

    static JsonObject rateInfo(JsonObject me, Map<String, String> p, BackendState s) {
        String rateid = param(p, "rateid").replace("\"", "");
        List<JsonObject> rates = s.all("rates");
        JsonObject rate = rateid.isEmpty() || toNumber(rateid) == 0 ? (rates.isEmpty() ? null : rates.get(0)) : s.byId("rates", rateid);
        if (rate == null) return Reply.fail("000009", "费率不存在");
        JsonObject o = pick(rate, "title", "sing_trade_max", "total_limit", "start_time", "end_time", "qrcode_service", "credit",
                "credit_service", "debit", "debit_service", "large_credit", "large_credit_service", "large_debit",
                "large_debit_service", "activity_credit_service", "qrcode");
        o.addProperty("id", String.valueOf(id(rate)));
        return Reply.ok(obj("rate", o));
    }

    /** Gives the chosen rate plan to the listed codes of the partner (arylist [{"codeid":"1,2,3"}]). */
    static JsonObject setRate(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject rate = s.byId("rates", param(p, "rateid"));
        if (rate == null) return Reply.fail("000001", "请选择费率");
        List<JsonObject> codes = new ArrayList<>();
        for (String cid : MachineEndpoints.idList(param(p, "arylist"), "codeid")) {
            JsonObject c = s.byId("codes", cid);
            if (c == null || integer(c, "partner_id") != id(me)) return noCode();
            codes.add(c);
        }
        if (codes.isEmpty()) return Reply.fail("000001", "请选择激活码");
        for (JsonObject c : codes) c.addProperty("rate_id", id(rate));
        return Reply.ok("设置成功", obj("count", codes.size()));
    }

    /** Drops a code's own rate plan: it falls back to the standard one. */
    static JsonObject removeRate(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject c = ownCode(me, p, s);
        if (c == null) return noCode();
        c.addProperty("rate_id", 0);
        return Reply.ok("设置成功", new JsonObject());
    }

    /** Issues number free codes of a brand (type 1 电银付 / 2 海草) to a member of the partner's team. */
    static JsonObject distribute(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject to = s.partnerById(param(p, "partnerid"));
        if (to == null || !s.teamIds(id(me), false).contains(id(to))) return Reply.fail("000009", "该伙伴不在您的团队中");
        String brand = param(p, "type").equals("2") ? "2" : "1";
        int number = intParam(p, "number", 0);
        if (number <= 0) return Reply.fail("000001", "请输入正确的下发数量");
        List<JsonObject> free = freeCodes(s, id(me), brand);
        if (number > free.size()) return Reply.fail("000013", "可下发的" + (brand.equals("1") ? "电银付" : "海草") + "激活码不足");
        String now = now();
        for (JsonObject c : free.subList(0, number)) {
            c.addProperty("partner_id", id(to));
            c.addProperty("issued_by", id(me));
            c.addProperty("issue_time", now);
        }
        return Reply.ok("下发成功", obj("count", number));
    }

    static JsonObject clientItem(JsonObject c, BackendState s) {
        List<JsonObject> trades = codeTrades(s, c, null);
        return obj("id", String.valueOf(id(c)), "code_no", str(c, "code_no"), "merchant_name", str(c, "merchant_name"),
                "merchant_phone", str(c, "merchant_phone"), "total_volume", money(MachineEndpoints.sum(trades, "price")),
                "trade_count", String.valueOf(trades.size()), "status", activated(c) ? "已激活" : "未激活");
    }

    /** Merchants bound through the partner's codes: type "0" activated, "1" bound but not activated. Page 0-based. */
    static JsonObject clientList(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> bound = s.where("codes", c -> integer(c, "partner_id") == id(me) && !str(c, "merchant_name").isEmpty());
        bound.sort(newestFirst("bind_time"));
        boolean wantActive = !param(p, "type").equals("1");
        List<JsonObject> found = new ArrayList<>();
        int act = 0;
        for (JsonObject c : bound) {
            if (activated(c)) act++;
            if (activated(c) == wantActive) found.add(c);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : page(found, p, false)) items.add(clientItem(c, s));
        return Reply.ok(obj("actcount", String.valueOf(act), "bindcount", String.valueOf(bound.size() - act),
                "count", found.size(), "arylist", arr(items)));
    }

    static JsonObject clientDetail(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject c = ownCode(me, p, s);
        if (c == null) return noCode();
        JsonObject o = clientItem(c, s);
        o.addProperty("bind_time", str(c, "bind_time"));
        o.addProperty("act_status", activated(c) ? "1" : "0");
        o.addProperty("rate_id", String.valueOf(integer(c, "rate_id")));
        o.addProperty("total_profit", money(MachineEndpoints.sum(codeTrades(s, c, null), "profit")));
        return Reply.ok(obj("code", o));
    }

    /** A code merchant's trades: type "1" quick pay, "2" code pay; newest first, page 0-based. */
    static JsonObject tradeList(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject c = ownCode(me, p, s);
        if (c == null) return noCode();
        List<JsonObject> trades = codeTrades(s, c, param(p, "type").equals("2") ? "2" : "1");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : page(trades, p, false))
            items.add(obj("trade_time", str(t, "trade_time"), "price", money(num(t, "price")), "volume", money(num(t, "profit"))));
        return Reply.ok(obj("count", trades.size(), "arylist", arr(items)));
    }

    static JsonObject editName(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject c = ownCode(me, p, s);
        if (c == null) return noCode();
        if (!bound(c)) return Reply.fail("000011", "该码尚未绑定商户");
        String name = param(p, "name");
        if (name.isEmpty()) return Reply.fail("000001", "名称不能为空");
        if (name.length() > 30) return Reply.fail("000001", "名称不能超过30个字");
        c.addProperty("merchant_name", name);
        return Reply.ok("设置成功", new JsonObject());
    }
}

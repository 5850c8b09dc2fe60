// Part of the stand-in for the app's backend server (see BackendServer).
package cn.obranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static cn.obranor.backend.BackendState.*;
import static cn.obranor.backend.Endpoint.authed;

/**
 * Money endpoints of the backend stand-in: income figures and statements (bill/...), withdrawals (system/cash,
 * Partner/cashList) and the points exchange (Activity/...). Also registers the v5 merchant and the hm groups.
 * Bill type 4 (withdrawal) is the expense, as the app reads it; the other bill types are income.
 */
public final class FinanceEndpoints {
    private FinanceEndpoints() {
    }

    public static void register(Map<String, Endpoint> r) {
        r.put("bill/my_income", authed(FinanceEndpoints::myIncome));
        r.put("bill/type", authed(FinanceEndpoints::billTypes));
        r.put("bill/bill_detail", authed(FinanceEndpoints::billDetail));
        r.put("bill/personal", authed(FinanceEndpoints::personal));
        r.put("bill/team", authed(FinanceEndpoints::team));
        r.put("bill/actback", authed(FinanceEndpoints::actBack));
        r.put("bill/recommend", authed((me, p, s) -> allowance(me, p, s, "recommend")));
        r.put("bill/gardener", authed((me, p, s) -> allowance(me, p, s, "gardener")));
        r.put("bill/tutor", authed((me, p, s) -> allowance(me, p, s, "tutor")));
        r.put("system/cash", authed(FinanceEndpoints::cash));
        r.put("partner/cashlist", authed(FinanceEndpoints::cashList));
        r.put("activity/integral", authed(FinanceEndpoints::integral));
        r.put("activity/goodslist", authed(FinanceEndpoints::goodsList));
        r.put("activity/itgexchange", authed(FinanceEndpoints::itgExchange));
        r.put("activity/exchangelist", authed(FinanceEndpoints::exchangeList));
        MerchantEndpoints.register(r);
        HmEndpoints.register(r);
    }

    static boolean expense(JsonObject bill) {
        return integer(bill, "type") == 4;
    }

    /** Income bills (all types but the expenses) of the partner whose add_time starts with {@code period}. */
    static double billIncome(BackendState s, int partnerId, String period) {
        double sum = 0;
        for (JsonObject b : s.where("bills", "partner_id", partnerId))
            if (!expense(b) && str(b, "add_time").startsWith(period)) sum += num(b, "price");
        return round2(sum);
    }

    static double billSum(BackendState s, int partnerId, int type, String period) {
        double sum = 0;
        for (JsonObject b : s.where("bills", "partner_id", partnerId))
            if (integer(b, "type") == type && str(b, "add_time").startsWith(period)) sum += num(b, "price");
        return round2(sum);
    }

    /** Sum of trade profits of the partners in the period. */
    static double profit(BackendState s, Set<Integer> ids, String period) {
        double sum = 0;
        for (JsonObject t : s.trades(ids, null, period)) sum += num(t, "profit");
        return round2(sum);
    }

    static List<JsonObject> incomes(BackendState s, int partnerId, String kind, String period) {
        List<JsonObject> list = s.where("incomes", i -> integer(i, "partner_id") == partnerId && kind.equals(str(i, "kind"))
                && str(i, "add_time").startsWith(period));
        list.sort(newestFirst("add_time"));
        return list;
    }

    static double incomeSum(BackendState s, int partnerId, String kind, String period) {
        double sum = 0;
        for (JsonObject i : incomes(s, partnerId, kind, period)) sum += num(i, "income");
        return round2(sum);
    }

    /** The request's "date": "yyyy-MM-dd" (day) or "yyyy-MM" (month); null when it is neither. */
    static String date(Map<String, String> p) {
        String d = param(p, "date");
        try {
            if (d.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(d).toString();
            if (d.matches("\\d{4}-\\d{2}")) return YearMonth.parse(d).toString();
        } catch (DateTimeParseException ignored) {
            // falls through to "bad date"
        }
        return null;
    }

    /** The day before a "yyyy-MM-dd" date, or the month before a "yyyy-MM" month. */
    static String previous(String period) {
        return period.length() == 10 ? LocalDate.parse(period).minusDays(1).toString() : YearMonth.parse(period).minusMonths(1).toString();
    }

    static JsonObject badDate() {
        return Reply.fail("000001", "日期格式不正确");
    }

    static JsonObject balance(JsonObject me) {
        if (!me.has("balance") || !me.get("balance").isJsonObject()) me.add("balance", new JsonObject());
        return me.getAsJsonObject("balance");
    }

    // ---- income figures -------------------------------------------------------------------------------------

    static JsonObject myIncome(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject b = balance(me);
        return Reply.ok(obj("total_money", billIncome(s, id(me), ""), "team", round2(num(b, "team")),
                "personal", round2(num(b, "personal")), "money", AccountEndpoints.withdrawable(me),
                "cashback", round2(num(b, "cashback")), "dayincome", billIncome(s, id(me), today()),
                "foreign_money", round2(num(b, "foreign"))));
    }

    /** Filter buttons of the statement: "all" first, then the bill types. */
    static JsonObject billTypes(JsonObject me, Map<String, String> p, BackendState s) {
        JsonArray items = new JsonArray();
        items.add(obj("type", "0", "val", "全部"));
        for (JsonObject t : s.all("bill_types")) items.add(obj("type", str(t, "type"), "val", str(t, "val")));
        return Reply.ok(obj("count", items.size(), "arylist", items));
    }

    /** Statement: "date" alone is a day or month prefix; with "end_tiem" (sic) the days from date to end_tiem. */
    static JsonObject billDetail(JsonObject me, Map<String, String> p, BackendState s) {
        String start = param(p, "date"), end = param(p, "end_tiem"), type = param(p, "type");
        if (!start.matches("\\d{4}-\\d{2}(-\\d{2})?") || !end.isEmpty() && !end.matches("\\d{4}-\\d{2}-\\d{2}")) return badDate();
        List<JsonObject> found = s.where("bills", b -> {
            String t = str(b, "add_time");
            if (integer(b, "partner_id") != id(me) || t.length() < 10) return false;
            if (!type.isEmpty() && !type.equals("0") && !same(b.get("type"), type)) return false;
            return end.isEmpty() ? t.startsWith(start) : t.substring(0, start.length()).compareTo(start) >= 0 && t.substring(0, 10).compareTo(end) <= 0;
        });
        found.sort(newestFirst("add_time"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject b : page(found, p, true)) {
            items.add(obj("id", id(b), "type", integer(b, "type"), "typename", str(b, "typename"), "title", str(b, "title"),
                    "price", round2(num(b, "price")), "addTime", str(b, "add_time"), "add_time", str(b, "add_time")));
        }
        return Reply.ok(obj("count", found.size(), "arylist", arr(items)));
    }

    /** Own trades: volume and profit of the day/month asked and the one before; totals are all-time. */
    static JsonObject personal(JsonObject me, Map<String, String> p, BackendState s) {
        String d = date(p);
        if (d == null) return badDate();
        Set<Integer> self = Set.of(id(me));
        String last = previous(d), unit = d.length() == 10 ? "day" : "month";
        JsonObject row = obj(unit + "volume", s.volume(self, null, d), "last" + unit + "volume", s.volume(self, null, last),
                unit + "income", profit(s, self, d), "last" + unit + "income", profit(s, self, last));
        JsonArray list = new JsonArray();
        list.add(row);
        return Reply.ok(obj("volume", s.volume(self, null, ""), "income", profit(s, self, ""), "arylist", list));
    }

    /** Management allowance (bill type 5) and the team's trade volume for the month asked and the month before. */
    static JsonObject team(JsonObject me, Map<String, String> p, BackendState s) {
        String m = date(p);
        if (m == null) return badDate();
        if (m.length() == 10) m = m.substring(0, 7);
        Set<Integer> team = s.teamIds(id(me), true);
        String last = previous(m);
        double income = billSum(s, id(me), 5, m), volume = s.volume(team, null, m);
        JsonArray list = new JsonArray();
        list.add(obj("volume", volume, "income", income, "monthvolume", volume, "monthincome", income,
                "lastmonthvolume", s.volume(team, null, last), "lastmonthincome", billSum(s, id(me), 5, last)));
        return Reply.ok(obj("volume", volume, "income", income, "arylist", list));
    }

    /** Activation cashback: totals for the day/month asked and the one before, and that period's records. */
    static JsonObject actBack(JsonObject me, Map<String, String> p, BackendState s) {
        String d = date(p);
        if (d == null) return badDate();
        String unit = d.length() == 10 ? "day" : "month";
        List<JsonObject> found = incomes(s, id(me), "actback", d);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject i : page(found, p, true))
            items.add(obj("add_time", str(i, "add_time"), "cashback", round2(num(i, "income")), "name", str(i, "name"), "pos_sn", str(i, "pos_sn")));
        return Reply.ok(obj("income", incomeSum(s, id(me), "actback", ""), unit + "income", incomeSum(s, id(me), "actback", d),
                "last" + unit + "income", incomeSum(s, id(me), "actback", previous(d)), "count", found.size(), "arylist", arr(items)));
    }

    /** Recommendation / gardener / tutor allowances (incomes of that kind), same shape as bill/actback. */
    static JsonObject allowance(JsonObject me, Map<String, String> p, BackendState s, String kind) {
        String d = date(p);
        if (d == null) return badDate();
        String unit = d.length() == 10 ? "day" : "month";
        List<JsonObject> found = incomes(s, id(me), kind, d);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject i : page(found, p, true))
            items.add(obj("income", round2(num(i, "income")), "name", str(i, "name"), "add_time", str(i, "add_time"),
                    "pos_sn", str(i, "pos_sn"), "order_no", str(i, "order_no")));
        return Reply.ok(obj("income", incomeSum(s, id(me), kind, ""), unit + "income", incomeSum(s, id(me), kind, d),
                "last" + unit + "income", incomeSum(s, id(me), kind, previous(d)), "count", found.size(), "arylist", arr(items)));
    }

    // ---- withdrawals ----------------------------------------------------------------------------------------

    static final String[] ACCOUNTS = {"", "personal", "team", "cashback", "foreign"};

    /** Applies for a withdrawal: safety code, pay password, own card, minimum and balance are checked; the amount
     *  leaves the account at once (type 1 personal, 2 team, 3 cashback, 4 foreign; none: personal, team, cashback
     *  in that order) and the application waits for approval (state 1). */
    static JsonObject cash(JsonObject me, Map<String, String> p, BackendState s) {
        if (!s.takeSafetyCode(id(me), "system/cash", param(p, "safetycode"))) return AccountEndpoints.safetyFailed();
        if (str(me, "bankpass").isEmpty()) return Reply.fail("000004", "请先设置支付密码");
        if (!param(p, "password").equalsIgnoreCase(str(me, "bankpass"))) return Reply.fail("000004", "支付密码错误");
        String card = param(p, "cardnumber").replace(" ", "");
        if (s.where("cards", c -> integer(c, "partner_id") == id(me) && card.equals(str(c, "cardnumber"))).isEmpty())
            return Reply.fail("000009", "请选择本人绑定的银行卡");
        JsonObject sys = s.system();
        double price = round2(toNumber(param(p, "price"))), min = sys.has("cash_min") ? num(sys, "cash_min") : 100,
                fee = sys.has("cash_fee") ? num(sys, "cash_fee") : 3;
        if (!param(p, "price").matches("\\d+(\\.\\d{1,2})?") || price <= 0) return Reply.fail("000001", "请输入正确的提现金额");
        if (price < min) return Reply.fail("000001", "单笔提现最低" + money(min).replace(".00", "") + "元");
        String type = param(p, "type");
        JsonObject b = balance(me);
        String[] from = type.matches("[1-4]") ? new String[]{ACCOUNTS[Integer.parseInt(type)]} : new String[]{"personal", "team", "cashback"};
        double available = 0;
        for (String a : from) available += num(b, a);
        if (price > round2(available)) return Reply.fail("000013", "可提现余额不足");
        double left = price;
        for (String a : from) {
            double take = Math.min(left, num(b, a));
            b.addProperty(a, round2(num(b, a) - take));
            left = round2(left - take);
        }
        int wid = s.nextId("withdrawals");
        String now = now();
        s.add("withdrawals", obj("id", wid, "partner_id", id(me), "price", money(price), "cardnumber", card, "add_time", now,
                "state_id", 1, "serialsnumber", "TX" + now.substring(0, 10).replace("-", "") + String.format("%06d", wid),
                "remark", "提现申请", "reason", "", "type", type.matches("[1-4]") ? Integer.parseInt(type) : 1, "pay_statu", 0,
                "pay_price", money(Math.max(0, price - fee)), "pay_time", "", "pserialsnumber", "",
                "only_tag", String.format("W%06d", wid), "confirm_time", "", "df_type", 1));
        s.add("bills", obj("id", s.nextId("bills"), "partner_id", id(me), "type", 4, "typename", "提现", "title", "提现支出",
                "price", price, "add_time", now));
        return Reply.ok("提现申请已提交", new JsonObject());
    }

    /** Page 0-based. */
    static JsonObject cashList(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> mine = s.where("withdrawals", "partner_id", id(me));
        mine.sort(newestFirst("add_time"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject w : page(mine, p, false)) {
            JsonObject o = pick(w, "price", "cardnumber", "serialsnumber", "remark", "reason", "pay_price", "pay_time",
                    "pserialsnumber", "only_tag", "confirm_time", "df_type");
            o.addProperty("id", id(w));
            o.addProperty("partner_id", integer(w, "partner_id"));
            o.addProperty("add_time", String.valueOf(unix(str(w, "add_time"))));
            o.addProperty("state_id", integer(w, "state_id"));
            o.addProperty("type", integer(w, "type"));
            o.addProperty("pay_statu", integer(w, "pay_statu"));
            o.addProperty("df_type", str(w, "df_type"));
            items.add(o);
        }
        return Reply.ok(obj("count", mine.size(), "list", arr(items)));
    }

    // ---- points exchange ------------------------------------------------------------------------------------

    static JsonObject points(JsonObject me) {
        if (!me.has("integral") || !me.get("integral").isJsonObject()) me.add("integral", obj("dq", "0.00", "cp", "0.00"));
        return me.getAsJsonObject("integral");
    }

    static JsonObject integral(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject i = points(me);
        return Reply.ok(obj("integral", obj("activity_integral_dq", money(num(i, "dq")), "activity_integral_cp", money(num(i, "cp")))));
    }

    static JsonObject goodsList(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject g : page(s.all("exchange_goods"), p, false))
            items.add(obj("id", str(g, "id"), "name", str(g, "name"), "image", str(g, "image"), "integral", str(g, "integral"),
                    "price", str(g, "price"), "type", str(g, "type")));
        return Reply.ok(obj("count", s.all("exchange_goods").size(), "list", arr(items)));
    }

    /** Exchanges points for goods: the points (dq first, then cp) pay goods points x quantity. */
    static JsonObject itgExchange(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject g = s.first("exchange_goods", "id", param(p, "goodid"));
        if (g == null) return Reply.fail("000009", "兑换商品不存在");
        if (!param(p, "type").isEmpty() && !param(p, "type").equals(str(g, "type"))) return Reply.fail("000001", "兑换商品信息有误");
        if (!param(p, "exchange").matches("\\d{1,6}") || Integer.parseInt(param(p, "exchange")) <= 0)
            return Reply.fail("000001", "兑换数量必须大于0");
        String contact = param(p, "contact"), tel = param(p, "telephone"), address = param(p, "address");
        if (contact.isEmpty() || tel.isEmpty() || address.isEmpty()) return Reply.fail("000001", "请选择收货地址");
        if (str(me, "bankpass").isEmpty()) return Reply.fail("000004", "请先设置支付密码");
        if (!param(p, "password").equalsIgnoreCase(str(me, "bankpass"))) return Reply.fail("000004", "支付密码错误");
        int quantity = Integer.parseInt(param(p, "exchange"));
        double cost = round2(num(g, "integral") * quantity);
        JsonObject i = points(me);
        double dq = num(i, "dq"), cp = num(i, "cp");
        if (cost > round2(dq + cp)) return Reply.fail("000013", "积分不足");
        double fromDq = Math.min(dq, cost);
        i.addProperty("dq", money(dq - fromDq));
        i.addProperty("cp", money(cp - round2(cost - fromDq)));
        s.add("exchanges", obj("id", s.nextId("exchanges"), "partner_id", id(me), "goods_id", str(g, "id"), "goods_name", str(g, "name"),
                "contact", contact, "telephone", tel, "address", address, "exchange", String.valueOf(quantity),
                "integral", money(cost), "add_time", now(), "state_id", "1", "shipment", "", "note", "待发货"));
        return Reply.ok("兑换成功", new JsonArray());
    }

    static JsonObject exchangeList(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> mine = s.where("exchanges", "partner_id", id(me));
        mine.sort(newestFirst("add_time"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject e : page(mine, p, false)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "partner_id", "goods_id", "goods_name", "contact", "telephone", "address", "exchange",
                    "add_time", "state_id", "shipment", "note"}) o.addProperty(k, str(e, k));
            items.add(o);
        }
        return Reply.ok(obj("count", mine.size(), "list", arr(items)));
    }
}

// Part of the stand-in for the app's backend server (see BackendServer).
package cn.obranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import static cn.obranor.backend.BackendState.*;
import static cn.obranor.backend.Endpoint.authed;

/**
 * Machine endpoints of the backend stand-in: POS machines and their activation, merchants registered on them, the
 * activation ranking and profit analysis, VF (quick-pay) quota, the product catalogue, purchase orders and their
 * payment (Alipay order string, balance). Also registers the code and team groups.
 * Machine state: 0 not activated, 1 activated. Order status: 0 unpaid, 2 paid and waiting for shipment, 3 shipped
 * or (codes, VF quota) credited at once.
 */
public final class MachineEndpoints {
    private MachineEndpoints() {
    }

    public static void register(Map<String, Endpoint> r) {
        for (String v : new String[]{"", "v2/"}) {
            r.put(v + "act/index", authed((me, p, s) -> Reply.ok(machineList(id(me), p, s))));
            r.put(v + "act/pos", authed(MachineEndpoints::actPos));
            r.put(v + "act/client", authed(MachineEndpoints::actClient));
            r.put(v + "act/detail", authed(MachineEndpoints::actDetail));
        }
        r.put("act/ranking", authed(MachineEndpoints::actRanking));
        r.put("analysis/indexv2", authed(MachineEndpoints::analysis));
        r.put("ranking/rankingact", authed(MachineEndpoints::rankingAct));
        r.put("product/index", authed((me, p, s) -> catalogue(me, param(p, "type").isEmpty() ? "pos" : param(p, "type"), p, s)));
        r.put("v2/machine/index", authed((me, p, s) -> catalogue(me, "pos", Map.of(), s)));
        r.put("product/order", authed(MachineEndpoints::order));
        r.put("machine/history", authed(MachineEndpoints::history));
        r.put("machine/historydetail", authed(MachineEndpoints::historyDetail));
        r.put("alipay", MachineEndpoints::alipay);
        r.put("balancepay", MachineEndpoints::balancePay);
        r.put("product/vfmemberlist", authed(MachineEndpoints::vfMembers));
        r.put("product/transfer", authed(MachineEndpoints::vfTransfer));
        r.put("product/vftransferlist", authed(MachineEndpoints::vfTransfers));
        r.put("product/vfcheckbind", authed(MachineEndpoints::vfCheckBind));
        r.put("product/vfqrcodebind", authed(MachineEndpoints::vfBind));
        CodeEndpoints.register(r);
        TeamEndpoints.register(r);
    }

    // ---- shared helpers -------------------------------------------------------------------------------------

    static boolean activated(JsonObject m) {
        return integer(m, "state") == 1;
    }

    /** The name shown for a partner: real name, else nickname, else the masked phone. */
    static String displayName(JsonObject partner) {
        if (!str(partner, "name").isBlank()) return str(partner, "name");
        if (!str(partner, "nickname").isBlank()) return str(partner, "nickname");
        return maskPhone(str(partner, "telephone"));
    }

    /** An image path relative to its host (the app prefixes one): "http://host/a/b.png" -> "a/b.png". */
    static String relative(String url) {
        return url.replaceFirst("^https?://[^/]+/+", "").replaceFirst("^/+", "");
    }

    /** The values under {@code key} of a JSON array text like [{"posid":"3,5,8"}], comma lists split. */
    static List<String> idList(String json, String key) {
        List<String> ids = new ArrayList<>();
        try {
            JsonElement e = JsonParser.parseString(json);
            for (JsonElement x : e.isJsonArray() ? e.getAsJsonArray() : new JsonArray())
                if (x.isJsonObject())
                    for (String id : str(x.getAsJsonObject(), key).split(","))
                        if (!id.isBlank()) ids.add(id.trim());
        } catch (RuntimeException ignored) {
            // malformed text: no ids
        }
        return ids;
    }

    static JsonArray parseArray(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    static String stripSn(String sn) {
        return sn.replaceFirst("(?i)^\\s*sn\\s*[:：]\\s*", "").trim();
    }

    static List<JsonObject> posTrades(BackendState s, String sn, String period) {
        return s.where("trades", t -> "pos".equals(str(t, "kind")) && sn.equals(str(t, "sn")) && str(t, "trade_time").startsWith(period));
    }

    static double sum(List<JsonObject> records, String key) {
        double v = 0;
        for (JsonObject r : records) v += num(r, key);
        return round2(v);
    }

    static JsonObject balanceOf(JsonObject partner) {
        if (!partner.has("balance") || !partner.get("balance").isJsonObject()) partner.add("balance", new JsonObject());
        return partner.getAsJsonObject("balance");
    }

    // ---- machines and activation ----------------------------------------------------------------------------

    /** A partner's machines. type 0 all, 1 not activated, 2 activated, 3 activated without a registered merchant,
     *  4 with one; keyword: part of the SN / merchant, or "firstSN,lastSN" for a range. Page 0-based. The counters
     *  cover all the partner's machines; count is the number matching type and keyword. */
    static JsonObject machineList(int owner, Map<String, String> p, BackendState s) {
        List<JsonObject> mine = s.where("machines", "partner_id", owner);
        mine.sort(Comparator.comparing((JsonObject m) -> str(m, "sn")));
        int act = 0, reg = 0;
        for (JsonObject m : mine) {
            if (activated(m)) act++;
            if (activated(m) && !str(m, "client").isEmpty()) reg++;
        }
        String type = param(p, "type"), keyword = param(p, "keyword").toUpperCase(Locale.ROOT);
        Predicate<JsonObject> byType = switch (type) {
            case "1" -> m -> !activated(m);
            case "2" -> MachineEndpoints::activated;
            case "3" -> m -> activated(m) && str(m, "client").isEmpty();
            case "4" -> m -> activated(m) && !str(m, "client").isEmpty();
            default -> m -> true;
        };
        Predicate<JsonObject> byKeyword;
        if (keyword.contains(",")) {
            String[] range = keyword.split(",", 2);
            String lo = range[0].trim(), hi = range[1].trim();
            if (!lo.isEmpty() && !hi.isEmpty() && lo.compareTo(hi) > 0) {
                String t = lo;
                lo = hi;
                hi = t;
            }
            String from = lo, to = hi;
            byKeyword = m -> (from.isEmpty() || str(m, "sn").compareTo(from) >= 0) && (to.isEmpty() || str(m, "sn").compareTo(to) <= 0);
        } else {
            byKeyword = m -> keyword.isEmpty() || str(m, "sn").toUpperCase(Locale.ROOT).contains(keyword)
                    || str(m, "client").contains(keyword) || str(m, "mobile").contains(keyword);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : mine) if (byType.test(m) && byKeyword.test(m)) found.add(m);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : page(found, p, false)) {
            JsonObject o = pick(m, "sn", "name", "model", "act_time", "limit_time", "image", "client", "mobile");
            o.addProperty("id", String.valueOf(id(m)));
            o.addProperty("stateid", activated(m) ? "已激活" : "未激活");
            items.add(o);
        }
        return obj("allcount", mine.size(), "actcount", act, "unactcount", mine.size() - act, "regcount", reg,
                "unregcount", act - reg, "count", found.size(), "arylist", arr(items));
    }

    /** A team member's machines (partner_id), as act/index. */
    static JsonObject actPos(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject who = s.partnerById(param(p, "partner_id"));
        if (who == null || !s.teamIds(id(me), false).contains(id(who))) return Reply.fail("000009", "该伙伴不在您的团队中");
        return Reply.ok(machineList(id(who), p, s));
    }

    /** Registers the merchant (client, mobile) using one of the partner's activated machines. */
    static JsonObject actClient(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject m = s.first("machines", "sn", stripSn(param(p, "possn")));
        if (m == null) return Reply.fail("000009", "机具不存在");
        if (integer(m, "partner_id") != id(me)) return Reply.fail("000010", "只能登记本人名下机具的商户");
        if (!activated(m)) return Reply.fail("000011", "机具未激活，不能登记商户");
        String client = param(p, "client"), mobile = param(p, "mobile");
        if (client.isEmpty()) return Reply.fail("000001", "请填写商户名称");
        if (!mobile.matches(AccountEndpoints.PHONE)) return Reply.fail("000001", "商户手机号格式不正确");
        m.addProperty("client", client);
        m.addProperty("mobile", mobile);
        m.addProperty("reg_time", now());
        return Reply.ok("修改商户成功", new JsonObject());
    }

    /** One machine of the partner's team: volumes from its trades, merchant, owner, activation time. */
    static JsonObject actDetail(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject m = s.first("machines", "sn", stripSn(param(p, "possn")));
        if (m == null || !s.teamIds(id(me), true).contains(integer(m, "partner_id"))) return Reply.fail("000009", "机具不存在");
        String sn = str(m, "sn");
        JsonObject owner = s.partnerById(integer(m, "partner_id"));
        return Reply.ok(obj("allvolume", sum(posTrades(s, sn, ""), "price"), "monthvolume", sum(posTrades(s, sn, thisMonth()), "price"),
                "client", str(m, "client"), "mobile", str(m, "mobile"), "name", owner == null ? "" : displayName(owner),
                "act_time", activated(m) ? str(m, "act_time") : "未激活", "sn", sn));
    }

    /** The partner's activated machines by total volume, highest first, with this month's and all-time totals. */
    static JsonObject actRanking(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : s.where("machines", m -> integer(m, "partner_id") == id(me) && activated(m)))
            rows.add(obj("volume", sum(posTrades(s, str(m, "sn"), ""), "price"), "possn", str(m, "sn"),
                    "client", str(m, "client").isEmpty() ? "未登记商户" : str(m, "client")));
        rows.sort(Comparator.comparingDouble((JsonObject o) -> -num(o, "volume")));
        Set<Integer> self = Set.of(id(me));
        return Reply.ok(obj("monthvolume", s.volume(self, "pos", thisMonth()), "allvolume", s.volume(self, "pos", ""),
                "arylist", arr(rows)));
    }

    /** The partner's POS trades in the months statrtime..endtime (yyyy-MM) by profit per trade: onlyone 1-5 yuan
     *  (type 1), lessfive under 5 (type 2), morethree over 3 (type 3). Page 0-based, newest first. */
    static JsonObject analysis(JsonObject me, Map<String, String> p, BackendState s) {
        String from = param(p, "statrtime").isEmpty() ? thisMonth() : param(p, "statrtime");
        String to = param(p, "endtime").isEmpty() ? thisMonth() : param(p, "endtime");
        if (!from.matches("\\d{4}-\\d{2}") || !to.matches("\\d{4}-\\d{2}")) return Reply.fail("000001", "日期格式不正确");
        if (from.compareTo(to) > 0) return Reply.fail("000001", "开始时间不能超过终止时间");
        List<JsonObject> trades = s.where("trades", t -> integer(t, "partner_id") == id(me) && "pos".equals(str(t, "kind"))
                && str(t, "trade_time").length() >= 7 && str(t, "trade_time").substring(0, 7).compareTo(from) >= 0
                && str(t, "trade_time").substring(0, 7).compareTo(to) <= 0);
        Predicate<JsonObject> one = t -> num(t, "profit") >= 1 && num(t, "profit") <= 5, less = t -> num(t, "profit") < 5,
                more = t -> num(t, "profit") > 3;
        Predicate<JsonObject> band = switch (param(p, "type")) {
            case "2" -> less;
            case "3" -> more;
            default -> one;
        };
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : trades) if (band.test(t)) found.add(t);
        found.sort(newestFirst("trade_time"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : page(found, p, false))
            items.add(obj("add_time", str(t, "trade_time"), "profit", round2(num(t, "profit")),
                    "name", str(t, "merchant_name"), "possn", str(t, "sn")));
        return Reply.ok(obj("onlyone", trades.stream().filter(one).count(), "lessfive", trades.stream().filter(less).count(),
                "morethree", trades.stream().filter(more).count(), "count", found.size(), "arylist", arr(items)));
    }

    /** All partners by activations (machines and codes) in the month ("" = this month, else yyyy_MM), most first, ties in partner order. */
    static JsonObject rankingAct(JsonObject me, Map<String, String> p, BackendState s) {
        String month = param(p, "month").replace('_', '-');
        if (month.isEmpty()) month = thisMonth();
        if (!month.matches("\\d{4}-\\d{2}")) return Reply.fail("000001", "月份格式不正确");
        String when = month;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject partner : s.all("partners")) {
            int n = s.activations(Set.of(id(partner)), null, when);
            if (n == 0) continue;
            String last = "";
            for (JsonObject m : s.where("machines", m -> integer(m, "partner_id") == id(partner) && activated(m)))
                if (str(m, "act_time").startsWith(when) && str(m, "act_time").compareTo(last) > 0) last = str(m, "act_time");
            for (JsonObject c : s.where("codes", c -> integer(c, "partner_id") == id(partner) && "1".equals(str(c, "act_status"))))
                if (str(c, "act_time").startsWith(when) && str(c, "act_time").compareTo(last) > 0) last = str(c, "act_time");
            rows.add(obj("name", displayName(partner), "last_act_time", last, "num", n, "image", str(partner, "image")));
        }
        rows.sort(Comparator.comparingInt((JsonObject o) -> -integer(o, "num")));
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("rank", String.valueOf(i + 1));
        return Reply.ok(obj("data", obj("list", arr(rows), "month", when)));
    }

    // ---- products, orders, payment --------------------------------------------------------------------------

    /** The packages of one product family (pos / code / vf), grouped by product, with the upline to contact; one 0-based
     *  page of them when "page" is sent. */
    static JsonObject catalogue(JsonObject me, String type, Map<String, String> p, BackendState s) {
        List<JsonObject> goods = s.where("goods", "type", type);
        if (goods.isEmpty()) return Reply.fail("000009", "暂无可购买的商品");
        if (p.containsKey("page")) goods = page(goods, p, false);
        Map<String, JsonArray> products = new LinkedHashMap<>();
        for (JsonObject g : goods) {
            JsonObject o = pick(g, "goods_name", "icon", "meal_name", "meal_remark");
            o.addProperty("goods_id", String.valueOf(integer(g, "goods_id")));
            o.addProperty("meal_number", String.valueOf(integer(g, "meal_number")));
            o.addProperty("unit_price", money(num(g, "unit_price")));
            products.computeIfAbsent(str(g, "product_name"), k -> new JsonArray()).add(o);
        }
        JsonArray list = new JsonArray();
        products.forEach((name, items) -> list.add(obj("product_name", name, "product_list", items)));
        JsonObject up = s.upline(me), sys = s.system();
        return Reply.ok(obj("partner_name", up == null ? str(sys, "service_name") : displayName(up),
                "partner_tel", up == null ? str(sys, "service_tel") : str(up, "telephone"),
                "delivery_way", type.equals("pos") ? "快递包邮" : "线上发放",
                "delivery_time", type.equals("pos") ? "付款后48小时内发货" : "付款后即时到账", "products", list));
    }

    /** Places an order from the cart (arylist [{goodsid, number}]) to one of the partner's addresses; unpaid. */
    static JsonObject order(JsonObject me, Map<String, String> p, BackendState s) {
        if (!s.takeSafetyCode(id(me), "machine/order", param(p, "safetycode"))) return AccountEndpoints.safetyFailed();
        JsonObject address = s.byId("addresses", param(p, "addressid"));
        if (address == null || integer(address, "partner_id") != id(me)) return Reply.fail("000009", "请选择收货地址");
        String type = param(p, "type");
        JsonArray lines = new JsonArray();
        int count = 0;
        double total = 0;
        for (JsonElement e : parseArray(param(p, "arylist"))) {
            if (!e.isJsonObject()) continue;
            JsonObject line = e.getAsJsonObject();
            JsonObject g = s.first("goods", "goods_id", str(line, "goodsid"));
            int number = integer(line, "number");
            if (g == null) return Reply.fail("000009", "商品不存在或已下架");
            if (number <= 0) return Reply.fail("000001", "购买数量不正确");
            if (!type.isEmpty() && !type.equals(str(g, "type"))) return Reply.fail("000001", "商品类型与订单不符");
            if (type.isEmpty()) type = str(g, "type");
            lines.add(obj("goods_id", integer(g, "goods_id"), "name", str(g, "goods_name") + " " + str(g, "meal_name"),
                    "image", relative(str(g, "icon")), "number", number, "price", round2(num(g, "unit_price"))));
            count += number;
            total += number * num(g, "unit_price");
        }
        if (lines.isEmpty()) return Reply.fail("000001", "购物车是空的");
        int oid = s.nextId("orders");
        String ordersn = "OD" + today().replace("-", "") + String.format("%04d", oid);
        s.add("orders", obj("id", oid, "ordersn", ordersn, "partner_id", id(me), "type", type, "addressid", id(address),
                "contact", str(address, "contact"), "telephone", str(address, "mobile"),
                "address", str(address, "area") + " " + str(address, "address"), "comment", param(p, "comment"),
                "goods", lines, "sum", count, "price", round2(total), "payment", "", "status", 0, "shipment", "",
                "track_number", "", "addtime", now()));
        return Reply.ok("下单成功", obj("ordersn", ordersn, "price", round2(total)));
    }

    static JsonArray goodsList(JsonObject order) {
        JsonArray out = new JsonArray();
        if (order.has("goods") && order.get("goods").isJsonArray())
            for (JsonElement e : order.getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject();
                out.add(obj("image", relative(str(g, "image")), "name", str(g, "name"), "number", String.valueOf(integer(g, "number")),
                        "price", round2(num(g, "price"))));
            }
        return out;
    }

    static String paymentText(JsonObject o) {
        return integer(o, "status") == 0 ? "待支付" : str(o, "payment");
    }

    static String shipmentText(JsonObject o) {
        int status = integer(o, "status");
        if (status == 0) return "待支付";
        return str(o, "shipment").isEmpty() ? (status >= 3 ? "已完成" : "待发货") : str(o, "shipment");
    }

    /** The partner's orders, newest first, page 0-based. */
    static JsonObject history(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> mine = s.where("orders", "partner_id", id(me));
        mine.sort(newestFirst("addtime"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : page(mine, p, false))
            items.add(obj("id", String.valueOf(id(o)), "ordersn", str(o, "ordersn"), "sum", String.valueOf(integer(o, "sum")),
                    "price", round2(num(o, "price")), "status", integer(o, "status"), "payment", paymentText(o),
                    "addtime", str(o, "addtime"), "goodsList", goodsList(o)));
        return Reply.ok(obj("count", mine.size(), "arylist", arr(items)));
    }

    static JsonObject historyDetail(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject o = s.byId("orders", param(p, "orderid"));
        if (o == null || integer(o, "partner_id") != id(me)) return Reply.fail("000009", "订单不存在");
        String track = str(o, "track_number");
        if (track.isEmpty()) track = integer(o, "status") >= 3 ? "已到账，无需物流" : "暂无物流信息";
        return Reply.ok(obj("ordersn", str(o, "ordersn"), "contact", str(o, "contact"), "telephone", str(o, "telephone"),
                "address", str(o, "address"), "addtime", str(o, "addtime"), "payment", paymentText(o),
                "shipment", shipmentText(o), "trackNumber", track, "sum", String.valueOf(integer(o, "sum")),
                "price", round2(num(o, "price")), "comment", str(o, "comment"), "goodsList", goodsList(o)));
    }

    private static KeyPair signingKey;

    /** The stand-in merchant key that signs Alipay order strings (made once per run). */
    static synchronized KeyPair signingKey() throws GeneralSecurityException {
        if (signingKey == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            signingKey = g.generateKeyPair();
        }
        return signingKey;
    }

    static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    /** WxJson: the signed Alipay app-pay order string of an unpaid order. The order stays unpaid: paying happens
     *  outside the app and the stand-in takes no payment notice. */
    static JsonObject alipay(Map<String, String> p, BackendState s) {
        JsonObject o = s.first("orders", "ordersn", param(p, "order_no"));
        if (o == null) return Reply.wx(404, "订单不存在", null);
        if (integer(o, "status") != 0) return Reply.wx(400, "订单已支付", null);
        JsonArray goods = o.getAsJsonArray("goods");
        String subject = goods == null || goods.isEmpty() ? "订单" + str(o, "ordersn")
                : str(goods.get(0).getAsJsonObject(), "name") + (goods.size() > 1 ? "等" + goods.size() + "件商品" : "");
        JsonObject sys = s.system();
        JsonObject biz = obj("out_trade_no", str(o, "ordersn"), "total_amount", money(num(o, "price")), "subject", subject,
                "product_code", "QUICK_MSECURITY_PAY", "timeout_express", "30m");
        Map<String, String> fields = new TreeMap<>();
        fields.put("app_id", str(sys, "alipay_app_id").isEmpty() ? "2021000000000000" : str(sys, "alipay_app_id"));
        fields.put("biz_content", biz.toString());
        fields.put("charset", "utf-8");
        fields.put("format", "json");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("notify_url", "http://api.payapp.example/v4/alipay/notify");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", now());
        fields.put("version", "1.0");
        StringBuilder content = new StringBuilder(), info = new StringBuilder();
        fields.forEach((k, v) -> {
            content.append(content.length() == 0 ? "" : "&").append(k).append('=').append(v);
            info.append(info.length() == 0 ? "" : "&").append(k).append('=').append(enc(v));
        });
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            // The key pair is made here at random and its public half is uploaded nowhere. Alipay
            // checks an RSA2 signature against the public key registered for the app_id, so it
            // would reject this order string. A real merchant server signs with the private key
            // whose public half it has registered with Alipay.
            sig.initSign(signingKey().getPrivate());
            sig.update(content.toString().getBytes(StandardCharsets.UTF_8));
            info.append("&sign=").append(enc(Base64.getEncoder().encodeToString(sig.sign())));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        o.addProperty("payment", "支付宝");
        return Reply.wx(200, "操作成功", obj("info", info.toString(), "order_no", str(o, "ordersn"), "price", round2(num(o, "price"))));
    }

    /** Pays an order from the owner's balance (personal, then team, then cashback) after the pay password: the
     *  order is paid, codes and VF quota are credited at once, machines wait for shipment. */
    static JsonObject balancePay(Map<String, String> p, BackendState s) {
        JsonObject o = s.first("orders", "ordersn", param(p, "order_no"));
        if (o == null) return Reply.fail("000009", "订单不存在");
        if (integer(o, "status") != 0) return Reply.fail("000011", "订单已支付");
        JsonObject me = s.partnerById(integer(o, "partner_id"));
        if (me == null) return Reply.fail("000009", "订单不存在");
        if (str(me, "bankpass").isEmpty()) return Reply.fail("000004", "请先设置支付密码");
        if (!param(p, "password").equalsIgnoreCase(str(me, "bankpass"))) return Reply.fail("000004", "支付密码错误");
        double price = round2(num(o, "price"));
        JsonObject b = balanceOf(me);
        String[] accounts = {"personal", "team", "cashback"};
        double available = 0;
        for (String a : accounts) available += num(b, a);
        if (price > round2(available)) return Reply.fail("000013", "余额不足");
        double left = price;
        for (String a : accounts) {
            double take = Math.min(left, num(b, a));
            b.addProperty(a, round2(num(b, a) - take));
            left = round2(left - take);
        }
        String now = now();
        o.addProperty("payment", "余额");
        o.addProperty("pay_time", now);
        o.addProperty("status", 2);
        deliver(o, me, s);
        return Reply.ok("支付成功", new JsonObject());
    }

    /** Credits what needs no shipping: VF quota and activation codes (then the order is complete). */
    static void deliver(JsonObject order, JsonObject me, BackendState s) {
        String type = str(order, "type");
        if (type.equals("pos")) return;
        for (JsonElement e : order.getAsJsonArray("goods")) {
            JsonObject line = e.getAsJsonObject();
            int number = integer(line, "number");
            if (type.equals("vf")) {
                me.addProperty("vf_quota", integer(me, "vf_quota") + number);
            } else if (type.equals("code")) {
                JsonObject g = s.first("goods", "goods_id", str(line, "goods_id"));
                String brand = g == null || str(g, "brand").isEmpty() ? "1" : str(g, "brand");
                for (int i = 0; i < number; i++) {
                    int cid = s.nextId("codes");
                    s.add("codes", obj("id", cid, "partner_id", id(me), "code_no", "YQ" + thisMonth().substring(0, 4) + String.format("%04d", cid),
                            "brand", brand, "source", 1, "rate_id", 1, "is_public", 0,
                            "qrcode_url", "http://api.app.example/mobile/code/index/code/" + cid + ".html", "merchant_name", "",
                            "merchant_phone", "", "bind_time", "", "act_status", "0", "act_time", "", "add_time", now(),
                            "order_sn", str(order, "ordersn")));
                }
            }
        }
        order.addProperty("status", 3);
        order.addProperty("shipment", "线上发放");
    }

    // ---- VF (quick-pay) quota -------------------------------------------------------------------------------

    /** Direct downlines with their VF quota; partnerVfSum is the partner's own transferable quota. Page 0-based. */
    static JsonObject vfMembers(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> downs = s.downlines(id(me));
        downs.sort(newestFirst("add_time"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject d : page(downs, p, false))
            items.add(obj("uid", id(d), "merName", displayName(d), "mobile", str(d, "telephone"),
                    "memberPartnervfsum", integer(d, "vf_quota"), "inputtime", unix(str(d, "add_time"))));
        return Reply.ok(obj("partnerVfSum", integer(me, "vf_quota"), "count", downs.size(), "arylist", arr(items)));
    }

    /** Moves num VF quota from the partner to a direct downline (underid) and records it. */
    static JsonObject vfTransfer(JsonObject me, Map<String, String> p, BackendState s) {
        int num = intParam(p, "num", 0);
        JsonObject under = s.partnerById(param(p, "underid"));
        if (under == null || integer(under, "upper_id") != id(me)) return Reply.fail("000009", "只能向直属伙伴划拨");
        if (num <= 0) return Reply.fail("000001", "请输入正确的划拨数量");
        if (num > integer(me, "vf_quota")) return Reply.fail("000013", "可划拨数量不足");
        me.addProperty("vf_quota", integer(me, "vf_quota") - num);
        under.addProperty("vf_quota", integer(under, "vf_quota") + num);
        s.add("vf_transfers", obj("id", s.nextId("vf_transfers"), "from_id", id(me), "to_id", id(under), "num", num, "add_time", now()));
        return Reply.ok("划转成功", new JsonObject());
    }

    static JsonObject vfTransfers(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> mine = s.where("vf_transfers", "from_id", id(me));
        mine.sort(newestFirst("add_time"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : page(mine, p, false)) {
            JsonObject to = s.partnerById(integer(t, "to_id"));
            items.add(obj("partnerTelephone", to == null ? "" : str(to, "telephone"), "num", integer(t, "num"),
                    "addTime", unix(str(t, "add_time"))));
        }
        return Reply.ok(obj("count", mine.size(), "arylist", arr(items)));
    }

    /** Success with "已激活绑定成功" when the partner has bound a VF machine, else a failure saying it is not bound. */
    static JsonObject vfCheckBind(JsonObject me, Map<String, String> p, BackendState s) {
        if (str(me, "vf_sn").isEmpty()) return Reply.fail("000013", "您的快捷机具尚未激活绑定");
        return Reply.ok("已激活绑定成功", obj("sn", str(me, "vf_sn"), "bind_time", str(me, "vf_bind_time")));
    }

    /** Binds the VF machine whose QR text (its code) was scanned to the partner. */
    static JsonObject vfBind(JsonObject me, Map<String, String> p, BackendState s) {
        String code = param(p, "partner_id");
        if (code.isEmpty() || code.length() > 128) return Reply.fail("000001", "二维码无效，请重新扫描");
        if (code.equals(str(me, "vf_sn"))) return Reply.fail("000011", "您已绑定该机具");
        if (!str(me, "vf_sn").isEmpty()) return Reply.fail("000011", "您已绑定过快捷机具");
        if (s.first("partners", "vf_sn", code) != null) return Reply.fail("000011", "该机具已被其他账号绑定");
        me.addProperty("vf_sn", code);
        me.addProperty("vf_bind_time", now());
        return Reply.ok("激活成功", new JsonObject());
    }
}

// Part of the stand-in for the app's backend server (see BackendServer).
package cn.obranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static cn.obranor.backend.BackendState.*;

/**
 * v5 merchant endpoints of the backend stand-in (the app sends only "uid", no token): merchant registration and
 * settlement card, certificate photos and the filing ("报备") result, fixed-code payment cards and the payment log.
 * uploadStatus: "1" no photo, "2" some, "0" all five; regStatus: "0" filed, "1" waiting, "2" photos incomplete.
 */
public final class MerchantEndpoints {
    private MerchantEndpoints() {
    }

    public static void register(Map<String, Endpoint> r) {
        r.put("v5/merchant/register", forUser(MerchantEndpoints::register));
        r.put("v5/merchant/memberquery", forMerchant((m, p, s) -> Reply.ok(memberInfo(m))));
        r.put("v5/merchant/bankcardmodify", forMerchant(MerchantEndpoints::bankCardModify));
        r.put("v5/merchant/photoupload", forMerchant(MerchantEndpoints::photoUpload));
        r.put("v5/merchant/upreportquery", forMerchant((m, p, s) -> Reply.ok(obj("regStatus", str(m, "regStatus"), "regDesc", str(m, "regDesc")))));
        r.put("v5/merchant/addbanks", forUser(MerchantEndpoints::addBank));
        r.put("v5/merchant/orderlog", forUser(MerchantEndpoints::orderLog));
    }

    static final int PHOTOS = 5;

    /** Runs for the partner named by "uid" ("用户不存在" when there is none). */
    static Endpoint forUser(Endpoint.ForPartner e) {
        return (p, s) -> {
            JsonObject me = s.partnerById(param(p, "uid"));
            return me == null ? Reply.fail("000003", "用户不存在") : e.handle(me, p, s);
        };
    }

    /** Runs with the merchant record of "uid"; the exact message "请先注册商户" when there is none (the app offers
     *  registration on it). */
    static Endpoint forMerchant(Endpoint.ForPartner e) {
        return forUser((me, p, s) -> {
            JsonObject m = s.first("merchants", "uid", id(me));
            return m == null ? Reply.fail("000009", "请先注册商户") : e.handle(m, p, s);
        });
    }

    static JsonObject memberInfo(JsonObject m) {
        return pick(m, "chMerCode", "merName", "openBank", "subBankCode", "accountName", "openCity", "accountNo", "mobile",
                "reservedMobile", "uploadStatus", "openProvince", "status", "resCode", "resMsg");
    }

    /** Bank of a 12-digit branch code (联行号): its first three digits are the bank's code. */
    static String bankOf(String subBankCode) {
        switch (subBankCode.substring(0, 3)) {
            case "102": return "中国工商银行";
            case "103": return "中国农业银行";
            case "104": return "中国银行";
            case "105": return "中国建设银行";
            case "301": return "交通银行";
            case "307": return "平安银行";
            case "308": return "招商银行";
            case "403": return "中国邮政储蓄银行";
            default: return "其他银行";
        }
    }

    /** Checks the settlement-card fields shared by register and bankCardModify; null when they are fine. */
    static JsonObject badCard(Map<String, String> p) {
        if (param(p, "accountName").isEmpty()) return Reply.fail("000001", "请输入结算户名");
        if (!param(p, "accountNo").replace(" ", "").matches("\\d{8,30}")) return Reply.fail("000001", "结算账户格式不正确");
        if (!param(p, "reservedMobile").matches(AccountEndpoints.PHONE)) return Reply.fail("000001", "预留手机号格式不正确");
        if (!param(p, "subBankCode").matches("\\d{12}")) return Reply.fail("000001", "联行号应为12位数字");
        if (!param(p, "settleAccType").matches("[12]")) return Reply.fail("000001", "请选择结算账户类型");
        return null;
    }

    static void setCard(JsonObject m, Map<String, String> p) {
        String code = param(p, "subBankCode");
        m.addProperty("accountName", param(p, "accountName"));
        m.addProperty("accountNo", param(p, "accountNo").replace(" ", ""));
        m.addProperty("reservedMobile", param(p, "reservedMobile"));
        m.addProperty("subBankCode", code);
        m.addProperty("settleAccType", Integer.parseInt(param(p, "settleAccType")));
        m.addProperty("openBank", bankOf(code));
    }

    static JsonObject register(JsonObject me, Map<String, String> p, BackendState s) {
        if (s.first("merchants", "uid", id(me)) != null) return Reply.fail("000005", "该用户已注册商户");
        String area = param(p, "merDis");
        if (param(p, "merName").isEmpty()) return Reply.fail("000001", "请输入商户名称");
        if (area.isEmpty()) return Reply.fail("000001", "请选择地区");
        if (param(p, "merAddress").isEmpty()) return Reply.fail("000001", "请输入详细地址");
        if (param(p, "realName").isEmpty()) return Reply.fail("000001", "请输入真实姓名");
        if (!param(p, "idCard").matches("\\d{15}|\\d{17}[\\dXx]")) return Reply.fail("000001", "身份证号码格式不正确");
        if (!param(p, "mobile").matches(AccountEndpoints.PHONE)) return Reply.fail("000001", "手机号格式不正确");
        JsonObject bad = badCard(p);
        if (bad != null) return bad;
        String[] parts = area.split("\\s+");
        JsonObject m = obj("uid", id(me), "chMerCode", String.format("M86000%d%04d", id(me), s.list("merchants").size() + 1),
                "merName", param(p, "merName"), "realName", param(p, "realName"), "merDis", area, "merAddress", param(p, "merAddress"),
                "idCard", param(p, "idCard").toUpperCase(), "mobile", param(p, "mobile"),
                "openProvince", parts[0], "openCity", parts.length > 1 ? parts[1] : parts[0],
                "uploadStatus", "1", "status", "0", "resCode", "0000", "resMsg", "成功", "photos", new JsonObject(),
                "regStatus", "2", "regDesc", "证件照片未上传", "add_time", now());
        setCard(m, p);
        s.list("merchants").add(m);
        return Reply.ok("注册成功", new JsonObject());
    }

    static JsonObject bankCardModify(JsonObject m, Map<String, String> p, BackendState s) {
        JsonObject bad = badCard(p);
        if (bad != null) return bad;
        setCard(m, p);
        return Reply.ok("修改成功", new JsonObject());
    }

    /** Stores photo 1..5 (ID front/back, holding ID, bank card front/back); all five make the filing wait. */
    static JsonObject photoUpload(JsonObject m, Map<String, String> p, BackendState s) {
        if (!param(p, "busCode").equals("8002")) return Reply.fail("000001", "业务编码错误");
        String type = param(p, "photoType"), data = param(p, "photoData").replaceAll("\\s", "");
        if (!type.matches("[1-5]")) return Reply.fail("000001", "照片类型错误");
        try {
            if (data.length() < 16 || Base64.getDecoder().decode(data).length == 0) throw new IllegalArgumentException();
        } catch (IllegalArgumentException e) {
            return Reply.fail("000001", "照片数据不正确");
        }
        if (!m.has("photos") || !m.get("photos").isJsonObject()) m.add("photos", new JsonObject());
        if (!m.has("photo_data") || !m.get("photo_data").isJsonObject()) m.add("photo_data", new JsonObject());
        JsonObject photos = m.getAsJsonObject("photos");
        photos.addProperty(type, "uploaded");
        m.getAsJsonObject("photo_data").addProperty(type, data);
        boolean all = photos.size() >= PHOTOS;
        m.addProperty("uploadStatus", all ? "0" : "2");
        if (all && !str(m, "regStatus").equals("0")) {
            m.addProperty("regStatus", "1");
            m.addProperty("regDesc", "等待报备");
        } else if (!all) {
            m.addProperty("regStatus", "2");
            m.addProperty("regDesc", "证件照片未上传完整");
        }
        return Reply.ok("上传成功", new JsonObject());
    }

    static JsonObject addBank(JsonObject me, Map<String, String> p, BackendState s) {
        String accNo = param(p, "accNo").replace(" ", "");
        if (param(p, "realName").isEmpty()) return Reply.fail("000001", "请输入持卡人姓名");
        if (!param(p, "idCard").matches("\\d{15}|\\d{17}[\\dXx]")) return Reply.fail("000001", "身份证号码格式不正确");
        if (!accNo.matches("\\d{12,19}")) return Reply.fail("000001", "卡号格式不正确");
        if (!param(p, "mobile").matches(AccountEndpoints.PHONE)) return Reply.fail("000001", "手机号格式不正确");
        if (!param(p, "validity").matches("\\d{4}")) return Reply.fail("000001", "有效期格式不正确（如1228）");
        if (!param(p, "cvv2").matches("\\d{3}")) return Reply.fail("000001", "安全码应为3位数字");
        if (param(p, "bankName").isEmpty()) return Reply.fail("000001", "请输入开户行名称");
        if (!s.where("pay_cards", c -> integer(c, "uid") == id(me) && accNo.equals(str(c, "accNo"))).isEmpty())
            return Reply.fail("000005", "该银行卡已添加");
        s.add("pay_cards", obj("id", s.nextId("pay_cards"), "uid", id(me), "realName", param(p, "realName"),
                "idCard", param(p, "idCard").toUpperCase(), "accNo", accNo, "mobile", param(p, "mobile"), "validity", param(p, "validity"),
                "cvv2", param(p, "cvv2"), "bankName", param(p, "bankName"), "add_time", now()));
        return Reply.ok("添加成功", new JsonObject());
    }

    /** Payment log, newest first, page 1-based (10 a page); an array as the app's List type needs. */
    static JsonObject orderLog(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> mine = s.where("paylogs", "uid", id(me));
        mine.sort(newestFirst("orderTime"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject l : page(mine, p, true))
            items.add(obj("id", id(l), "orderCode", str(l, "orderCode"), "orderTime", unix(str(l, "orderTime")),
                    "bankName", str(l, "bankName"), "accNo", str(l, "cardNo"), "orderAmount", money(num(l, "orderAmount")),
                    "status", integer(l, "status")));
        JsonArray a = arr(items);
        return Reply.ok(a);
    }
}

// Part of the stand-in for the app's backend server (see BackendServer).
package cn.obranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static cn.obranor.backend.BackendState.*;
import static cn.obranor.backend.Endpoint.authed;

/** Account endpoints of the backend stand-in: login, registration, passwords, profile, addresses, bank cards. */
public final class AccountEndpoints {
    private AccountEndpoints() {
    }

    public static void register(Map<String, Endpoint> r) {
        r.put("partner/login", AccountEndpoints::login);
        r.put("partner/regedit", AccountEndpoints::regedit);
        r.put("partner/forgetpassword", AccountEndpoints::forgetPassword);
        r.put("partner/resetpassword", authed(AccountEndpoints::resetPassword));
        r.put("partner/changepassword", authed(AccountEndpoints::changePassword));
        r.put("partner/telephone", authed(AccountEndpoints::telephone));
        r.put("partner/setbankpass", authed(AccountEndpoints::setBankPass));
        r.put("partner/jiguang", authed(AccountEndpoints::jiguang));
        r.put("partner/index", authed((me, p, s) -> Reply.ok(myself(me, s))));   // also Partner/index (paths are lower-cased)
        r.put("v2/partner/index", authed((me, p, s) -> Reply.ok(myself(me, s))));
        r.put("partner/detail", authed(AccountEndpoints::detail));
        r.put("partner/modify", authed(AccountEndpoints::modify));
        r.put("partner/image", authed(AccountEndpoints::image));
        r.put("partner/identification", authed(AccountEndpoints::identification));
        r.put("partner/allteam", authed(AccountEndpoints::allTeam));
        r.put("partner/allpos", authed(AccountEndpoints::allPos));
        r.put("partner/address", authed(AccountEndpoints::addresses));
        r.put("partner/addressmodify", authed(AccountEndpoints::addressModify));
        r.put("partner/addressdelete", authed(AccountEndpoints::addressDelete));
        r.put("partner/addressdefault", authed(AccountEndpoints::addressDefault));
        r.put("partner/card", authed(AccountEndpoints::card));
        r.put("partner/cardlist", authed(AccountEndpoints::cardList));
        r.put("partner/article_list", authed(AccountEndpoints::articles));
    }

    static final String PHONE = "1\\d{10}";

    static JsonObject safetyFailed() {
        return Reply.fail("000008", "安全验证失败，请重试");
    }

    static JsonObject badSms() {
        return Reply.fail("000007", "验证码错误或已失效");
    }

    // ---- login, registration, passwords ---------------------------------------------------------------------

    static JsonObject login(Map<String, String> p, BackendState s) {
        String tel = param(p, "telephone"), pass = param(p, "password");
        if (tel.isEmpty() || pass.isEmpty()) return Reply.fail("000001", "请输入账号密码");
        JsonObject me = s.partnerByPhone(tel);
        if (me == null) return Reply.fail("000003", "该手机号未注册");
        if (!pass.equalsIgnoreCase(str(me, "password"))) return Reply.fail("000004", "密码错误");
        String token = s.newToken();
        me.addProperty("token", token);
        me.addProperty("last_login", now());
        JsonObject notice = s.system().has("login_notice") ? s.system().getAsJsonObject("login_notice") : new JsonObject();
        return Reply.ok("登录成功", obj("id", str(me, "id"), "token", token, "referral", str(me, "referral"),
                "telephone", str(me, "telephone"), "grade", integer(me, "grade"),
                "notice_type", integer(notice, "notice_type"),
                "notice", obj("title", str(notice, "title"), "content", str(notice, "content")),
                "version", SystemEndpoints.versionCode(s), "download", SystemEndpoints.download(s)));
    }

    static JsonObject regedit(Map<String, String> p, BackendState s) {
        String tel = param(p, "telephone"), pass = param(p, "password"), referral = param(p, "referral");
        if (!tel.matches(PHONE)) return Reply.fail("000001", "手机号格式不正确");
        if (pass.length() < 6) return Reply.fail("000001", "密码格式不正确");
        if (s.partnerByPhone(tel) != null) return Reply.fail("000005", "该手机号已注册");
        JsonObject up = s.partnerByReferral(referral);
        if (up == null) return Reply.fail("000006", "推荐码不存在");
        if (!s.takeSmsCode(tel, "5", param(p, "code"))) return badSms();
        int id = s.nextId("partners");
        String ref = "REF" + id;
        while (s.partnerByReferral(ref) != null) ref += "A";
        s.add("partners", obj("id", id, "team_id", integer(up, "team_id"), "upper_id", id(up), "telephone", tel,
                "password", pass.toLowerCase(), "bankpass", "", "token", "", "referral", ref, "nickname", " ", "name", "",
                "idcode", "", "idauth", 0, "idimage1", "", "idimage2", "", "image", "", "grade", 0, "rank", 1, "subrank", 0,
                "is_operation", "0", "leader", "0", "upgrade", 0, "rank_popup", 0, "machine_status", 0, "machine_tips", "",
                "is_setsubrank", 0, "is_backcash", 0, "vf_quota", 0, "integral", obj("dq", "0.00", "cp", "0.00"),
                "balance", obj("personal", 0, "team", 0, "cashback", 0, "foreign", 0), "registrationID", "", "add_time", now()));
        return Reply.ok("注册成功", new JsonObject());
    }

    static JsonObject forgetPassword(Map<String, String> p, BackendState s) {
        String tel = param(p, "telephone");
        JsonObject me = s.partnerByPhone(tel);
        if (me == null) return Reply.fail("000003", "该手机号未注册");
        if (!s.takeSmsCode(tel, "1", param(p, "code"))) return badSms();
        String token = s.newToken();
        me.addProperty("token", token);
        int safe = s.newSafetyCode(id(me), "partner/resetpassword");
        return Reply.ok(obj("id", id(me), "token", token, "safetycode", String.valueOf(safe)));
    }

    static JsonObject resetPassword(JsonObject me, Map<String, String> p, BackendState s) {
        if (!s.takeSafetyCode(id(me), "partner/resetpassword", param(p, "safetycode"))) return safetyFailed();
        if (!param(p, "telephone").equals(str(me, "telephone"))) return Reply.fail("000010", "手机号与账号不符");
        if (param(p, "password").length() < 6) return Reply.fail("000001", "密码格式不正确");
        me.addProperty("password", param(p, "password").toLowerCase());
        return Reply.ok("修改成功", new JsonObject());
    }

    static JsonObject changePassword(JsonObject me, Map<String, String> p, BackendState s) {
        if (!s.takeSafetyCode(id(me), "partner/changepassword", param(p, "safetycode"))) return safetyFailed();
        String tel = str(me, "telephone");
        if (!param(p, "telephone").equals(tel)) return Reply.fail("000010", "手机号与账号不符");
        if (param(p, "newpassword").length() < 6) return Reply.fail("000001", "密码格式不正确");
        if (!s.takeSmsCode(tel, "1", param(p, "code"))) return badSms();
        me.addProperty("password", param(p, "newpassword").toLowerCase());
        return Reply.ok("更改密码成功", new JsonObject());
    }

    static JsonObject telephone(JsonObject me, Map<String, String> p, BackendState s) {
        // The app fetches the safety code for this call with target "partner/changepassword".
        if (!s.takeSafetyCode(id(me), "partner/changepassword", param(p, "safetycode"))) return safetyFailed();
        String tel = str(me, "telephone"), newTel = param(p, "newtelephone");
        if (!param(p, "telephone").equals(tel)) return Reply.fail("000010", "手机号与账号不符");
        if (!param(p, "password").equalsIgnoreCase(str(me, "password"))) return Reply.fail("000004", "登录密码错误");
        if (!newTel.matches(PHONE)) return Reply.fail("000001", "新手机号格式不正确");
        if (newTel.equals(tel) || s.partnerByPhone(newTel) != null) return Reply.fail("000005", "该手机号已注册");
        if (!s.takeSmsCode(tel, "3", param(p, "code"))) return badSms();
        me.addProperty("telephone", newTel);
        return Reply.ok("更改电话成功", new JsonObject());
    }

    static JsonObject setBankPass(JsonObject me, Map<String, String> p, BackendState s) {
        if (!s.takeSafetyCode(id(me), "partner/setbankpass", param(p, "safetycode"))) return safetyFailed();
        String mobile = param(p, "mobile");
        if (!mobile.equals(str(me, "telephone"))) return Reply.fail("000010", "请输入本人注册的手机号");
        if (param(p, "bankpass").length() < 6) return Reply.fail("000001", "支付密码格式不正确");
        if (!s.takeSmsCode(mobile, "1", param(p, "code"))) return badSms();
        me.addProperty("bankpass", param(p, "bankpass").toLowerCase());
        return Reply.ok("设置成功", new JsonObject());
    }

    static JsonObject jiguang(JsonObject me, Map<String, String> p, BackendState s) {
        me.addProperty("registrationID", param(p, "registrationID"));
        return Reply.ok();
    }

    // ---- profile and dashboard ------------------------------------------------------------------------------

    /** The "Myself" object of partner/index (home dashboard and "me" tab), computed from trades, machines, codes. */
    static JsonObject myself(JsonObject me, BackendState s) {
        int id = id(me);
        Set<Integer> self = Set.of(id), team = s.teamIds(id, true);
        String d = today(), y = yesterday(), m = thisMonth(), l = lastMonth();
        JsonObject sys = s.system();
        int rank = integer(me, "rank");
        JsonArray activities = new JsonArray();
        for (JsonObject a : s.all("activities")) activities.add(pick(a, "img_url", "detail_url", "type"));
        JsonObject activity = activities.size() > 0 ? pick(activities.get(0).getAsJsonObject(), "img_url", "detail_url")
                : obj("img_url", "", "detail_url", "");
        int unreadNotices = s.where("notices", n -> integer(n, "partner_id") == id && integer(n, "read") == 0).size();
        int unreadArticles = s.where("articles", a -> !readBy(a, id)).size();
        JsonObject up = s.upline(me);
        String nickname = str(me, "nickname");
        JsonObject o = obj("nickname", nickname.isEmpty() ? " " : nickname, "section", section(sys, rank),
                "name", str(me, "name"), "idcode", str(me, "idcode"),
                "machine", s.where("machines", "partner_id", id).size(),
                "bankpass", str(me, "bankpass").isEmpty() ? 0 : 1, "unreadcount", unreadNotices,
                "team", s.teamIds(id, false).size(), "rank", rank, "volume", s.volume(self, null, ""),
                "money", money(withdrawable(me)), "teamvolume", money(s.volume(team, null, d)),
                "bank", s.where("cards", "partner_id", id).isEmpty() ? 0 : 1, "image", str(me, "image"),
                "idauth", integer(me, "idauth"), "grade", integer(me, "grade"), "totalvolume", s.volume(team, null, ""),
                "is_operation", str(me, "is_operation").isEmpty() ? "0" : str(me, "is_operation"),
                "art_status", unreadArticles > 0 ? 1 : 0, "msg_status", unreadNotices, "upgrade", integer(me, "upgrade"),
                "type", integer(me, "rank_popup"), "rank_content", rankContent(sys, rank), "profit", s.volume(team, null, m),
                "activity", activity, "activity_w", num(sys, "activity_w"), "activity_h", num(sys, "activity_h"),
                "activitylist", activities, "teamact", money(s.volume(self, null, d)),
                "machine_status", integer(me, "machine_status"), "machine_tips", str(me, "machine_tips"),
                "yesterdayvolume", money(s.volume(self, null, y)), "yesterdayteamvolume", money(s.volume(team, null, y)),
                "is_setsubrank", integer(me, "is_setsubrank"),
                "upper_tel", up != null ? str(up, "telephone") : str(sys, "service_tel"),
                "ranktip_title", str(sys, "ranktip_title"), "ranktip_body", str(sys, "ranktip_body"),
                "is_backcash", integer(me, "is_backcash"), "support_tips", str(sys, "support_tips"),
                "leader", str(me, "leader").isEmpty() ? "0" : str(me, "leader"),
                "posact", money(s.volume(self, "pos", d)), "codeact", money(s.volume(self, "code", d)),
                "teamPosVolume", money(s.volume(team, "pos", d)), "teamCodeVolume", money(s.volume(team, "code", d)),
                "yesterdayPosVolume", money(s.volume(self, "pos", y)), "yesterdayCodeVolume", money(s.volume(self, "code", y)),
                "yesterdayPosTeamVolume", money(s.volume(team, "pos", y)),
                "yesterdayCodeTeamVolume", money(s.volume(team, "code", y)));
        for (String[] period : new String[][]{{"month", m}, {"lastMonth", l}}) {
            String pre = period[0], when = period[1];
            o.addProperty(pre + "PosCount", String.valueOf(s.tradeCount(team, "pos", when)));
            o.addProperty(pre + "PosActCount", String.valueOf(s.activations(team, "pos", when)));
            o.addProperty(pre + "CodeCount", String.valueOf(s.tradeCount(team, "code", when)));
            o.addProperty(pre + "CodeActCount", String.valueOf(s.activations(team, "code", when)));
        }
        return o;
    }

    /** Withdrawable money: personal + team + cashback balances. */
    static double withdrawable(JsonObject me) {
        JsonObject b = me.has("balance") ? me.getAsJsonObject("balance") : new JsonObject();
        return round2(num(b, "personal") + num(b, "team") + num(b, "cashback"));
    }

    /** "low,high" of the partner's rank band in units of 10 000 (high is never 0). */
    static String section(JsonObject sys, int rank) {
        int low = (int) toNumber(hierarchyVal(sys, rank)), high = (int) toNumber(hierarchyVal(sys, rank + 1));
        if (high <= 0) high = Math.max(low, 10);
        return low + "," + high;
    }

    static String hierarchyVal(JsonObject sys, int rank) {
        if (sys.has("hierarchy"))
            for (JsonElement e : sys.getAsJsonArray("hierarchy"))
                if (integer(e.getAsJsonObject(), "key") == rank) return str(e.getAsJsonObject(), "val");
        return "";
    }

    static String rankContent(JsonObject sys, int rank) {
        return sys.has("rank_content") ? str(sys.getAsJsonObject("rank_content"), String.valueOf(rank)) : "";
    }

    static JsonObject detail(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject up = s.upline(me), sys = s.system();
        String upName = up == null ? str(sys, "service_name") : !str(up, "name").isEmpty() ? str(up, "name") : str(up, "nickname");
        return Reply.ok(obj("idcode", str(me, "idcode"), "nickname", str(me, "nickname"), "name", str(me, "name"),
                "highername", upName, "highertel", up == null ? str(sys, "service_tel") : str(up, "telephone"),
                "image", str(me, "image")));
    }

    static JsonObject modify(JsonObject me, Map<String, String> p, BackendState s) {
        String nickname = param(p, "nickname");
        if (nickname.isEmpty()) return Reply.fail("000001", "昵称不能为空");
        me.addProperty("nickname", nickname);
        return Reply.ok("修改昵称成功", new JsonObject());
    }

    static JsonObject image(JsonObject me, Map<String, String> p, BackendState s) {
        String image = param(p, "image");
        if (!image.startsWith("data:image") || !image.contains("base64,")) return Reply.fail("000001", "图片格式不正确");
        me.addProperty("image_data", image);
        me.addProperty("image", "http://api.shop.example/uploads/avatar/" + id(me) + "_" + unix(now()) + ".png");
        return Reply.ok("上传头像成功", obj("image", str(me, "image")));
    }

    static JsonObject identification(JsonObject me, Map<String, String> p, BackendState s) {
        if (!s.takeSafetyCode(id(me), "partner/identification", param(p, "safetycode"))) return safetyFailed();
        String name = param(p, "name"), idcode = param(p, "idcode");
        if (integer(me, "idauth") == 1) return Reply.fail("000011", "您已通过实名认证");
        if (name.isEmpty() || idcode.isEmpty()) return Reply.fail("000001", "请填写真实姓名和身份证号");
        if (!idcode.matches("\\d{15}|\\d{17}[\\dXx]")) return Reply.fail("000001", "身份证号格式不正确");
        if (param(p, "idimage1").length() < 30 || param(p, "idimage2").length() < 30)
            return Reply.fail("000001", "请上传身份证正反面照片");
        me.addProperty("name", name);
        me.addProperty("idcode", idcode.toUpperCase());
        me.addProperty("idimage1", param(p, "idimage1"));
        me.addProperty("idimage2", param(p, "idimage2"));
        me.addProperty("idauth", 2);
        me.addProperty("id_submit_time", now());
        return Reply.ok("上传身份证成功", new JsonObject());
    }

    static JsonObject allTeam(JsonObject me, Map<String, String> p, BackendState s) {
        int id = id(me);
        Set<Integer> self = Set.of(id), team = s.teamIds(id, true);
        String d = today(), m = thisMonth(), l = lastMonth();
        JsonObject sys = s.system();
        return Reply.ok(obj("daynum", s.activations(self, null, d), "monthnum", s.activations(self, null, m),
                "lastnum", s.activations(self, null, l), "sum", s.teamIds(id, false).size(), "rank1", integer(me, "rank"),
                "posTotalVolume", money(s.volume(self, "pos", "")), "codeTotalVolume", money(s.volume(self, "code", "")),
                "currentMonthPosVolume", money(s.volume(self, "pos", m)), "currentMonthCodeVolume", money(s.volume(self, "code", m)),
                "lastMonthPosVolume", money(s.volume(self, "pos", l)), "lastMonthCodeVolume", money(s.volume(self, "code", l)),
                "posTeamTotalVolume", money(s.volume(team, "pos", "")), "codeTeamTotalVolume", money(s.volume(team, "code", "")),
                "currentMonthTeamPosVolume", money(s.volume(team, "pos", m)),
                "currentMonthTeamCodeVolume", money(s.volume(team, "code", m)),
                "lastMonthPosTeamVolume", money(s.volume(team, "pos", l)), "lastMonthCodeTeamVolume", money(s.volume(team, "code", l)),
                "volume", money(s.volume(self, null, "")), "month_volume", money(s.volume(self, null, m)),
                "personal", money(s.volume(self, null, "")), "monthpersonal", money(s.volume(self, null, m)),
                "lastpersonal", money(s.volume(self, null, l)), "team", money(s.volume(team, null, "")),
                "monthteam", money(s.volume(team, null, m)), "lastteam", money(s.volume(team, null, l)),
                "hierarchy", sys.has("hierarchy") ? sys.getAsJsonArray("hierarchy").deepCopy() : new JsonArray()));
    }

    static JsonObject allPos(JsonObject me, Map<String, String> p, BackendState s) {
        Set<Integer> team = s.teamIds(id(me), true);
        return Reply.ok(obj("today", s.activations(team, "pos", today()), "month", s.activations(team, "pos", thisMonth()),
                "lastmonth", s.activations(team, "pos", lastMonth()), "allnum", s.activations(team, "pos", "")));
    }

    // ---- addresses ------------------------------------------------------------------------------------------

    static List<JsonObject> addressesOf(JsonObject me, BackendState s) {
        List<JsonObject> list = s.where("addresses", "partner_id", id(me));
        list.sort(Comparator.comparingInt((JsonObject a) -> -integer(a, "isdefault")).thenComparingInt(BackendState::id));
        return list;
    }

    static JsonObject addresses(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject a : addressesOf(me, s)) {
            JsonObject o = pick(a, "contact", "mobile", "area", "address");
            o.addProperty("id", id(a));
            o.addProperty("isdefault", integer(a, "isdefault"));
            items.add(o);
        }
        return Reply.ok(obj("count", items.size(), "arylist", arr(items)));
    }

    static JsonObject ownAddress(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject a = s.byId("addresses", param(p, "addressid"));
        return a != null && integer(a, "partner_id") == id(me) ? a : null;
    }

    static void makeDefault(JsonObject me, JsonObject address, BackendState s) {
        for (JsonObject a : addressesOf(me, s)) a.addProperty("isdefault", a == address ? 1 : 0);
    }

    static JsonObject addressModify(JsonObject me, Map<String, String> p, BackendState s) {
        String contact = param(p, "contact"), mobile = param(p, "mobile"), area = param(p, "area"), address = param(p, "address");
        if (contact.isEmpty() || mobile.isEmpty() || area.isEmpty() || address.isEmpty())
            return Reply.fail("000001", "请填写完整的收货信息");
        if (!mobile.matches(PHONE)) return Reply.fail("000001", "手机号格式不正确");
        JsonObject a;
        if (param(p, "addressid").isEmpty()) {
            a = s.add("addresses", obj("id", s.nextId("addresses"), "partner_id", id(me), "isdefault", 0, "add_time", now()));
        } else if ((a = ownAddress(me, p, s)) == null) {
            return Reply.fail("000009", "地址不存在");
        }
        JsonObject edited = a;
        edited.addProperty("contact", contact);
        edited.addProperty("mobile", mobile);
        edited.addProperty("area", area);
        edited.addProperty("address", address);
        boolean otherDefault = addressesOf(me, s).stream().anyMatch(x -> x != edited && integer(x, "isdefault") == 1);
        if (intParam(p, "isdefault", 0) == 1 || !otherDefault) makeDefault(me, edited, s);
        return Reply.ok(param(p, "addressid").isEmpty() ? "添加成功" : "修改成功", obj("id", id(edited)));
    }

    static JsonObject addressDelete(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject a = ownAddress(me, p, s);
        if (a == null) return Reply.fail("000009", "地址不存在");
        s.remove("addresses", a);
        List<JsonObject> rest = addressesOf(me, s);
        if (integer(a, "isdefault") == 1 && !rest.isEmpty()) makeDefault(me, rest.get(0), s);
        return Reply.ok("删除地址成功", new JsonObject());
    }

    static JsonObject addressDefault(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject a = ownAddress(me, p, s);
        if (a == null) return Reply.fail("000009", "地址不存在");
        makeDefault(me, a, s);
        return Reply.ok("更新默认地址成功", new JsonObject());
    }

    // ---- bank cards -----------------------------------------------------------------------------------------

    static JsonObject card(JsonObject me, Map<String, String> p, BackendState s) {
        if (!s.takeSafetyCode(id(me), "partner/card", param(p, "safetycode"))) return safetyFailed();
        String bank = param(p, "bank"), number = param(p, "cardnumber").replace(" ", ""), name = param(p, "name");
        JsonObject b = s.first("banks", "name", bank);
        if (b == null) return Reply.fail("000001", "请选择开户银行");
        if (!number.matches("\\d{12,19}")) return Reply.fail("000001", "银行卡号格式不正确");
        if (name.isEmpty()) return Reply.fail("000001", "请填写持卡人姓名");
        if (param(p, "idnumber").isEmpty()) return Reply.fail("000001", "请填写身份证号");
        if (s.where("cards", c -> integer(c, "partner_id") == id(me) && number.equals(str(c, "cardnumber"))).size() > 0)
            return Reply.fail("000005", "该银行卡已绑定");
        s.add("cards", obj("id", s.nextId("cards"), "partner_id", id(me), "bank", bank, "cardnumber", number, "name", name,
                "idnumber", param(p, "idnumber"), "image", str(b, "image"), "add_time", now()));
        return Reply.ok("绑定银行卡成功", new JsonObject());
    }

    static JsonObject cardList(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : s.where("cards", "partner_id", id(me))) items.add(pick(c, "id", "bank", "cardnumber", "image"));
        return Reply.ok(obj("cash_tips", str(s.system(), "cash_tips"), "count", items.size(), "arylist", arr(items)));
    }

    // ---- articles ("最新活动") ------------------------------------------------------------------------------

    static boolean readBy(JsonObject article, int partnerId) {
        if (!article.has("read_by")) return false;
        for (JsonElement e : article.getAsJsonArray("read_by")) if (e.getAsInt() == partnerId) return true;
        return false;
    }

    /** Pages of articles, newest first (page is 1-based); an article listed once counts as read afterwards. */
    static JsonObject articles(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> all = s.all("articles");
        all.sort(newestFirst("add_time"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject a : page(all, p, true)) {
            JsonObject o = pick(a, "id", "article_title", "article_content", "add_time", "url");
            o.addProperty("state_id", readBy(a, id(me)) ? "0" : "1");
            items.add(o);
            if (!readBy(a, id(me))) {
                if (!a.has("read_by")) a.add("read_by", new JsonArray());
                a.getAsJsonArray("read_by").add(id(me));
            }
        }
        return Reply.ok(obj("count", all.size(), "arylist", arr(items)));
    }
}

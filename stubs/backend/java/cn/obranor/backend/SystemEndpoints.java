// Part of the stand-in for the app's backend server (see BackendServer).
package cn.obranor.backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static cn.obranor.backend.BackendState.*;
import static cn.obranor.backend.Endpoint.authed;

/** System endpoints of the backend stand-in: SMS and safety codes, version, areas, banks, banners, notices, courses. */
public final class SystemEndpoints {
    private SystemEndpoints() {
    }

    public static void register(Map<String, Endpoint> r) {
        r.put("system/mobilecode", SystemEndpoints::mobileCode);
        r.put("system/safety", authed(SystemEndpoints::safety));
        r.put("system/version", SystemEndpoints::version);
        r.put("system/area", authed((me, p, s) -> Reply.ok(obj("arylist", s.list("areas").deepCopy()))));
        r.put("system/banklist", authed((me, p, s) -> Reply.ok(listOf(s.all("banks"), "id", "name", "image"))));
        r.put("system/banner", authed(SystemEndpoints::banner));
        r.put("system/notice", authed(SystemEndpoints::notices));
        r.put("system/noticedetail", authed(SystemEndpoints::noticeDetail));
        r.put("system/qrlist", authed((me, p, s) -> Reply.ok(listOf(s.all("qrposters"), "id", "image"))));
        r.put("system/share", authed((me, p, s) -> Reply.ok(listOf(s.all("share_materials"), "id", "image", "content", "width", "height"))));
        r.put("system/facerg", authed(SystemEndpoints::facerg));
        r.put("course/index", authed(SystemEndpoints::courses));
    }

    /** {"count":n,"arylist":[the given fields of each record]}. */
    static JsonObject listOf(List<JsonObject> records, String... keys) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : records) items.add(pick(r, keys));
        return obj("count", items.size(), "arylist", arr(items));
    }

    /** Types: 5 register (phone must be new), 1 password / pay password / forgotten password, 3 change phone. */
    static JsonObject mobileCode(Map<String, String> p, BackendState s) {
        String mobile = param(p, "mobile"), type = param(p, "type").isEmpty() ? "1" : param(p, "type");
        if (!mobile.matches(AccountEndpoints.PHONE)) return Reply.fail("000001", "请输入正确的手机号");
        boolean known = s.partnerByPhone(mobile) != null;
        if (type.equals("5") && known) return Reply.fail("000005", "该手机号已注册");
        if (!type.equals("5") && !known) return Reply.fail("000003", "该手机号未注册");
        s.newSmsCode(mobile, type);
        return Reply.ok("验证码已发送", new JsonObject());
    }

    /** A one-use code for the target operation named in "type"; a JSON number, as the app echoes its JSON text. */
    static JsonObject safety(JsonObject me, Map<String, String> p, BackendState s) {
        String target = param(p, "type");
        if (target.isEmpty()) return Reply.fail("000001", "参数错误");
        return Reply.ok(obj("safecode", s.newSafetyCode(id(me), target)));
    }

    static JsonObject version(Map<String, String> p, BackendState s) {
        return Reply.ok(obj("code", versionCode(s), "download", download(s)));
    }

    /** The newest version the stand-in offers: system.version.code when set, else the app's own versionName
     *  (property backend.appVersion, else android:versionName in the manifest), so never newer than the app. */
    static String versionCode(BackendState s) {
        JsonObject v = s.system().has("version") ? s.system().getAsJsonObject("version") : new JsonObject();
        if (!str(v, "code").isEmpty()) return str(v, "code");
        String app = System.getProperty("backend.appVersion", "");
        if (app.isEmpty()) {
            try {
                String manifest = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.manifest",
                        "src/main/AndroidManifest.xml"))), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("android:versionName\\s*=\\s*\"([\\d.]+)\"").matcher(manifest);
                if (m.find()) app = m.group(1);
            } catch (IOException ignored) {
                // no manifest in reach: fall back to the lowest version
            }
        }
        return app.isEmpty() ? "0.0.1" : app;
    }

    static String download(BackendState s) {
        JsonObject v = s.system().has("version") ? s.system().getAsJsonObject("version") : new JsonObject();
        return str(v, "download").isEmpty() ? "http://api.shop.example/download/app-release.apk" : str(v, "download");
    }

    /** position 1 = home (default), 2 = ranking page. */
    static JsonObject banner(JsonObject me, Map<String, String> p, BackendState s) {
        String position = param(p, "position").isEmpty() ? "1" : param(p, "position");
        return Reply.ok(listOf(s.where("banners", "position", position), "id", "image"));
    }

    // ---- notices: category 1 account/identity, 2 income, 3 shipments, 4 withdrawals -------------------------

    static JsonObject noticeItem(JsonObject n) {
        JsonObject o = pick(n, "id", "type", "title", "notice", "name", "msg", "goods", "order_sn", "address", "contact",
                "serialsnumber", "remark", "cardnum");
        String read = integer(n, "read") == 1 ? "1" : "0";
        o.addProperty("category", integer(n, "category"));
        o.addProperty("time", str(n, "time"));
        o.addProperty("addtime", str(n, "time"));
        o.addProperty("read_statu", read);
        o.addProperty("status", read);
        o.addProperty("money", money(num(n, "money")));
        return o;
    }

    /** With "type" (a category): that category, page 1-based; without: all of the partner's notices, page 0-based.
     *  The counters are the unread notices per category. */
    static JsonObject notices(JsonObject me, Map<String, String> p, BackendState s) {
        List<JsonObject> mine = s.where("notices", "partner_id", id(me));
        mine.sort(newestFirst("time"));
        int[] unread = new int[5];
        for (JsonObject n : mine) if (integer(n, "read") == 0 && integer(n, "category") >= 1 && integer(n, "category") <= 4) unread[integer(n, "category")]++;
        String type = param(p, "type");
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject n : mine) if (type.isEmpty() || same(n.get("category"), type)) selected.add(n);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject n : page(selected, p, !type.isEmpty())) items.add(noticeItem(n));
        return Reply.ok(obj("idcard", unread[1], "income", unread[2], "shipments", unread[3], "cash", unread[4],
                "count", selected.size(), "arylist", arr(items)));
    }

    /** One notice of the partner; reading it marks it read. */
    static JsonObject noticeDetail(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject n = s.byId("notices", param(p, "noticeid"));
        if (n == null || integer(n, "partner_id") != id(me)) return Reply.fail("000009", "消息不存在");
        n.addProperty("read", 1);
        return Reply.ok(obj("id", id(n), "title", str(n, "title"), "addtime", str(n, "time"), "notice", str(n, "notice")));
    }

    /** Share text for the face-to-face registration link, with the partner's referral code. */
    static JsonObject facerg(JsonObject me, Map<String, String> p, BackendState s) {
        JsonObject f = s.system().has("facerg") ? s.system().getAsJsonObject("facerg") : new JsonObject();
        return Reply.ok(obj("article_title", str(f, "article_title"),
                "article_content", str(f, "article_content").replace("{referral}", str(me, "referral")),
                "referral", str(me, "referral")));
    }

    /** type 1 articles / 2 videos; keyword searches title and summary; page 0-based; newest first. */
    static JsonObject courses(JsonObject me, Map<String, String> p, BackendState s) {
        String type = param(p, "type").isEmpty() ? "1" : param(p, "type");
        String keyword = param(p, "keyword").toLowerCase(Locale.ROOT);
        List<JsonObject> found = s.where("courses", c -> same(c.get("type"), type) && (keyword.isEmpty()
                || str(c, "title").toLowerCase(Locale.ROOT).contains(keyword) || str(c, "resume").toLowerCase(Locale.ROOT).contains(keyword)));
        found.sort(newestFirst("addtime"));
        JsonObject reply = listOf(page(found, p, false), "id", "addtime", "title", "resume", "image", "url");
        reply.addProperty("count", found.size());
        return Reply.ok(reply);
    }
}

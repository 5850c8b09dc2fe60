/*
 * Persists session data and settings in MMKV key-value stores. Most values live in the default
 * store under the KEY_ constants; the first-open flag, the history account list, the language and
 * the per-currency USDT rates each use their own named store. init must run before any other
 * method. Missing keys read back as "" from string getters, 0 from getVideoS, and false from
 * getBoolean; isFirstOpenApp and isShowAssets default to true, and getUSDTRate defaults to -1.0.
 */
package cn.obranor.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMKVTools {
    /**
     * Stored in the FirstOpenApp store rather than the default one.
     */
    private static final String KEY_FIRST_OPEN = "isFirstOpenApp";
    private static final String KEY_UID = "uid";
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_VIDEO_S = "s_time";
    private static final String KEY_NICK_NAME = "nick";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_LOGIN_PASSWORD = "loginPassword";
    private static final String KEY_AREAL = "area";
    private static final String KEY_INVITATION_CODE = "invitationCode";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_ADDR = "addr";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_REL_NAME_STATUS = "relNameStatus";
    private static final String KEY_BIND_EMAIL_STATUS = "BindEmailStatus";
    private static final String KEY_DEVICE_ID = "deviceID";
    private static final String KEY_SEARCH = "Search";

    /**
     * Must be called before any other method here, because MMKV stores cannot be opened until MMKV
     * is initialized.
     */
    public static void init(Context context){
        MMKV.initialize(context);
    }

    public static void clearAll() {
        // Wipes only the default store; the FirstOpenApp, historyAccount, language_setting and
        // USDT_RATE_XH stores keep their contents.
        MMKV.defaultMMKV().clearAll();
    }

    public static boolean isFirstOpenApp(){
        MMKV mmkv = MMKV.mmkvWithID("FirstOpenApp");
        // An absent key reads as true, so a fresh install reports a first open until
        // saveFirstOpenApp(false) is called.
        return mmkv.decodeBool(KEY_FIRST_OPEN, true);
    }

    public static void saveFirstOpenApp(boolean boo){
        MMKV mmkv = MMKV.mmkvWithID("FirstOpenApp");
        mmkv.encode(KEY_FIRST_OPEN, boo);
    }

    /*得到所有历史账号列表*/
    public static JSONArray getHistoryAccount() {
        // Stays null when nothing is stored, the stored string is empty, or it fails to parse as
        // JSON, so callers must check for null.
        JSONArray jsonArray = null;
        MMKV mmkv = MMKV.mmkvWithID("historyAccount");
        String historyAccountList = mmkv.decodeString("historyAccountList");
        if (!TextUtils.isEmpty(historyAccountList)) {
            try {
                jsonArray = new JSONArray(historyAccountList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * 删除历史账号
     */
    public static void deleteHistoryAccount(String userName) {
        // A null or empty name returns without touching storage.
        if(TextUtils.isEmpty(userName)) return;

        // The list is rebuilt into a new array rather than edited in place, and the whole array is
        // then written back.
        JSONArray oldJsonArray = getHistoryAccount();
        JSONArray newJsonArray = new JSONArray();
        if (oldJsonArray != null) {
            if (oldJsonArray.length() > 0) {
                for (int i = 0; i < oldJsonArray.length(); i++) {
                    // Entries that are not JSON objects stay null and are dropped.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = oldJsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsonObject != null) {
                        String users = jsonObject.optString("userName");
                        String usersPwd = jsonObject.optString("password");
                        String area = jsonObject.optString("area");

                        // The match is exact and case-sensitive, and every entry with that name is
                        // removed, duplicates included.
                        if (!userName.equals(users)) {
                            // Entries with an empty userName or password are also dropped. For
                            // example, deleting "a" from [{a,p1},{b,""},{c,p3}] leaves only c.
                            if (!TextUtils.isEmpty(users) && !TextUtils.isEmpty(usersPwd)) {
                                JSONObject newJsonObject = new JSONObject();
                                try {
                                    newJsonObject.put("userName", users);
                                    newJsonObject.put("password", usersPwd);
                                    // optString yields "" for a missing area, so rebuilt entries
                                    // always carry an area key.
                                    newJsonObject.put("area", area);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                newJsonArray.put(newJsonObject);
                            }
                        }
                    }
                }
            }
        }

        MMKV mmkv = MMKV.mmkvWithID("historyAccount");
        // Always writes, even when nothing matched, so an absent or unparseable list becomes "[]".
        mmkv.encode("historyAccountList", newJsonArray.toString());
    }


    private static boolean getBoolean(String key) {
        MMKV sp = MMKV.defaultMMKV();
        return sp.decodeBool(key, false);
    }

    private static String getString(String key) {
        MMKV sp = MMKV.defaultMMKV();
        return sp.decodeString(key, "");
    }

    private static int getInt(String key) {
        MMKV sp = MMKV.defaultMMKV();
        // decodeInt with no default returns 0 for an absent key, so getVideoS returns 0 until
        // saveVideoS is called.
        return sp.decodeInt(key);
    }

    public static void saveBindEmailStatus(String flag) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_BIND_EMAIL_STATUS, flag);
    }

    public static String getBindEmailStatus() {
        return getString(KEY_BIND_EMAIL_STATUS);
    }

    public static void saveUID(String uid) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_UID, uid);
    }

    public static String getUID() {
        return getString(KEY_UID);
    }


    public static void saveUserName(String userName) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_USERNAME, userName);
    }

    public static String getUserName() {
        return getString(KEY_USERNAME);
    }

    public static void saveVideoS(int s_time) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_VIDEO_S, s_time);
    }

    public static int getVideoS() {
        return getInt(KEY_VIDEO_S);
    }

    public static void saveNick(String nick) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_NICK_NAME, nick);
    }

    public static String getNick() {
        return getString(KEY_NICK_NAME);
    }

    public static void saveToken(String token) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_TOKEN, token);
    }

    public static String getToken() {
        return getString(KEY_TOKEN);
    }

    public static void saveLevel(String level) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_LEVEL, level);
    }

    public static String getLevel() {
        return getString(KEY_LEVEL);
    }

    public static void saveLoginPassword(String pwd) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_LOGIN_PASSWORD, pwd);
    }

    public static String getLoginPassword() {
        return getString(KEY_LOGIN_PASSWORD);
    }

    public static void saveArea(String area) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_AREAL, area);
    }

    public static String getArea() {
        return getString(KEY_AREAL);
    }

    public static void saveInvitationCode(String invitationCode) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_INVITATION_CODE, invitationCode);
    }

    public static String getInvitationCode() {
        return getString(KEY_INVITATION_CODE);
    }

    public static void savePhone(String phone) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_PHONE, phone);
    }

    public static String getPhone() {
        return getString(KEY_PHONE);
    }

    public static void saveAddr(String addr) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_ADDR, addr);
    }

    public static String getAddr() {
        return getString(KEY_ADDR);
    }

    public static void saveEmail(String email) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_EMAIL, email);
    }

    public static String getEmail() {
        return getString(KEY_EMAIL);
    }

    public static void saveRelNameStatus(String relNameStatus) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode(KEY_REL_NAME_STATUS, relNameStatus);
    }

    public static String getRelNameStatus() {
        return getString(KEY_REL_NAME_STATUS);
    }

    public static void saveLanguage(String language) {
        // Kept in its own language_setting store, so clearAll does not reset it.
        MMKV mmkv = MMKV.mmkvWithID("language_setting");
        mmkv.encode("language", language);
    }

    public static void saveMoneyMark(String moneyMark) {
        MMKV sp = MMKV.defaultMMKV();
        sp.encode("moneyMark", moneyMark);
    }

    public static void changeIsShowAssets() {
        // Not atomic, so two concurrent toggles can read the same old value. On a fresh store the
        // first call reads the default true and writes false.
        boolean oldValue = isShowAssets();
        MMKV sp = MMKV.defaultMMKV();
        sp.encode("isShowAssets", !oldValue);
    }

    public static boolean isShowAssets() {
        MMKV sp = MMKV.defaultMMKV();
        return sp.decodeBool("isShowAssets", true);
    }

    public static void saveUSDTRate(String currency, double rate) {
        MMKV mmkv = MMKV.mmkvWithID("USDT_RATE_XH");
        // Each currency code is its own key in the USDT_RATE_XH store.
        mmkv.encode(currency, rate);
    }

    public static double getUSDTRate(String currency) {
        MMKV mmkv = MMKV.mmkvWithID("USDT_RATE_XH");
        // -1.0 signals that no rate has been saved for that currency.
        return mmkv.decodeDouble(currency, -1.0d);
    }

    public static void saveSearch(String searchMsg) {
        MMKV sp = MMKV.defaultMMKV();
        // Holds a single string, so each save replaces the previous search.
        sp.encode(KEY_SEARCH, searchMsg);
    }

    public static String getSearch() {
        return getString(KEY_SEARCH);
    }

    public static void saveDeviceId(String deviceId) {
        MMKV mv = MMKV.defaultMMKV();
        mv.encode(KEY_DEVICE_ID, deviceId);
    }

    public static String getDeviceId() {
        return getString(KEY_DEVICE_ID);
    }
}

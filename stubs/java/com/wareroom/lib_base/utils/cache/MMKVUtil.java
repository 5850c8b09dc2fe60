// Stands in for lib_base's MMKVUtil: the hm module's own user fields, kept in MMKV apart from the app's.
package com.wareroom.lib_base.utils.cache;

import com.tencent.mmkv.MMKV;

public class MMKVUtil {
    public static final String KEY_NICK = "dy_nick";
    public static final String KEY_USER_NAME = "dy_user_name";
    public static final String KEY_AVATAR = "dy_avatar";

    public static String getNick() {
        return MMKV.defaultMMKV().decodeString(KEY_NICK, "");
    }

    public static String getUserName() {
        return MMKV.defaultMMKV().decodeString(KEY_USER_NAME, "");
    }

    public static String getAvatar() {
        return MMKV.defaultMMKV().decodeString(KEY_AVATAR, "");
    }
}

package cn.obranor.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppTool {

    /**
     * @return true when the installed app is a debuggable (debug) build
     */
    public static boolean isApkInDebug(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

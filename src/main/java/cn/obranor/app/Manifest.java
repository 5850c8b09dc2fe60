/*
 * Holds the app's custom push permission name as a string constant.
 */
package cn.obranor.app;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.obranor.app.permission.JPUSH_MESSAGE";
    }
}

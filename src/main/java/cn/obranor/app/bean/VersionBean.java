package cn.obranor.app.bean;

/**
 * Latest app version of /v4/system/version (Retrofit). Both values must be non-empty for the login
 * screen to compare versions.
 */
public class VersionBean {
    private String code; //版本号 x.y.z
    private String download; //下载地址

    public String getCode() {
        return code;
    }

    public String getDownload() {
        return download;
    }
}

package cn.obranor.app.model;

/**
 * Latest app version of system/version. code is "x.y.z" (compared without the dots).
 */
public class Version {
    private String code; //版本号
    private String download; //下载地址

    public String getCode() {
        return code;
    }

    public String getDownload() {
        return download;
    }
}

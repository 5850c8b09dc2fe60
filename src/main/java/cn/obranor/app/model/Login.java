package cn.obranor.app.model;

/**
 * Reply of partner/login. version is the latest app version "x.y.z"; the notice is shown when
 * notice_type is 1.
 */
public class Login {
    private String id; //用户id
    private String token;
    private String referral; //推荐码
    private String telephone; //手机号
    private String grade; //等级
    private int notice_type; //1 显示公告
    private NoticeBean notice; //登录公告
    private String version; //最新版本号
    private String download; //下载地址

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getReferral() {
        return referral;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getGrade() {
        return grade;
    }

    public int getNotice_type() {
        return notice_type;
    }

    public NoticeBean getNotice() {
        return notice;
    }

    public String getVersion() {
        return version;
    }

    public String getDownload() {
        return download;
    }

    /**
     * The notice shown after login.
     */
    public static class NoticeBean {
        private String title; //标题
        private String content; //内容

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}

/*
 * Holds one notice of system/noticedetail: its title, time and content, each kept as text as the
 * reply sends it.
 */
package cn.obranor.app.model;

/**
 * One notice of system/noticedetail.
 */
public class NoticeDetail {
    private String title; //标题
    private String addtime; //时间
    private String notice; //内容

    public String getTitle() {
        return title;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getNotice() {
        return notice;
    }
}

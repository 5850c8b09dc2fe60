package cn.obranor.app.model;

import java.util.List;

/**
 * System notices of system/notice (no type). status "0" marks an unread notice.
 */
public class Notice {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One notice.
     */
    public static class AryList {
        private String id;
        private String type; //类型
        private String addtime; //时间
        private String title; //标题
        private String status; //0 未读
        private String notice; //内容

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getTitle() {
            return title;
        }

        public String getStatus() {
            return status;
        }

        public String getNotice() {
            return notice;
        }
    }
}

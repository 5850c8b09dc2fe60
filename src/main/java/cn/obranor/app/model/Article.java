package cn.obranor.app.model;

import java.util.List;

/**
 * Announcements of partner/article_list. add_time has at least five characters (the list drops the
 * first five), and state_id "1" marks an unread article.
 */
public class Article {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One announcement.
     */
    public static class AryList {
        private String id;
        private String add_time; //发布时间
        private String article_title; //标题
        private String article_content; //内容
        private String state_id; //1 未读
        private String url; //详情地址，可为空

        public String getId() {
            return id;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getArticle_title() {
            return article_title;
        }

        public String getArticle_content() {
            return article_content;
        }

        public String getState_id() {
            return state_id;
        }

        public String getUrl() {
            return url;
        }
    }
}

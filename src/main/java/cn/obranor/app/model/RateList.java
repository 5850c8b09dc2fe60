package cn.obranor.app.model;

import java.util.List;

/**
 * Rate plans of code/rate_list. id is integer text (it becomes a view id).
 */
public class RateList {
    private List<ArylistBean> arylist;

    public List<ArylistBean> getArylist() {
        return arylist;
    }

    /**
     * One rate plan.
     */
    public static class ArylistBean {
        private String id;
        private String title; //名称

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}

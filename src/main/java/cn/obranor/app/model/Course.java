/*
 * Holds the courses of course/index as a list of entries, each with a publish time, title,
 * summary, image and detail address, all kept as text as the reply sends them.
 */
package cn.obranor.app.model;

import java.util.List;

/**
 * Courses of course/index.
 */
public class Course {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One course.
     */
    public static class AryList {
        private String addtime; //发布时间
        private String title; //标题
        private String resume; //简介
        private String image; //图片
        /**
         * Like every field here, url is a String, so the model does no date or number parsing.
         */
        private String url; //详情地址

        public String getAddtime() {
            return addtime;
        }

        public String getTitle() {
            return title;
        }

        public String getResume() {
            return resume;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}

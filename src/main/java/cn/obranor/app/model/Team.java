/*
 * Read-only holder of a team's headcount and member list, as plain getters over private fields
 * that nothing in this class assigns.
 */
package cn.obranor.app.model;

import java.util.List;

/**
 * Team members of team/index.
 */
public class Team {
    private String count; //团队人数
    private List<AryList> arylist;

    public String getCount() {
        return count;
    }

    /**
     * Returns null when the list was never filled, so callers check before iterating.
     */
    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One member.
     */
    public static class AryList {
        private String id;
        private String image; //头像
        private String nickname; //昵称
        private String telephone; //手机号
        /**
         * Held as a String, like the top-level count, so callers parse it before any arithmetic.
         */
        private String count; //直属团队人数

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getCount() {
            return count;
        }
    }
}

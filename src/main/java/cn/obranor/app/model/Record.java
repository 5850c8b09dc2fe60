/*
 * Holds the partners of team/transfer that received machines, one entry each with a user id,
 * transfer count, phone, name and avatar path.
 */
package cn.obranor.app.model;

import java.util.List;

/**
 * Transfer partners of team/transfer.
 */
public class Record {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One partner that received machines.
     */
    public static class AryList {
        /**
         * userid and count are kept as text even though they hold an id and a number of machines.
         */
        private String userid; //用户id
        private String count; //划拨台数
        private String telephone; //手机号
        private String name; //姓名
        private String image; //头像相对路径

        public String getUserid() {
            return userid;
        }

        public String getCount() {
            return count;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}

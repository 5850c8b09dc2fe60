/*
 * Gson target for a ranking list, where each entry holds a rank, name, avatar address, last
 * activation time and count.
 */
package cn.obranor.app.bean;

import java.util.List;

/**
 * Activation ranking of /v4/ranking/rankingAct, parsed from returndata.data: {"list":[...]}.
 */
public class RankItemBean {
    /**
     * Gson leaves this field null when the JSON has no "list" key, so callers must handle null.
     */
    private List<RankingBean> list;

    public List<RankingBean> getList() {
        return list;
    }

    /**
     * One ranked partner.
     */
    public static class RankingBean {
        private String rank; //名次
        private String name; //姓名
        private String image; //头像地址
        /**
         * Gson maps keys to field names by default, so the underscore name matches the JSON key.
         */
        private String last_act_time; //最近激活时间
        private int num; //激活台数

        public String getRank() {
            return rank;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getLast_act_time() {
            return last_act_time;
        }

        public int getNum() {
            return num;
        }
    }
}

/*
 * Holds the daily referral income of bill/recommend: three totals in yuan for all time, today and
 * yesterday, followed by the list of individual income entries.
 */
package cn.obranor.app.model;

import java.util.List;

/**
 * Daily referral income of bill/recommend.
 */
public class PromoteDay {
    private float income; //总收益（元）
    private float dayincome; //今日收益（元）
    private float lastdayincome; //昨日收益（元）
    private List<AryList> arylist;

    public float getIncome() {
        return income;
    }

    public float getDayincome() {
        return dayincome;
    }

    public float getLastdayincome() {
        return lastdayincome;
    }

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One income entry.
     */
    public static class AryList {
        /**
         * Each entry's income is a float in yuan, while its add_time stays text.
         */
        private float income; //收益（元）
        private String name; //名称
        private String add_time; //时间

        public float getIncome() {
            return income;
        }

        public String getName() {
            return name;
        }

        public String getAdd_time() {
            return add_time;
        }
    }
}

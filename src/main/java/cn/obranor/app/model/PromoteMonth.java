/*
 * Holds the monthly income shared by bill/recommend, bill/gardener and bill/tutor: totals in yuan
 * for all time, this month and last month, plus the income entries. The entry type has the same
 * shape as the one in PromoteDay but is a separate class.
 */
package cn.obranor.app.model;

import java.util.List;

/**
 * Monthly income of bill/recommend, bill/gardener and bill/tutor.
 */
public class PromoteMonth {
    private float income; //总收益（元）
    private float monthincome; //本月收益（元）
    private float lastmonthincome; //上月收益（元）
    private List<AryList> arylist;

    public float getIncome() {
        return income;
    }

    public float getMonthincome() {
        return monthincome;
    }

    public float getLastmonthincome() {
        return lastmonthincome;
    }

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One income entry.
     */
    public static class AryList {
        /**
         * income is a float in yuan; name and add_time are text.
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

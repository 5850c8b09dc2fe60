/*
 * Holds daily activation-cashback data: three amounts, a record count and a list of entries, each
 * with a time, an amount, a merchant name and a code. Values go in through setters. The exception
 * is arylist, which has only a getter here, and that getter hands back the stored list itself.
 */
package cn.obranor.app.model;

import java.util.List;

public class ActBackDay {
    private float income; //激活返现总收益
    private float dayincome; //今日激活返现券（单位：元）
    private float lastdayincome; //昨日激活返现券（单位：元）
    /**
     * Kept apart from arylist; nothing here ties it to the list's size.
     */
    private int count; //记录总比数

    private List<AryList> arylist;

    public float getIncome() {
        return income;
    }

    public void setIncome(float income) {
        this.income = income;
    }

    public float getDayincome() {
        return dayincome;
    }

    public void setDayincome(float dayincome) {
        this.dayincome = dayincome;
    }

    public float getLastdayincome() {
        return lastdayincome;
    }

    public void setLastdayincome(float lastdayincome) {
        this.lastdayincome = lastdayincome;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<AryList> getAryList(){
        return arylist;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing ActBackDay, and it is a
     * different type from the same-named class in ActBackMonth.
     */
    public class AryList{
        private String add_time; //日期(时间)
        private float cashback; //返现金额（单位：元）
        private String name; //商户名称
        private String pos_sn; //特征码

        public float getCashback() {
            return cashback;
        }

        public void setCashback(float cashback) {
            this.cashback = cashback;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPos_sn() {
            return pos_sn;
        }

        public void setPos_sn(String pos_sn) {
            this.pos_sn = pos_sn;
        }
    }
}

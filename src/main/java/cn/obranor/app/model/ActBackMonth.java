/*
 * Same shape as the daily holder, but with this month's and last month's amounts: totals are set
 * through setters, and the entry list can only be read here and comes back without a copy.
 */
package cn.obranor.app.model;

import java.util.List;

public class ActBackMonth {
    private float income; //激活返现总收益
    /**
     * Money is held as float, so larger amounts are stored in binary steps; e.g. 123456.78 is held
     * as 123456.78125.
     */
    private float monthincome; //本月激活返现券（单位：元）
    private float lastmonthincome; //上月激活返现券（单位：元）
    /**
     * Independent of arylist; nothing here checks it against the list's size.
     */
    private int count; //记录总比数

    private List<AryList> arylist;

    public float getIncome() {
        return income;
    }

    public void setIncome(float income) {
        this.income = income;
    }

    public float getMonthincome() {
        return monthincome;
    }

    public void setMonthincome(float monthincome) {
        this.monthincome = monthincome;
    }

    public float getLastmonthincome() {
        return lastmonthincome;
    }

    public void setLastmonthincome(float lastmonthincome) {
        this.lastmonthincome = lastmonthincome;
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
     * Inner, not static: each instance belongs to an ActBackMonth, and this AryList can't be mixed
     * with ActBackDay.AryList.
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

/*
 * Holds trade-profit statistics: three counters for profit bands, a total trade count and a list
 * of entries with a time, a profit, a merchant name and a code.
 */
package cn.obranor.app.model;

import java.util.List;

public class Analysis {
    /**
     * The three band counters are separate ints; nothing here makes them add up to count, and by
     * their comments the bands can overlap.
     */
    private int onlyone; //单笔交易收益1-5元量（数量）
    private int morethree; //单笔交易收益大于3元量（数量）
    private int lessfive; //单笔交易收益小于5元量（数量）
    private int count; //笔数（总笔数）

    private List<AryList> arylist;

    public int getOnlyone() {
        return onlyone;
    }

    public void setOnlyone(int onlyone) {
        this.onlyone = onlyone;
    }

    public int getMorethree() {
        return morethree;
    }

    public void setMorethree(int morethree) {
        this.morethree = morethree;
    }

    public int getLessfive() {
        return lessfive;
    }

    public void setLessfive(int lessfive) {
        this.lessfive = lessfive;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the stored list itself, with no copy; there is no setter for it in this class.
     */
    public List<AryList> getAryList(){
        return arylist;
    }

    /**
     * Inner class that needs an enclosing Analysis; profit is a float, so a value like 0.1 is held
     * only approximately.
     */
    public class AryList{
        private String add_time; //操作时间
        private float profit; //累计返现/有效收益
        private String name; //商户名称
        private String possn; //特征码

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public float getProfit() {
            return profit;
        }

        public void setProfit(float profit) {
            this.profit = profit;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPossn() {
            return possn;
        }

        public void setPossn(String possn) {
            this.possn = possn;
        }
    }
}

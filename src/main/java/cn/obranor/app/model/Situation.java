/*
 * Holds two int counts, today and allnum, both 0 until set; the getter for today is named geToday.
 */
package cn.obranor.app.model;

public class Situation {
    private int today;
    private int allnum;

    public int geToday() {
        return today;
    }

    public void setToday(int today) {
        this.today = today;
    }

    public int getAllnum() {
        return allnum;
    }

    public void setAllnum(int allnum) {
        this.allnum = allnum;
    }
}

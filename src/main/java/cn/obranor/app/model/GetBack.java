/*
 * Wraps a list of cashback options, each with an int id, a name and four limit or rate values kept
 * as strings.
 */
package cn.obranor.app.model;

import java.util.List;

public class GetBack {
    /**
     * Read-only here: getAryList hands back the held list itself, with no copy.
     */
    private List<AryList> arylist;

    public List<AryList> getAryList(){
        return arylist;
    }

    /**
     * Non-static inner class, tied to a GetBack instance.
     */
    public class AryList{
        /**
         * gid is the only numeric field; the rate and cap values below stay strings, so any
         * comparison with zero happens after parsing or as text.
         */
        private int gid; //最大返现值
        private String name; //最大返现值名称
        private String inlimitVal; //国内借记卡费率
        private String outlimitVal; //国内贷记卡费率
        private String inlimitCash; //国内微信支付宝
        private String outlimitCash; //国内微信支付宝封顶值，0为不封顶

        public int getGid() {
            return gid;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInlimitVal() {
            return inlimitVal;
        }

        public void setInlimitVal(String inlimitVal) {
            this.inlimitVal = inlimitVal;
        }

        public String getOutlimitVal() {
            return outlimitVal;
        }

        public void setOutlimitVal(String outlimitVal) {
            this.outlimitVal = outlimitVal;
        }

        public String getInlimitCash() {
            return inlimitCash;
        }

        public void setInlimitCash(String inlimitCash) {
            this.inlimitCash = inlimitCash;
        }

        public String getOutlimitCash() {
            return outlimitCash;
        }

        public void setOutlimitCash(String outlimitCash) {
            this.outlimitCash = outlimitCash;
        }
    }
}

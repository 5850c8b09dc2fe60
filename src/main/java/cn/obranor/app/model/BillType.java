package cn.obranor.app.model;

import java.util.List;

/**
 * Entry types of bill/type, one filter button each.
 */
public class BillType {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One entry type: val is the label, type the value sent back.
     */
    public static class AryList {
        private String val; //名称
        private String type; //类型值

        public String getVal() {
            return val;
        }

        public String getType() {
            return type;
        }
    }
}

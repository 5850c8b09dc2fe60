/*
 * Holds the machines transferred to one partner (team/transferdetails): the activated and
 * unactivated counts as text, and the list of machines with SN, image path and name.
 */
package cn.obranor.app.model;

import java.util.List;

/**
 * Machines transferred to one partner (team/transferdetails).
 */
public class RecordDetail {
    private String actcount; //已激活数
    /**
     * Despite its name, count holds the unactivated number, not a total.
     */
    private String count; //未激活数
    private List<AryList> arylist;

    public String getActcount() {
        return actcount;
    }

    public String getCount() {
        return count;
    }

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One machine.
     */
    public static class AryList {
        private String pos_sn; //SN编号
        private String image; //图片相对路径
        private String name; //名称

        public String getPos_sn() {
            return pos_sn;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }
    }
}

package cn.obranor.app.model;

import java.util.List;

/**
 * Withdrawal notices (system/notice type 4). time has at least five characters, money is numeric
 * text and read_statu "0" marks an unread notice.
 */
public class CashNotice {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One withdrawal notice. For type 4 the serial number is shown instead of remark.
     */
    public static class AryList {
        private String time; //时间
        private String title; //标题
        private String read_statu; //0 未读
        private String notice; //内容
        private int type; //类型
        private String serialsnumber; //流水号
        private String remark; //备注/原因
        private String cardnum; //提现账户
        private String money; //金额

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public String getRead_statu() {
            return read_statu;
        }

        public String getNotice() {
            return notice;
        }

        public int getType() {
            return type;
        }

        public String getSerialsnumber() {
            return serialsnumber;
        }

        public String getRemark() {
            return remark;
        }

        public String getCardnum() {
            return cardnum;
        }

        public String getMoney() {
            return money;
        }
    }
}

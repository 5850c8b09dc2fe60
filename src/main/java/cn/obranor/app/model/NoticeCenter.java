package cn.obranor.app.model;

import java.util.List;

/**
 * Unread counters of the notice centre and the income/identity notices (system/notice types 1 and
 * 2). time has at least five characters and money is numeric text.
 */
public class NoticeCenter {
    private int cash; //未读提现通知数
    private int idcard; //未读实名通知数
    private int income; //未读收益通知数
    private int shipments; //未读发货通知数
    private List<AryList> arylist;

    public int getCash() {
        return cash;
    }

    public int getIdcard() {
        return idcard;
    }

    public int getIncome() {
        return income;
    }

    public int getShipments() {
        return shipments;
    }

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One notice.
     */
    public static class AryList {
        private String time; //时间
        private String title; //标题
        private String read_statu; //0 未读
        private String notice; //内容
        private String name; //名称
        private String msg; //说明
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

        public String getName() {
            return name;
        }

        public String getMsg() {
            return msg;
        }

        public String getMoney() {
            return money;
        }
    }
}

package cn.obranor.app.model;

import java.util.List;

/**
 * Account entries of bill/bill_detail. type selects the icon (mipmap bill<type>); type 4 is an
 * expense.
 */
public class Bill {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One account entry. The key of the time is addTime.
     */
    public static class AryList {
        private String addTime; //日期
        private String title; //标题
        private String typename; //类型名称
        private float price; //金额（元）
        private int type; //类型，4 为支出

        public String getAddTime() {
            return addTime;
        }

        public String getTitle() {
            return title;
        }

        public String getTypename() {
            return typename;
        }

        public float getPrice() {
            return price;
        }

        public int getType() {
            return type;
        }
    }
}

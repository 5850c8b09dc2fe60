/*
 * Holds the shipping notices of system/notice type 3 as a list. Each entry carries the notice text
 * plus the goods, order number, address and receiver of the shipment, and is filled from the reply
 * JSON by field name.
 */
package cn.obranor.app.model;

import java.util.List;

/**
 * Shipping notices (system/notice type 3). time has at least five characters.
 */
public class OrderNotice {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One shipping notice.
     */
    public static class AryList {
        private String time; //时间
        private String title; //标题
        /**
         * read_statu is text in which "0" marks an unread notice, so it has to be compared as a
         * string, not as a number.
         */
        private String read_statu; //0 未读
        private String notice; //内容
        private String goods; //商品
        private String order_sn; //订单号
        private String address; //收货地址
        private String contact; //收货人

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

        public String getGoods() {
            return goods;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getAddress() {
            return address;
        }

        public String getContact() {
            return contact;
        }
    }
}

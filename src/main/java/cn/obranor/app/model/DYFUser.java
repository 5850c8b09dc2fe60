/*
 * Holds two counts and a list of code entries, each with a code number, merchant contact, volume,
 * trade count and status. Unlike most holders here, the list has both a getter and a setter, and
 * the entry class is static.
 */
package cn.obranor.app.model;

import java.util.List;

public class DYFUser {

    /**
     * Both counts arrive as strings, so adding them needs parsing; e.g. "12" + "3" concatenates to
     * "123".
     */
    private String actcount;
    private String bindcount;
    private List<ArylistBean> arylist;

    public String getActcount() {
        return actcount;
    }

    public void setActcount(String actcount) {
        this.actcount = actcount;
    }

    public String getBindcount() {
        return bindcount;
    }

    public void setBindcount(String bindcount) {
        this.bindcount = bindcount;
    }

    public List<ArylistBean> getArylist() {
        return arylist;
    }

    /**
     * Stores the given list as is, so later changes made by the caller show through getArylist.
     */
    public void setArylist(List<ArylistBean> arylist) {
        this.arylist = arylist;
    }

    /**
     * Static, so entries can be created without a DYFUser, e.g. new DYFUser.ArylistBean().
     */
    public static class ArylistBean {

        private String id;
        private String code_no;
        private String merchant_name;
        private String merchant_phone;
        /**
         * Volume and trade count stay text; empty or non-numeric values fail when parsed.
         */
        private String total_volume;
        private String trade_count;
        private String status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode_no() {
            return code_no;
        }

        public void setCode_no(String code_no) {
            this.code_no = code_no;
        }

        public String getMerchant_name() {
            return merchant_name;
        }

        public void setMerchant_name(String merchant_name) {
            this.merchant_name = merchant_name;
        }

        public String getMerchant_phone() {
            return merchant_phone;
        }

        public void setMerchant_phone(String merchant_phone) {
            this.merchant_phone = merchant_phone;
        }

        public String getTotal_volume() {
            return total_volume;
        }

        public void setTotal_volume(String total_volume) {
            this.total_volume = total_volume;
        }

        public String getTrade_count() {
            return trade_count;
        }

        public void setTrade_count(String trade_count) {
            this.trade_count = trade_count;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}

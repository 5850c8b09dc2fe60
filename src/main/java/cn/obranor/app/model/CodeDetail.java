/*
 * Wraps one record in the field code; its CodeBean holds merchant, binding, activation, rate and
 * total figures, all as strings.
 */
package cn.obranor.app.model;

public class CodeDetail {

    /**
     * One record per object; it stays null until set, so callers chaining getCode().getX() have to
     * check it first.
     */
    private CodeBean code;

    public CodeBean getCode() {
        return code;
    }

    public void setCode(CodeBean code) {
        this.code = code;
    }

    /**
     * Static nested, unlike the AryList holders in this package, so a CodeBean can be built on its
     * own without a CodeDetail.
     */
    public static class CodeBean {

        private String id;
        private String merchant_name;
        private String merchant_phone;
        private String bind_time;
        /**
         * act_status and status are separate text fields; nothing here limits their values.
         */
        private String act_status;
        /**
         * A plain string reference; nothing here resolves it to a rate.
         */
        private String rate_id;
        /**
         * The totals and the trade count are strings, so arithmetic needs parsing first, and a
         * blank or non-numeric value makes Float.parseFloat or Integer.parseInt throw
         * NumberFormatException.
         */
        private String total_volume;
        private String total_profit;
        private String trade_count;
        private String status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getBind_time() {
            return bind_time;
        }

        public void setBind_time(String bind_time) {
            this.bind_time = bind_time;
        }

        public String getAct_status() {
            return act_status;
        }

        public void setAct_status(String act_status) {
            this.act_status = act_status;
        }

        public String getRate_id() {
            return rate_id;
        }

        public void setRate_id(String rate_id) {
            this.rate_id = rate_id;
        }

        public String getTotal_volume() {
            return total_volume;
        }

        public void setTotal_volume(String total_volume) {
            this.total_volume = total_volume;
        }

        public String getTotal_profit() {
            return total_profit;
        }

        public void setTotal_profit(String total_profit) {
            this.total_profit = total_profit;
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

/*
 * Holds one rate set in the field rate. RateBean keeps limits, a time window, and pairs of rate
 * and service fee for each payment kind, every value as a string. Setters store what they get and
 * getters return it unchanged; nothing checks format or range.
 */
package cn.obranor.app.model;

/**
 * A fresh Invite has rate null, so callers of getRate have to check it before reading fields.
 */
public class Invite {

    /**
     * rate : {"id":"11","sing_trade_max":"不限","total_limit":"不限","start_time":"0.00","end_time":"0.00","qrcode_service":"0.5","credit":"0.55","credit_service":"0.55","debit":"0.60","debit_service":"0.60","large_credit":"1.00","large_credit_service":"1.00","large_debit":"1.10","large_debit_service":"1.10","activity_credit_service":"0.51","qrcode":"0.10"}
     */

    private RateBean rate;

    public RateBean getRate() {
        return rate;
    }

    public void setRate(RateBean rate) {
        this.rate = rate;
    }

    /**
     * Static nested, so it can be built apart from an Invite; its accessors come in a different
     * order from the fields, which does not change behaviour.
     */
    public static class RateBean {
        /**
         * id : 11
         * sing_trade_max : 不限
         * total_limit : 不限
         * start_time : 0.00
         * end_time : 0.00
         * qrcode_service : 0.5
         * credit : 0.55
         * credit_service : 0.55
         * debit : 0.60
         * debit_service : 0.60
         * large_credit : 1.00
         * large_credit_service : 1.00
         * large_debit : 1.10
         * large_debit_service : 1.10
         * activity_credit_service : 0.51
         * qrcode : 0.10
         */

        private String id;
        /**
         * Can hold text rather than a number, as the sample above shows, so code that expects a
         * number has to handle a non-numeric value before parsing.
         */
        private String sing_trade_max;
        private String total_limit;
        /**
         * start_time and end_time are plain strings here; nothing parses or compares them.
         */
        private String start_time;
        private String end_time;
        private String qrcode_service;
        /**
         * Rates come in pairs of a base value and a _service value, for credit, debit, their large
         * variants and qrcode; each pair is independent, and nothing keeps the two equal.
         */
        private String credit;
        private String credit_service;
        private String debit;
        private String debit_service;
        private String large_credit;
        private String large_credit_service;
        private String large_debit;
        private String large_debit_service;
        /**
         * Has no base partner, unlike the other _service fields.
         */
        private String activity_credit_service;
        private String qrcode;

        /**
         * Returns the stored string; Float.parseFloat("0.51") gives only an approximation, while
         * new BigDecimal("0.51") keeps the value exact.
         */
        public String getActivity_credit_service() {
            return activity_credit_service;
        }

        public void setActivity_credit_service(String activity_credit_service) {
            this.activity_credit_service = activity_credit_service;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * The credit and debit getters hand back raw text such as a two-decimal string; formatting
         * for display is left to callers.
         */
        public String getCredit() {
            return credit;
        }

        public void setCredit(String credit) {
            this.credit = credit;
        }

        public String getCredit_service() {
            return credit_service;
        }

        public void setCredit_service(String credit_service) {
            this.credit_service = credit_service;
        }

        public String getDebit() {
            return debit;
        }

        public void setDebit(String debit) {
            this.debit = debit;
        }

        public String getDebit_service() {
            return debit_service;
        }

        public void setDebit_service(String debit_service) {
            this.debit_service = debit_service;
        }

        public String getLarge_credit() {
            return large_credit;
        }

        public void setLarge_credit(String large_credit) {
            this.large_credit = large_credit;
        }

        public String getLarge_credit_service() {
            return large_credit_service;
        }

        public void setLarge_credit_service(String large_credit_service) {
            this.large_credit_service = large_credit_service;
        }

        public String getLarge_debit() {
            return large_debit;
        }

        public void setLarge_debit(String large_debit) {
            this.large_debit = large_debit;
        }

        public String getLarge_debit_service() {
            return large_debit_service;
        }

        public void setLarge_debit_service(String large_debit_service) {
            this.large_debit_service = large_debit_service;
        }

        /**
         * qrcode pairs with qrcode_service further down; they are separate fields with separate
         * setters.
         */
        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getQrcode_service() {
            return qrcode_service;
        }

        public void setQrcode_service(String qrcode_service) {
            this.qrcode_service = qrcode_service;
        }

        /**
         * Returns text that may be a word rather than a number, so it can't be assumed to parse.
         */
        public String getSing_trade_max() {
            return sing_trade_max;
        }

        public void setSing_trade_max(String sing_trade_max) {
            this.sing_trade_max = sing_trade_max;
        }

        public String getTotal_limit() {
            return total_limit;
        }

        public void setTotal_limit(String total_limit) {
            this.total_limit = total_limit;
        }
    }
}

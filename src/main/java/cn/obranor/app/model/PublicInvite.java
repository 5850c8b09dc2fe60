/*
 * Wraps a list of CodeBean entries, each describing one code plate with its activation count, rate
 * id and QR image link, all as Strings. CodeBean is a static nested class, so unlike the inner
 * classes elsewhere in this package it can be created without a PublicInvite instance.
 */
package cn.obranor.app.model;

import java.util.List;

public class PublicInvite {
    private List<CodeBean> code;

    public List<CodeBean> getCode() {
        return code;
    }

    public void setCode(List<CodeBean> code) {
        this.code = code;
    }

    public static class CodeBean {
        private String code_no; //码牌
        /**
         * The activation count is text, so "12" must be parsed before any arithmetic.
         */
        private String act_count; //激活数
        private String rate_id; //费率id
        private String qrcode_url; //二维码图片链接

        public String getCode_no() {
            return code_no;
        }

        public void setCode_no(String code_no) {
            this.code_no = code_no;
        }

        public String getRate_id() {
            return rate_id;
        }

        public void setRate_id(String rate_id) {
            this.rate_id = rate_id;
        }

        public String getQrcode_url() {
            return qrcode_url;
        }

        public void setQrcode_url(String qrcode_url) {
            this.qrcode_url = qrcode_url;
        }

        public String getAct_count() {
            return act_count;
        }

        public void setAct_count(String act_count) {
            this.act_count = act_count;
        }

    }
}

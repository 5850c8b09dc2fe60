package cn.obranor.app.model;

import java.util.List;

/**
 * Quick pay codes of code/code_list. The list key is arylist, read with getArylist().
 */
public class Code {
    private String invitecount; //邀请数
    private List<ArylistBean> arylist;

    public String getInvitecount() {
        return invitecount;
    }

    public List<ArylistBean> getArylist() {
        return arylist;
    }

    /**
     * One code.
     */
    public static class ArylistBean {
        private String id;
        private String code_no; //编号
        private String qrcode_url; //二维码地址
        private String rate_id; //费率id

        public String getId() {
            return id;
        }

        public String getCode_no() {
            return code_no;
        }

        public String getQrcode_url() {
            return qrcode_url;
        }

        public String getRate_id() {
            return rate_id;
        }
    }
}

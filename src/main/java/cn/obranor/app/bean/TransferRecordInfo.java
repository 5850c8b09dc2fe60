package cn.obranor.app.bean;

import java.util.List;

/**
 * Quota transfers of /v4/Product/vfTransferList. The keys are arylist and, per item,
 * partnerTelephone, num and addTime (unix seconds).
 */
public class TransferRecordInfo {
    private List<RecordBean> arylist;

    public List<RecordBean> getArylist() {
        return arylist;
    }

    /**
     * One transfer.
     */
    public static class RecordBean {
        private String partnerTelephone; //对方手机号
        private int num; //划拨数量
        private long addTime; //划拨时间（秒）

        public String getPartnerTelephone() {
            return partnerTelephone;
        }

        public int getNum() {
            return num;
        }

        public long getAddTime() {
            return addTime;
        }
    }
}

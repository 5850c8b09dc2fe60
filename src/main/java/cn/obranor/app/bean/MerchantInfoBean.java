package cn.obranor.app.bean;

import java.util.List;

/**
 * Quick-pay merchants of /v4/Product/vfMemberList with the partner's transferable quota. The keys
 * are partnerVfSum, count and arylist.
 */
public class MerchantInfoBean {
    private int partnerVfSum; //可划拨数量
    private int count; //邀请数
    private List<MerchantBean> arylist;

    public int getPartnerVfSum() {
        return partnerVfSum;
    }

    public int getCount() {
        return count;
    }

    public List<MerchantBean> getArylist() {
        return arylist;
    }

    /**
     * One merchant. inputtime is in unix seconds.
     */
    public static class MerchantBean {
        private long uid; //商户用户id
        private String merName; //商户名称
        private String mobile; //手机号
        private int memberPartnervfsum; //已划拨数量
        private long inputtime; //注册时间（秒）

        public long getUid() {
            return uid;
        }

        public String getMerName() {
            return merName;
        }

        public String getMobile() {
            return mobile;
        }

        public int getMemberPartnervfsum() {
            return memberPartnervfsum;
        }

        public long getInputtime() {
            return inputtime;
        }
    }
}

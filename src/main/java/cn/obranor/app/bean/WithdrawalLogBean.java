/*
 * Holds one page of withdrawal records as parsed data: a total count plus a list of entries. Each
 * entry keeps its raw fields as received and derives display values from them on demand: label
 * text from type and state_id, a colour resource from state_id, a masked card number and a
 * millisecond time. Label and colour values are computed on first request and stored in extra
 * fields, so later calls return the stored value without running the switch again.
 */
package cn.obranor.app.bean;

import android.text.TextUtils;

import cn.obranor.app.R;

import java.util.List;

public class WithdrawalLogBean {

    /**
     * Total stored as given; nothing here checks it against the size of list.
     */
    private int count;
    private List<WithdrawalLog> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<WithdrawalLog> getList() {
        return list;
    }

    public void setList(List<WithdrawalLog> list) {
        this.list = list;
    }

    /**
     * One withdrawal record; the last three fields have no setters and only cache values derived
     * by the getters below.
     */
    public static class WithdrawalLog {

        private long id;
        private long partner_id;
        private String price;
        private String cardnumber;
        private String add_time;
        private int state_id;
        private String serialsnumber;
        private String remark;
        private String reason;
        private int type;
        private int pay_statu;
        private String pay_price;
        private String pay_time;
        private String pserialsnumber;
        private String only_tag;
        private String confirm_time;
        private String df_type;
        private String typeString;
        private String stateIdString;
        /**
         * Holds a colour resource id, where 0 means not yet derived; this works because the getter
         * only stores nonzero resource ids.
         */
        private int stateIdInt;


        public String getTypeString() {
            // An empty or null cache means not computed yet; a type other than 1, 2 or 3 assigns
            // nothing, so null is returned and the switch runs again on the next call.
            if (TextUtils.isEmpty(typeString)) {
                switch (type) {
                    case 1:
                        typeString = "个人收益提现";
                        break;
                    case 2:
                        typeString = "团队津贴提现";
                        break;
                    case 3:
                        typeString = "激活提现";
                        break;
                }
            }
            return typeString;
        }

        /**
         * 审批状态描述
         */
        public String getStateIdString() {
            if (TextUtils.isEmpty(stateIdString)) {
                // Only state_id 1, 2 and 3 map to fixed labels; any other value leaves the result
                // null and is re-checked on every call.
                switch (state_id) {
                    case 1:
                        stateIdString = "审批中";
                        break;
                    case 2:
                        stateIdString = "通过";
                        break;
                    case 3:
                        stateIdString = "驳回";
                        break;
                }
            }
            return stateIdString;
        }

        /**
         * 状态颜色
         */
        public int getStateIdColor() {
            if (stateIdInt == 0) {//说明没有被赋值
                // state_id 2 and 3 get their own colours and every other value, including 1 and 0,
                // takes the default case, so a colour is always stored and this branch runs once.
                switch (state_id) {
                    case 2:
                        stateIdInt = R.color.c037dff;
                        break;
                    case 3:
                        stateIdInt = R.color.cf60e36;
                        break;
                    default:
                        stateIdInt = R.color.c999;
                }
            }
            return stateIdInt;
        }

        /**
         * 获取被****的卡号
         */
        public String getCardNumberSecret() {
            // Null or empty card numbers give the fully masked pattern below; otherwise the last
            // four characters follow the mask, e.g. a 16-digit number ending 1234 shows the mask
            // then 1234.
            if (!TextUtils.isEmpty(this.cardnumber)) {
                // With 4 or fewer characters only the last one is kept, e.g. 987 shows the mask
                // then 7; taking length - 4 would give a negative index for lengths under 4.
                if (this.cardnumber.length() <= 4) {
                    return "**** **** **** "
                            + this.cardnumber.substring(this.cardnumber.length() - 1);
                }
                return "**** **** **** "
                        + this.cardnumber.substring(this.cardnumber.length() - 4);
            }
            return "**** **** **** ****";
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getPartner_id() {
            return partner_id;
        }

        public void setPartner_id(long partner_id) {
            this.partner_id = partner_id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCardnumber() {
            return cardnumber;
        }

        public void setCardnumber(String cardnumber) {
            this.cardnumber = cardnumber;
        }

        public String getAdd_time() {
            return add_time;
        }

        //获取时间戳毫秒,单位毫秒
        public long getAdd_timeLongMills() {
            // add_time is parsed as whole seconds and scaled to milliseconds, e.g. 12 becomes
            // 12000; a null or non-numeric value makes parseLong throw NumberFormatException.
            return Long.parseLong(add_time) * 1000L;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public int getState_id() {
            return state_id;
        }

        public void setState_id(int state_id) {
            this.state_id = state_id;
        }

        public String getSerialsnumber() {
            return serialsnumber;
        }

        public void setSerialsnumber(String serialsnumber) {
            this.serialsnumber = serialsnumber;
        }

        public String getRemark() {
            // Null and empty remarks both come back as an empty string, so callers can show the
            // result without a null check.
            return TextUtils.isEmpty(remark) ? "" : remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getPay_statu() {
            return pay_statu;
        }

        public void setPay_statu(int pay_statu) {
            this.pay_statu = pay_statu;
        }

        public String getPay_price() {
            return pay_price;
        }

        public void setPay_price(String pay_price) {
            this.pay_price = pay_price;
        }

        public String getPay_time() {
            return pay_time;
        }

        public void setPay_time(String pay_time) {
            this.pay_time = pay_time;
        }

        public String getPserialsnumber() {
            return pserialsnumber;
        }

        public void setPserialsnumber(String pserialsnumber) {
            this.pserialsnumber = pserialsnumber;
        }

        public String getOnly_tag() {
            return only_tag;
        }

        public void setOnly_tag(String only_tag) {
            this.only_tag = only_tag;
        }


        public String getConfirm_time() {
            return confirm_time;
        }

        public void setConfirm_time(String confirm_time) {
            this.confirm_time = confirm_time;
        }

        public String getDf_type() {
            return df_type;
        }

        public void setDf_type(String df_type) {
            this.df_type = df_type;
        }
    }
}

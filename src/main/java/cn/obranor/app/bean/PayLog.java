package cn.obranor.app.bean;

import java.math.BigDecimal;

/**
 * One payment of /v5/merchant/orderLog (returndata is a JSON array of these). orderTime is in unix
 * seconds; status is 1 unpaid, 2 failed, 3 success.
 */
public class PayLog {
    private long orderTime; //下单时间（秒）
    private String bankName; //银行名称
    private String accNo; //卡号
    private BigDecimal orderAmount; //金额（元）
    private int status; //1 未支付 2 失败 3 成功

    public long getOrderTime() {
        return orderTime;
    }

    public String getBankName() {
        return bankName;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Bank name followed by the last four digits of the card, e.g. "招商银行(尾号1234)". Without a card
     * number only the bank name is returned.
     */
    public String createUIBankMessage() {
        String bank = bankName == null ? "" : bankName;
        if (accNo == null || accNo.trim().isEmpty()) {
            return bank;
        }
        String no = accNo.trim();
        String tail = no.length() > 4 ? no.substring(no.length() - 4) : no;
        return bank + "(尾号" + tail + ")";
    }
}

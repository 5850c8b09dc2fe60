/*
 * Holds one business product: an int code and status, a name, and the draw fee and two rates as
 * BigDecimal, so a value like 0.003 keeps its exact decimal digits. Getters and setters store and
 * return values unchanged.
 */
package cn.obranor.app.bean;

import java.math.BigDecimal;

/**
 *         "busCode": 1,
 "busName": "拉卡拉T0快速到帐",
 "busStatus": 0,
 "drawFee": 15,
 "tradeRate": 0.003,
 "T1FeeRate": 0
 */
public class MerchantBizBean {

    /**
     * busCode : 001
     * busName : 拉卡拉T0刷卡自动提现
     * busStatus : 1
     * drawFee : 20
     * T1FeeRate : 0.008
     * tradeRate : 0.003
     */

    private int busCode;
    private String busName;
    private BigDecimal drawFee;
    private BigDecimal T1FeeRate;
    private BigDecimal tradeRate;
    private int busStatus;

    public int getBusCode() {
        return busCode;
    }

    public void setBusCode(int busCode) {
        this.busCode = busCode;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public BigDecimal getDrawFee() {
        return drawFee;
    }

    public void setDrawFee(BigDecimal drawFee) {
        this.drawFee = drawFee;
    }

    public BigDecimal getTradeRate() {
        return tradeRate;
    }

    public void setTradeRate(BigDecimal tradeRate) {
        this.tradeRate = tradeRate;
    }

    public int getBusStatus() {
        return busStatus;
    }

    public void setBusStatus(int busStatus) {
        this.busStatus = busStatus;
    }

    public BigDecimal getT1FeeRate() {
        return T1FeeRate;
    }

    public void setT1FeeRate(BigDecimal t1FeeRate) {
        T1FeeRate = t1FeeRate;
    }

}

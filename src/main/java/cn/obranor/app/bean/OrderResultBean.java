/*
 * Holds the order returned by createOrder in RetrofitService: order code, time and amount,
 * merchant and device values, and the chSerialNo and verCode that confirmOrder also takes as
 * parameters. Every field is a String with no @SerializedName, so JSON keys must equal the field
 * names and an amount such as 0.10 is kept exactly as sent.
 */
package cn.obranor.app.bean;

public class OrderResultBean {


    /**
     * availableAmount : 0.00
     * callBackUrl : http://127.0.0.1:808/Deposit/APP01042/RedirectUrl.aspx
     * #chMerCode : 195655
     * orderAmount : 0.10
     * orderCode : 26
     * orderTime : 20160423191439
     * deviceIP : 203.0.113.1
     * OrgCode : APP01042
     * verCode : c1d0acdc-5d0c-4528-b928-c34b83b59998
     * busCode : "00001"
     * chSerialNo : 20170430585022785765
     * 刷脸代码449
     */

    private String chMerCode;
    private String orderCode;
    private String orderTime;
    private String orderAmount;

    private String deviceIP;
    private String orgCode;
    private String verCode;
    private String callBackUrl;
    /**
     * Kept as text, so a code with leading zeros such as "00001" keeps them.
     */
    private String busCode;

    private String chSerialNo;
    /**
     * A plain string; nothing here turns it into a boolean, so callers compare its text.
     */
    private String faceAuthable;
    private String url;

    public String getChMerCode() {
        return chMerCode;
    }

    public void setChMerCode(String chMerCode) {
        this.chMerCode = chMerCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public String getBusCode() {
        return busCode;
    }

    public void setBusCode(String busCode) {
        this.busCode = busCode;
    }

    public String getChSerialNo() {
        return chSerialNo;
    }

    public void setChSerialNo(String chSerialNo) {
        this.chSerialNo = chSerialNo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFaceAuthable() {
        return faceAuthable;
    }

    public void setFaceAuthable(String faceAuthable) {
        this.faceAuthable = faceAuthable;
    }
}

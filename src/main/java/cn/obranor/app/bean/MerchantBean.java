/*
 * Carries a merchant's identity, settlement-card and status fields as strings, the type that
 * getMerchantInfo in RetrofitService emits, along with resCode and resMsg. It implements
 * Serializable so a whole instance can go into an Intent or Bundle; with no serialVersionUID
 * declared, the default one is computed from the class shape and changes when fields change.
 * getUploadStatusText turns the upload-status code into display text, and toString formats fields
 * for logging.
 */
package cn.obranor.app.bean;

import java.io.Serializable;

public class MerchantBean implements Serializable {

    private String chMerCode;
    private String merName;
    private String openBank;
    private String subBankCode;
    private String accountName;
    private String openCity;
    private String accountNo;
    private String mobile;
    private String reservedMobile;
    private String uploadStatus;
    private String openProvince;
    private String status;
    private String resCode;
    private String resMsg;

    public String getSubBankCode() {
        return subBankCode;
    }

    public void setSubBankCode(String subBankCode) {
        this.subBankCode = subBankCode;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public String getChMerCode() {
        return chMerCode;
    }

    public void setChMerCode(String chMerCode) {
        this.chMerCode = chMerCode;
    }

    public String getOpenBank() {
        return openBank;
    }

    public void setOpenBank(String openBank) {
        this.openBank = openBank;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getOpenCity() {
        return openCity;
    }

    public void setOpenCity(String openCity) {
        this.openCity = openCity;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getReservedMobile() {
        return reservedMobile;
    }

    public void setReservedMobile(String reservedMobile) {
        this.reservedMobile = reservedMobile;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getOpenProvince() {
        return openProvince;
    }

    public void setOpenProvince(String openProvince) {
        this.openProvince = openProvince;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    /**
     * 获取上传证件照片的状态。
     * @return 状态文本
     */
    public String getUploadStatusText() {
        String photoStatus = "";
        // uploadStatus must be non-null, since a switch on a null String throws
        // NullPointerException. Codes "0" to "3" map to fixed text, for example "2" gives the
        // partly-uploaded message; any other code matches no case and returns "".
        switch (uploadStatus)
        {
            case "0"://全部上传完成,不需要再上传了
                photoStatus = "全部上传";
                break;
            case "1":// 相关证件照片未上传
                photoStatus = "相关证件照片未上传";
                break;
            case "2": // 相关证件照片还有部分未上传
                photoStatus = "相关证件照片还有部分未上传";
                break;
            case "3": //相关证件照片不合法
                photoStatus = "相关证件照片不合法";
                break;
        }
        return photoStatus;
    }

    @Override
    public String toString() {
        // Prints twelve of the fourteen fields; merName and subBankCode are left out.
        return "MerchantBean{" +
            "chMerCode='" + chMerCode + '\'' +
            ", openBank='" + openBank + '\'' +
            ", accountName='" + accountName + '\'' +
            ", openCity='" + openCity + '\'' +
            ", accountNo='" + accountNo + '\'' +
            ", mobile='" + mobile + '\'' +
            ", reservedMobile='" + reservedMobile + '\'' +
            ", uploadStatus='" + uploadStatus + '\'' +
            ", openProvince='" + openProvince + '\'' +
            ", status='" + status + '\'' +
            ", resCode='" + resCode + '\'' +
            ", resMsg='" + resMsg + '\'' +
            '}';
    }
}

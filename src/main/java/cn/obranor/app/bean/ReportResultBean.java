/*
 * Holds the registration description and status that getReportResult and doReportResult emit; both
 * stay strings, so the status is compared as text.
 */
package cn.obranor.app.bean;

public class ReportResultBean {

    /**
     * regDesc : 调试成功
     * regStatus : 1
     */

    private String regDesc;
    private String regStatus;

    public String getRegDesc() {
        return regDesc;
    }

    public void setRegDesc(String regDesc) {
        this.regDesc = regDesc;
    }

    public String getRegStatus() {
        return regStatus;
    }

    public void setRegStatus(String regStatus) {
        this.regStatus = regStatus;
    }
}

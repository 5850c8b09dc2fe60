/*
 * Holds two balance values read as strings from the activity_integral_dq and activity_integral_cp
 * keys.
 */
package cn.obranor.app.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class IntegralBean {


    /**
     * activity_integral_dq : 100.00
     * activity_integral_cp : 200.00
     */

    @SerializedName("activity_integral_dq")
    private String activityIntegralDq;
    @SerializedName("activity_integral_cp")
    private String activityIntegralCp;

    public String getActivityIntegralDq() {
        // Returns "0.00" when the value is null or empty, so a missing key still shows as zero;
        // getActivityIntegralCp applies the same default. Setters store input unchanged, so the
        // default applies only on read.
        if (TextUtils.isEmpty(activityIntegralDq)) {
            return "0.00";
        }
        return activityIntegralDq;
    }

    public void setActivityIntegralDq(String activityIntegralDq) {
        this.activityIntegralDq = activityIntegralDq;
    }

    public String getActivityIntegralCp() {
        if (TextUtils.isEmpty(activityIntegralCp)) {
            return "0.00";
        }
        return activityIntegralCp;
    }

    public void setActivityIntegralCp(String activityIntegralCp) {
        this.activityIntegralCp = activityIntegralCp;
    }
}

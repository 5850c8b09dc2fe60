/*
 * Holds the nested integral object; getIntegral returns null when the response lacks it.
 */
package cn.obranor.app.bean;

public class ActivityBean {


    /**
     * integral : {"activity_integral_dq":"100.00","activity_integral_cp":"200.00"}
     */

    private IntegralBean integral;

    public IntegralBean getIntegral() {
        return integral;
    }

}

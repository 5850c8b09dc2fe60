/*
 * Receives the value string of the rank confirmed in RankPickDialog.
 */
package cn.obranor.app.datepicker;

public interface OnRankSureLisener {
    void onSure(String str);
}

/*
 * Callback that BillLayout calls with the chosen bill type and date range.
 */
package cn.obranor.app.inter;

/**
 * 点击回调监听
 */
public interface OnViewClickListener {
    void onViewClick(String type, String firstDate, String lastDate);
}

/*
 * Callback that receives an int flag when a view reports a change.
 */
package cn.obranor.app.inter;

/**
 * 操作回调监听
 */
public interface OnViewChangeListener {
    void onViewChange( int flag);
}

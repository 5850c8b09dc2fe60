package cn.obranor.app.inter;

import android.view.View;

/**
 * 单行控件点击事件
 */
public interface ListItemClickHelp {
    /**
     * 单击回调
     * @param v  窗口控件
     * @param v1 单行控件
     * @param p1 模块id
     * @param p2 行索引
     */
    void onClick(View v, View v1, int p1, int p2);

}

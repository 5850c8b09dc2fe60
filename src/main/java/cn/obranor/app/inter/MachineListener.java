package cn.obranor.app.inter;

import android.view.View;

/**
 * 货柜操作监听
 */
public interface MachineListener {
    /**
     * 单击回调
     * @param v   显示货柜
     * @param v1  选中货柜
     * @param p1  机器id
     * @param p2  模块id
     * @param p3  行索引
     * @param p4  列索引
     */
    void onClick(View v, View v1, int p1, int p2, int p3, int p4);

    /**
     * 改变回调
     * @param p1  机器id
     * @param p2  模块id
     * @param p3  行索引
     * @param p4  列索引
     * @param p5  改变数量
     */
    void onChange(int p1, int p2, int p3, int p4, int p5);
}

package cn.obranor.app.inter;

import android.view.View;

/**
 * 货柜操作监听
 */
public interface MachineListener {
    /**
     * 单击回调
     * @param shown     显示货柜
     * @param selected  选中货柜
     * @param machineId 机器id
     * @param moduleId  模块id
     * @param row       行索引
     * @param column    列索引
     */
    void onClick(View shown, View selected, int machineId, int moduleId, int row, int column);

    /**
     * 改变回调
     * @param machineId 机器id
     * @param moduleId  模块id
     * @param row       行索引
     * @param column    列索引
     * @param count     改变数量
     */
    void onChange(int machineId, int moduleId, int row, int column, int count);
}

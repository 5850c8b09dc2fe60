package cn.obranor.app.inter;

import cn.obranor.app.view.ObservableScrollView;

/**
 * 登录翻屏监听
 */
public interface ScrollViewListener {
    /**
     * 滚动改变
     * @param scrollView 控件
     * @param x       当前x
     * @param y       当前y
     * @param oldx    旧x
     * @param oldy    旧y
     */
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}

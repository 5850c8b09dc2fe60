// Stands in for lib_base's IPresenter: the presenter type the base screens hold.
package com.wareroom.lib_base.mvp;

public interface IPresenter {
    /** Called by the base screen when it is destroyed. */
    void onDestroy();
}

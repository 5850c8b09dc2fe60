// Stands in for lib_base's IView: what a presenter may ask of its screen.
package com.wareroom.lib_base.mvp;

public interface IView {
    void showLoading();

    void hideLoading();

    void showToast(String msg);
}

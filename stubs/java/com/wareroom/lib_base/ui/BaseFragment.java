// Stands in for lib_base's BaseFragment: inflates getContentView() and holds the presenter for the view's lifetime.
package com.wareroom.lib_base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wareroom.lib_base.mvp.BaseModel;
import com.wareroom.lib_base.mvp.IPresenter;
import com.wareroom.lib_base.mvp.IView;

public abstract class BaseFragment<P extends IPresenter> extends Fragment implements IView {
    protected P mPresenter;

    protected abstract P getPresenter();

    protected abstract int getContentView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BaseModel.init(inflater.getContext());
        mPresenter = getPresenter();
        return inflater.inflate(getContentView(), container, false);
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void showToast(String msg) {
        if (getContext() != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoading() {
        if (getActivity() instanceof IView) {
            ((IView) getActivity()).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof IView) {
            ((IView) getActivity()).hideLoading();
        }
    }
}

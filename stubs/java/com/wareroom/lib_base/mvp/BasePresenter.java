// Stands in for lib_base's BasePresenter: holds the view and model and owns the request subscriptions.
package com.wareroom.lib_base.mvp;

import com.wareroom.lib_http.exception.ApiException;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BasePresenter<M extends BaseModel, V extends IView> implements IPresenter {
    protected M mModel;
    protected V view;
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private boolean mDestroyed;

    public BasePresenter(V view) {
        this.view = view;
        this.mModel = buildModel();
    }

    protected abstract M buildModel();

    public boolean isDestroy() {
        return mDestroyed;
    }

    protected void addDispose(Disposable disposable) {
        if (mDestroyed) {
            disposable.dispose();
        } else {
            mDisposables.add(disposable);
        }
    }

    /** Ends the loading state of the view and shows the error message. */
    protected void handleError(ApiException e) {
        if (mDestroyed || view == null) return;
        view.hideLoading();
        view.showToast(e.getMessage());
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        mDisposables.dispose();
        view = null;
        mModel = null;
    }
}

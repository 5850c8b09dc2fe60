/*
 * Supplies io, ui and computation schedulers, plus a transformer that applies schedulers to an
 * Observable.
 */
package cn.obranor.app.api;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;

public interface BaseSchedulerProvider {
    Scheduler io();

    Scheduler ui();

    Scheduler computation();

    <T> ObservableTransformer<T, T> applySchedulers();
}

/*
 * Runs one request on behalf of an IView and reports the outcome back to it. onStart shows the
 * loader when showLoading is set. For request type 202 it then subscribes to
 * DataSource.getUserGroups on the IO scheduler and delivers the result or error on the Android
 * main thread. Subscriptions go into one CompositeDisposable that onStop clears and disposes, so
 * calls must come as onStart then onStop; a disposed container at once disposes anything added to
 * it later.
 */
package com.mirivex.groupchat.mvp.presenter;

import com.mirivex.groupchat.mvp.repository.DataSource;
import com.mirivex.groupchat.mvp.view.IView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class Presenter {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private DataSource dataSource = new DataSource();
    private IView view;
    private String path;
    private Map<String, String> params;
    private int requestType;
    /**
     * Defaults to true; only the five-argument constructor can turn the loader off, and every show
     * and hide call checks it.
     */
    private boolean showLoading = true;

    public Presenter(IView view, String path, Map<String, String> params, int requestType) {
        this.view = view;
        this.path = path;
        this.params = params;
        this.requestType = requestType;
    }

    public Presenter(IView view, String path, Map<String, String> params, int requestType, boolean showLoading) {
        this.view = view;
        this.path = path;
        this.params = params;
        this.requestType = requestType;
        this.showLoading = showLoading;
    }

    public void onStart() {
        if (showLoading) {
            view.showLoadingView();
        }
        // 202: load the user's groups
        if (requestType == 202) {
            disposables.add(dataSource.getUserGroups(path, params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                    Consumer<Object>() {
                        @Override
                        public void accept(Object response) throws Exception {
                            // Both callbacks hide the loader before handing over, so when the
                            // loader was shown it is gone before the data or the error reaches the
                            // view.
                            if (showLoading) {
                                view.hideLoadingView();
                            }
                            view.bindData(response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (showLoading) {
                                view.hideLoadingView();
                            }
                            view.onError(throwable);
                        }
                    }));
        }
    }

    public void onStop() {
        if (disposables != null) {
            disposables.clear();
            disposables.dispose();
        }
    }
}

/*
 * Callbacks through which a Presenter shows progress, delivers data and reports errors.
 */
package com.mirivex.groupchat.mvp.view;

public interface IView {
    void showLoadingView();

    void hideLoadingView();

    void bindData(Object object);

    void onError(Throwable throwable);
}

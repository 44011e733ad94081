/*
 * Holds a view between attachView and deachView; attachView also builds a fresh model through
 * createModel on every call, while deachView only clears the view and keeps the model.
 */
package com.tencent.base.base;

/**
 * 基类Presenter
 *
 * @param <V> BaseView
 */
public abstract class BasePresenter<V extends IBaseView, M> {

    public V view;
    public M modle;

    public void attachView(V view) {
        this.view = view;
        modle = createModel();
    }

    public void deachView() {
        this.view = null;
    }

    public abstract M createModel();
}

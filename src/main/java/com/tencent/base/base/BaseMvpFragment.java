/*
 * Ties a presenter's lifetime to the fragment's attachment: onAttach builds it through
 * createPresenter and hands it this fragment as its view, and onDetach clears that view again, so
 * the presenter is null before the first attach.
 */
package com.tencent.base.base;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class BaseMvpFragment<V extends IBaseView, P extends BasePresenter> extends BaseFragment {

    /**
     * 创建presenter
     *
     * @return P
     */
    public abstract P createPresenter();

    public P presenter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        presenter = createPresenter();
        presenter.attachView((V) this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.deachView();
    }

}

package com.tencent.map.mvp.view;

import com.tencent.base.base.IBaseView;
import com.tencent.map.bean.MapLocationBean;

import java.util.List;

/**
 * Callbacks of the place screen; each delivers a list of MapLocationBean results.
 */
public interface MapLocationView extends IBaseView {
    /**
     * A page of places near a point; empty when there are no more.
     */
    void loadSuccess(List<MapLocationBean> datas);

    void searchSuccess(List<MapLocationBean> datas);
}

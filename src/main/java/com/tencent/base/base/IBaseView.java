package com.tencent.base.base;

/**
 * @Descrption 视图基础回调接口
 */
public interface IBaseView {
    /**
     * 失败回调
     *
     * @param code
     * @param message
     */
    void onFailure(int code, String message);

    /**
     * 数据为空或者没有数据
     */
    void onEmpty();

}

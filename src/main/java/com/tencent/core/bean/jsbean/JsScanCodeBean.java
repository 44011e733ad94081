/*
 * Pairs a callback with scan options: a list of scan type strings and a camera-only flag kept as a
 * string.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

/**
 * 调用摄像头扫码
 */
public class JsScanCodeBean {

    public DataBean data;
    public String callback;

    public static class DataBean {
        //可以指定扫码的类型。
        public List<String> scanType;
        //是否只能从相机扫码，不允许从相册选择图片
        public String onlyFromCamera;
    }
}

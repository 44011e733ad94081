package com.tencent.tmf.weboffline.api;

import android.content.Context;

import java.util.Properties;

/**
 * Statistics sink set through OfflineConfig. The meaning of kv keys is left to the implementer.
 */
public interface IReporter {

    /**
     * 上报事件代码和属性等信息
     *
     * @param context context
     * @param event   事件代码
     * @param kv      k-v属性，具体含义由开发者自行解释
     */
    void trackCustomKVEvent(Context context, String event, Properties kv);

    /**
     * 上报定时事件代码和属性等信息
     *
     * @param context            context
     * @param timeIntervalMillis 时间间隔
     * @param event              事件代码
     * @param kv                 k-v属性，具体含义由开发者自行解释
     */
    void trackCustomKVTimeIntervalEvent(Context context, int timeIntervalMillis, String event, Properties kv);
}

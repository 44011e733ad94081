package com.tencent.tmf.base.api.log;

import com.tencent.tmf.base.api.log.logger.Logger;

/**
 * 用于创建 Logger 的接口
 *
 */
public interface ILoggerFactory {

    /**
     * 返回一个 Logger（{@link Logger}）实例
     *
     * @param tag 标签
     * @param name Logger 名称
     */
    public Logger getLogger(String tag, String name);
}

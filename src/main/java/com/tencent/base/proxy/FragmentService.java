/*
 * ARouter-discoverable service whose one method returns a fragment's class name.
 */
package com.tencent.base.proxy;

/**
 * 功能描述: 获取fragment类名
 */
public interface FragmentService extends IProxy {
    String getClassName();
}

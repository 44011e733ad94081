/*
 * Registers a listener that receives pushed update notices.
 */
package com.tencent.tmf.weboffline.api;

/**
 * 注册推送接口
 * 
 */

public interface IUpdateInfoPusher {

	public void registerPush(BaseUpdateInfoListener baseListener);
}

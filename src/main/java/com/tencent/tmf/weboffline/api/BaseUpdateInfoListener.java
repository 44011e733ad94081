/*
 * Base listener for pushed update notices: it reports one WO_RECV_UPDATE_CONCH event per received
 * biz name, and subclasses extend this behaviour.
 */
package com.tencent.tmf.weboffline.api;

import app.offline.OfflineReporter;

import java.util.List;

public abstract class BaseUpdateInfoListener {
	/**
	 * 调取注册接口时监听返回的更新消息
	 * 
	 * @param bizs 更新信息
	 */
	public void onRecvUpdateInfo(List<String> bizs) {
        for (String biz : bizs) {
            OfflineReporter.getInstance().reportEvent("WO_RECV_UPDATE_CONCH", biz);
        }
	}

}

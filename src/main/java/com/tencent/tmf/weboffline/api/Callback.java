package com.tencent.tmf.weboffline.api;

import com.tencent.tmf.weboffline.api.entitiy.ProgressEntity;

/**
 * 检查更新等回调接口
 *
 */
@Deprecated
public interface Callback {
	
	/**
	 * 检查更新完毕
	 *
	 * @param msg 更新时的自定义消息
	 * @param result:
	 *             <table border ="1">
	 *             <tr><td>5，不能频繁更新      </td></tr>
	 *             <tr><td>8，无更新           </td></tr>
	 *             </table>
	 * @param status:
	 *            检查更新阶段:
	 *            <table border = "1">
	 *             <tr><td>1，开始检查     </td></tr>
	 *             <tr><td>2，检查完成     </td></tr>
	 *             <tr><td>3，开始文件下载  </td></tr>
	 *             <tr><td>4，文件下载结束  </td></tr>
	 *             </table>
	 */
	void callback(String msg, int result, int status);

	/**
	 * 下载进度回调
	 * @param progress 进度
	 */
	void onDownloadProgress(ProgressEntity progress);
}

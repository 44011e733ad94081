package com.tencent.tmf.hotpatch.api.controller.download;

/**
 *
 * @Description: 下载补丁逻辑接口
 */
public interface IDownloadController {

    /**
     * 下载
     *
     * @param url         下载地址
     * @param targetDir   下载到本地的目标路径
     * @param targetName  下载到本地的文件名
     * @param downloadMd5 下载文件的md5
     * @param callback    补丁下载回调
     */
    void download(String url, String targetDir, String targetName, String downloadMd5, IDownloadCallback callback);

}

/*
 * Contract for fetching upgrade data from the server: pullUpgrade answers once through
 * IUpgradeResultCallback, registerUpgradePush receives server-initiated offers, and
 * checkUpgradeInfoValid asks whether a task id is still valid. Pulled and pushed offers arrive as
 * RawUpgradeInfo, a flat record of every field the server sends plus the channel ids used later
 * for reporting. Result codes are plain ints defined on each callback interface.
 */
package com.tencent.tmf.upgrade.api;

public interface IUpgradeRequester {
    /**
     * 从服务端拉取版本信息
     *
     * @param iUpgradeResultCallback
     *           获取结果后，调用该回调
     */
    void pullUpgrade(IUpgradeResultCallback iUpgradeResultCallback);

    /**
     * 注册升级推送回调
     *
     * @param iUpgradePushListener
     *           收到推送时，会调用该接口监听
     */
    void registerUpgradePush(IUpgradePushListener iUpgradePushListener);

    /**
     * 检查版本是否有效
     *
     * @param taskId 任务ID
     * @param callback 异步返回校验结果
     */
    void checkUpgradeInfoValid(long taskId, IUpgradeDCheckCallback callback);

    /**
     * 原始升级信息
     */
    public static class RawUpgradeInfo {
        // All
        public long taskId;      // 任务ID
        public long taskSeqNo;   // 任务流水号
        public int cmdId;        // 上报数据时协议结构中的CmdId
        public int conchSeqNo;   // 上报数据时协议结构中的SeqNo
        /**
         * Timeout for downloading a single file; its unit is not fixed by this code.
         */
        public long expireTime;  // 单文件下载超时时间
        public String title;     // 版本描述主标题
        /**
         * The version upgrade kind, kept separate from askType, which carries the forced-upgrade
         * kind.
         */
        public int type;         // 版本升级类型
        public int askType;      // 强制升级类型
        public String apkUrl;    // 下载全路径
        public String newFeature;// 更新说明
        public String newVersion;// 版本名称
        /**
         * newVersionCode and newBuildNo are distinct numbers; the build number is the one
         * BidParser is seeded with for the running app.
         */
        public int newVersionCode;// 版本号
        public int newBuildNo;   // buildNo
        /**
         * Size in bytes held in an int, so values cannot exceed Integer.MAX_VALUE (about 2 GB).
         */
        public int newPkgSize;   // 升级包大小（byte）
        /**
         * Interval between repeated prompts, in minutes, per the field's own note.
         */
        public int noticeInterval;// 提示时间间隔（min）

        // from shark
        public long pushId;      // Shark任务ID
        /**
         * pushId and traceId have no getters or setters and are read and written directly.
         */
        public String traceId;   // Shark流水号

        /**
         * Every string starts as "" except newVersion, which starts as null, so getNewVersion can
         * return null and toString then prints newVersion='null'.
         */
        public RawUpgradeInfo() {
            this.taskId       = 0;
            this.taskSeqNo    = 0;
            this.cmdId        = 0;
            this.conchSeqNo   = 0;
            this.expireTime   = 0;
            this.title        = "";
            this.type         = 0;
            this.askType      = 0;
            this.apkUrl       = "";
            this.newFeature   = "";
            this.newVersion   = null;
            this.newVersionCode = 0;
            this.newBuildNo   = 0;
            this.newPkgSize   = 0;
            this.noticeInterval = 0;
            this.traceId      = "";
            this.pushId       = 0;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public int getAskType() {
            return askType;
        }

        public int getCmdId() {
            return cmdId;
        }

        public int getConchSeqNo() {
            return conchSeqNo;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public int getNewBuildNo() {
            return newBuildNo;
        }

        public String getNewFeature() {
            return newFeature;
        }

        public int getNewPkgSize() {
            return newPkgSize;
        }

        public String getNewVersion() {
            return newVersion;
        }

        public int getNewVersionCode() {
            return newVersionCode;
        }

        public int getNoticeInterval() {
            return noticeInterval;
        }

        public long getTaskId() {
            return taskId;
        }

        public long getTaskSeqNo() {
            return taskSeqNo;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public void setAskType(int askType) {
            this.askType = askType;
        }

        public void setCmdId(int cmdId) {
            this.cmdId = cmdId;
        }

        public void setConchSeqNo(int conchSeqNo) {
            this.conchSeqNo = conchSeqNo;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setNewBuildNo(int newBuildNo) {
            this.newBuildNo = newBuildNo;
        }

        public void setNewFeature(String newFeature) {
            this.newFeature = newFeature;
        }

        public void setNewPkgSize(int newPkgSize) {
            this.newPkgSize = newPkgSize;
        }

        public void setNewVersion(String newVersion) {
            this.newVersion = newVersion;
        }

        public void setNewVersionCode(int newVersionCode) {
            this.newVersionCode = newVersionCode;
        }

        public void setNoticeInterval(int noticeInterval) {
            this.noticeInterval = noticeInterval;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }

        public void setTaskSeqNo(long taskSeqNo) {
            this.taskSeqNo = taskSeqNo;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // Omits pushId and traceId, so logs of this object do not show the Shark ids.
            return "RawUpgradeInfo{" + "taskId=" + taskId + ", taskSeqNo=" + taskSeqNo + ", cmdId=" + cmdId + ", conchSeqNo=" + conchSeqNo + ", expireTime=" + expireTime + ", title='" + title + '\'' + ", type=" + type + ", askType=" + askType + ", apkUrl='" + apkUrl + '\'' + ", newFeature='" + newFeature + '\'' + ", newVersion='" + newVersion + '\'' + ", newVersionCode=" + newVersionCode + ", newBuildNo=" + newBuildNo + ", newPkgSize=" + newPkgSize + ", noticeInterval=" + noticeInterval + '}';
        }
    }

    /**
     * Codes 1 to 4; rawUpgradeInfo is meaningful for HAS_UPGRADE_VERSION, and the other codes
     * report no version, a network error or a failed package check.
     */
    interface IUpgradeResultCallback {
        int HAS_UPGRADE_VERSION = 0X0001;   // 存在升级信息
        int NO_UPGRADE_VERSION = 0X0002;    // 不存在升级信息
        int HAS_NETWORK_ERROR = 0X0003;     // 网络错误
        int UPGRADE_CHECK_FAIL= 0X0004;     // 检查升级包失败

        void onResult(int result, RawUpgradeInfo rawUpgradeInfo);
    }

    /**
     * Invoked for each upgrade pushed to the client after registerUpgradePush.
     */
    interface IUpgradePushListener {
        void onUpgrade(RawUpgradeInfo rawUpgradeInfo);
    }

    /**
     * Unlike the other result sets, these codes start at 0; DCHECK_ERROR means the check itself
     * could not finish, which is distinct from DCHECK_FALSE, a version judged invalid.
     */
    interface IUpgradeDCheckCallback {
        int DCHECK_FALSE = 0x0000;  // 非法版本
        int DCHECK_TRUE  = 0x0001;  // 有效版本
        int DCHECK_ERROR = 0x0002;  // 校验出错

        void onResult(int result);
    }
}

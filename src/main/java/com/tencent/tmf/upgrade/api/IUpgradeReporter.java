/*
 * Defines how upgrade progress is reported. A caller fills an UpgradeReportInfo with the
 * identifiers of one upgrade task and passes it to reportUpgradeStage along with one of the STAGE_
 * codes below. The identifier fields have the same names and types as those in
 * IUpgradeRequester.RawUpgradeInfo, so a report can name the same task that a pulled or pushed
 * upgrade described.
 */
package com.tencent.tmf.upgrade.api;

public interface IUpgradeReporter {

    /**
     * Mutable holder of one task's identifiers; it has no validation, so every field keeps
     * whatever the setters were given, including null for traceId.
     */
    class UpgradeReportInfo {

        public long taskId;      // 任务ID
        public long taskSeqNo;   // 任务流水号
        public int cmdId;        // 上报数据时协议结构中的CmdId
        public int conchSeqNo;   // 上报数据时协议结构中的SeqNo
        public long pushId;      // Shark任务ID
        public String traceId;   // Shark流水号

        /**
         * Numeric ids start at 0 and traceId starts as an empty string rather than null, so
         * toString and callers reading traceId see a non-null value unless setTraceId(null) is
         * called.
         */
        public UpgradeReportInfo() {
            this.taskId     = 0;
            this.taskSeqNo  = 0;
            this.cmdId      = 0;
            this.conchSeqNo = 0;
            this.pushId     = 0;
            this.traceId    = "";
        }

        public int getCmdId() {
            return cmdId;
        }

        public int getConchSeqNo() {
            return conchSeqNo;
        }

        public long getPushId() {
            return pushId;
        }

        public long getTaskId() {
            return taskId;
        }

        public long getTaskSeqNo() {
            return taskSeqNo;
        }

        public String getTraceId() {
            return traceId;
        }

        public void setCmdId(int cmdId) {
            this.cmdId = cmdId;
        }

        public void setConchSeqNo(int conchSeqNo) {
            this.conchSeqNo = conchSeqNo;
        }

        public void setPushId(long pushId) {
            this.pushId = pushId;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }

        public void setTaskSeqNo(long taskSeqNo) {
            this.taskSeqNo = taskSeqNo;
        }

        public void setTraceId(String traceId) {
            this.traceId = traceId;
        }

        @Override
        public String toString() {
            return "UpgradeReportInfo{" + "taskId=" + taskId + ", taskSeqNo=" + taskSeqNo + ", cmdId=" + cmdId + ", conchSeqNo=" + conchSeqNo + ", pushId=" + pushId + ", traceId='" + traceId + '\'' + '}';
        }
    }

    /**
     * Stage codes run from 1 to 13 with no gaps; the hex literals are plain ints, so 0X000A is 10
     * and 0X000D is 13. A reporter receives one of these as the stage argument.
     */
    int STAGE_SHOW_UPGRADE    = 0X0001; // 显示升级通知
    int STAGE_SHOW_INSTALL    = 0X0002; // 显示安装通知
    int STAGE_CONFIRM_UPGRADE = 0X0003; // 确认升级
    int STAGE_CONFIRM_INSTALL = 0X0004; // 确认安装
    int STAGE_CANCEL_UPGRADE  = 0X0005; // 取消升级
    int STAGE_CANCEL_INSTALL  = 0X0006; // 取消安装
    int STAGE_START_DOWNLOAD  = 0X0007; // 开始下载
    int STAGE_DOWNLOAD_SUCCESS= 0X0008; // 下载成功
    int STAGE_DOWNLOAD_FAIL   = 0X0009; // 下载失败
    int STAGE_START_INSTALL   = 0X000A; // 开始安装
    int STAGE_INSTALL_EXCEPTION = 0X000B; // 安装异常
    int STAGE_UPGRADE_SUCCESS = 0X000C; // 升级成功
    int STAGE_RECV_UPGRADE    = 0X000D; // 接收升级

    /**
     * 升级各阶段上报
     *
     * @param info  上报流转的业务
     * @param stage 升级阶段
     */
    void reportUpgradeStage(UpgradeReportInfo info, int stage);
}

/*
 * Holds the task id, push id, result code, SharkExtra and package id for one report sent through
 * ReportHelper.
 */
package app.offline;

import com.tencent.tmf.shark.api.SharkExtra;

public class ReportEvent {
    public String bid;
    public SharkExtra extra;
    public long pushId;
    public int result;
    public long taskId;

    public ReportEvent(long taskId, long pushId, int result, SharkExtra sharkExtra, String bid) {
        this.taskId = taskId;
        this.pushId = pushId;
        this.result = result;
        this.extra = sharkExtra;
        this.bid = bid;
    }

    public String toString() {
        // Calls getTraceId on extra, so extra must be non-null before toString is used.
        return "{taskId=" + this.taskId + ", pushId=" + this.pushId + ", result=" + this.result + ", traceid=" + this.extra.getTraceId() + ", bid='" + this.bid + "'}";
    }
}

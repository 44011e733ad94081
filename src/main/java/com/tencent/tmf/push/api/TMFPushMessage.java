/*
 * Carries one push message to the display and to the phase reports. It is built either from a
 * TipsMsg, which supplies the text, jump, payload and ids, or empty and then filled through
 * setters. setTmfKv then adds the report ids from a vendor's JSON. The fields hold only strings,
 * numbers and a byte array, so a serialized copy carries the whole message.
 */
package com.tencent.tmf.push.api;

import Protocol.MMGR.TipsMsg;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One push as shown and reported: the notification text, the jump (1 launcher, 2 URL, 3 intent URI,
 * 4 none) with its parameter, the app's JSON extra, and the ids the server's phase reports need.
 */
public class TMFPushMessage implements Serializable {
    private String title;
    private String content;
    private String jsonExtra;
    private int jumpType;
    private String jumpParam;
    /**
     * Starts as "", so a message built empty reports an empty tid rather than null.
     */
    private String tid = "";
    private long sno;
    private int biz;
    private int bid;
    private int source;
    private int cmd;
    private long pushId;
    private byte[] data;

    public TMFPushMessage() {
    }

    public TMFPushMessage(TipsMsg tipsMsg, long pushId, int source) {
        title = tipsMsg.title;
        content = tipsMsg.content;
        // A null or empty key-value map leaves jsonExtra null; otherwise the whole map becomes one
        // JSON object string.
        if (tipsMsg.keyValueMap != null && !tipsMsg.keyValueMap.isEmpty()) {
            jsonExtra = new JSONObject(tipsMsg.keyValueMap).toString();
        }
        jumpType = tipsMsg.jumpType;
        // The TipsMsg url becomes the jump parameter, whatever the jump type is.
        jumpParam = tipsMsg.url;
        // Takes tipsMsg.id as it is, replacing the "" default.
        tid = tipsMsg.id;
        sno = tipsMsg.seqno;
        // biz is not taken from TipsMsg; it comes only from setTmfKv or setBiz.
        bid = tipsMsg.bid;
        cmd = tipsMsg.cmd;
        data = tipsMsg.data;
        this.pushId = pushId;
        this.source = source;
    }

    /** Takes tid, sno and biz from the vendor's tmf_kv JSON (t_tid, t_sno, t_biz). */
    public void setTmfKv(String tmfKv) {
        // Null or empty input leaves tid, sno and biz untouched.
        if (TextUtils.isEmpty(tmfKv)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(tmfKv);
            // Missing keys give "", 0 and 0, so {"t_tid":"x","t_sno":5} sets tid to x, sno to 5
            // and resets biz to 0. Text that is not JSON is logged as a warning, and all three
            // keep their earlier values.
            tid = json.optString("t_tid");
            sno = json.optLong("t_sno");
            biz = json.optInt("t_biz");
        } catch (JSONException e) {
            Log.w("TMF_PUSH", "tmf_kv is not JSON: " + tmfKv);
        }
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getJsonExtra() { return jsonExtra; }

    public void setJsonExtra(String jsonExtra) { this.jsonExtra = jsonExtra; }

    public int getJumpType() { return jumpType; }

    public void setJumpType(int jumpType) { this.jumpType = jumpType; }

    public String getJumpParam() { return jumpParam; }

    public void setJumpParam(String jumpParam) { this.jumpParam = jumpParam; }

    public String getTid() { return tid; }

    public void setTid(String tid) { this.tid = tid; }

    public long getSno() { return sno; }

    public void setSno(long sno) { this.sno = sno; }

    public int getBiz() { return biz; }

    public void setBiz(int biz) { this.biz = biz; }

    public int getSource() { return source; }

    public void setSource(int source) { this.source = source; }

    public int getBid() { return bid; }

    public byte[] getData() { return data; }

    public long getPushId() { return pushId; }

    public int getCmd() { return cmd; }

    @Override
    public String toString() {
        // The data bytes are left out of the text.
        return "TMFPushMessage{title=" + title + ", content=" + content + ", jsonExtra=" + jsonExtra
                + ", jumpType=" + jumpType + ", jumpParam=" + jumpParam + ", tid=" + tid + ", sno=" + sno
                + ", biz=" + biz + ", bid=" + bid + ", source=" + source + ", cmd=" + cmd + ", pushId=" + pushId + "}";
    }
}

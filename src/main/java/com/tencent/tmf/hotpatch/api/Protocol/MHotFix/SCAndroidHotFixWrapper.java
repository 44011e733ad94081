/*
 * Mutable holder that bundles a server hotfix reply with the command number it came with, its
 * SharkExtra and a push id. It only stores values and does no checks. Each constructor sets a
 * subset of the fields, and setters fill the rest later.
 */
package com.tencent.tmf.hotpatch.api.Protocol.MHotFix;

import com.tencent.tmf.shark.api.SharkExtra;

public class SCAndroidHotFixWrapper {

    /**
     * A plain int; constructors that do not take it leave it at 0.
     */
    private int cmd;
    private SCAndroidHotfix scAndroidHotfix;
    private SharkExtra sharkExtra;
    /**
     * Stays 0 unless the three- or four-argument push constructor or setPushId sets it.
     */
    private long pushId;

    public SCAndroidHotFixWrapper() {
    }

    /**
     * Leaves cmd at 0, so callers that branch on getCmd must set it with setCmd.
     */
    public SCAndroidHotFixWrapper(SCAndroidHotfix scAndroidHotfix, SharkExtra sharkExtra, long pushId) {
        this.scAndroidHotfix = scAndroidHotfix;
        this.sharkExtra = sharkExtra;
        this.pushId = pushId;
    }

    /**
     * Leaves sharkExtra null and pushId 0.
     */
    public SCAndroidHotFixWrapper(int cmd, SCAndroidHotfix scAndroidHotfix) {
        this.cmd = cmd;
        this.scAndroidHotfix = scAndroidHotfix;
    }

    /**
     * Leaves pushId at 0.
     */
    public SCAndroidHotFixWrapper(int cmd, SCAndroidHotfix scAndroidHotfix, SharkExtra sharkExtra) {
        this.cmd = cmd;
        this.scAndroidHotfix = scAndroidHotfix;
        this.sharkExtra = sharkExtra;
    }

    public SCAndroidHotFixWrapper(int cmd, SCAndroidHotfix scAndroidHotfix, SharkExtra sharkExtra, long pushId) {
        this.cmd = cmd;
        this.scAndroidHotfix = scAndroidHotfix;
        this.sharkExtra = sharkExtra;
        this.pushId = pushId;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public SCAndroidHotfix getScAndroidHotfix() {
        return scAndroidHotfix;
    }

    public void setScAndroidHotfix(SCAndroidHotfix scAndroidHotfix) {
        this.scAndroidHotfix = scAndroidHotfix;
    }

    public SharkExtra getSharkExtra() {
        return sharkExtra;
    }

    public void setSharkExtra(SharkExtra sharkExtra) {
        this.sharkExtra = sharkExtra;
    }

    public long getPushId() {
        return pushId;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }
}

/*
 * Copies the fields of an app.offline.UpdateInfo when constructed. The source's patch flag becomes
 * isPatch, and later reassignments on the source do not show here.
 */
package com.tencent.tmf.weboffline.api.entitiy;

import app.offline.UpdateInfo;

/**
 * One package the check found, as shown to the app.
 */
public class UpdateEntity {
    public String bid;
    public int version;
    public boolean isPatch;
    public int fileSize;

    public UpdateEntity(UpdateInfo info) {
        bid = info.bid;
        version = info.version;
        isPatch = info.patch;
        fileSize = info.fileSize;
    }

    @Override
    public String toString() {
        return "UpdateEntity{bid='" + bid + "', version=" + version + ", isPatch=" + isPatch + ", fileSize=" + fileSize + "}";
    }
}

/*
 * Carries a profile type, action ID and item list from the public enqueue call to the upload
 * handler thread as one message payload.
 */
package com.tencent.tmf.profile.state;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public class ProfileEnqueueRequest {
    public int type;
    public int actionId;
    public ArrayList<JceStruct> items;

    public ProfileEnqueueRequest(int type, int actionID, ArrayList<JceStruct> items) {
        this.type = type;
        this.actionId = actionID;
        this.items = items;
    }

}

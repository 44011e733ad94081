// Stand-in for a state of the detection framework's state machine (com.tencent.youtu.sdkkitframework), written from
// its callers in this repo.
package com.tencent.youtu.sdkkitframework.framework;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * One state of the detection pipeline, built by reflection with a public no-argument constructor;
 * the hooks do nothing unless a state overrides them.
 */
public class YtFSMBaseState {
    protected String stateName;
    protected JSONObject config;
    protected final HashMap<String, Object> stateData = new HashMap<>();

    public void loadStateWith(String name, JSONObject config) {
        this.stateName = name;
        this.config = config;
    }

    public String getStateName() {
        return stateName;
    }

    public Object getStateDataBy(String key) {
        return stateData.get(key);
    }

    public void enter() {
    }

    public void update(byte[] data, int width, int height, int format) {
    }

    public void onPause() {
    }

    public void reset() {
        stateData.clear();
    }

    public void unload() {
        stateData.clear();
    }
}

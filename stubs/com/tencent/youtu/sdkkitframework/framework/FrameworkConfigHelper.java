// Stand-in for the detection framework's pipeline configuration (com.tencent.youtu.sdkkitframework), written from
// its callers in this repo.
package com.tencent.youtu.sdkkitframework.framework;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class FrameworkConfigHelper {

    /** A copy of the given settings (or empty ones) for the states to read. */
    public static JSONObject buildConfig(DisplayRectManager.WorkMode mode, JSONObject config) {
        try {
            return config == null ? new JSONObject() : new JSONObject(config.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The state names of a mode's pipeline, entry state first; the OCR mode has the card detection state. */
    public static ArrayList<String> getPipelineStates(DisplayRectManager.WorkMode mode) {
        ArrayList<String> states = new ArrayList<>();
        if (mode == DisplayRectManager.WorkMode.YT_FW_OCR_TYPE) {
            states.add(FrameStateKeys.toKey(FrameStateKeys.StateType.OCR_AUTO_DETECT_STATE));
        }
        return states;
    }
}

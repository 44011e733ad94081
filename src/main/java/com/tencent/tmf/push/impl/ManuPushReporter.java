/*
 * Handles a message that arrived through a vendor push channel. It sends a notice over the shared
 * IShark service, then reports a phase result built from the message's JSON extra. Both steps need
 * PushGlobals.shark, which PushInitializer.init sets; if it is still null, the method logs and
 * returns without reporting anything.
 */
package com.tencent.tmf.push.impl;

import Protocol.MMGR.PhaseResult;

import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ManuPushReporter {
    public static ManuPushReporter getInstance() {
        return Holder.getInstance();
    }

    private ManuPushReporter(){}

    /**
     * The instance is built when Holder is first initialized, which happens once, so getInstance
     * always returns the same object.
     */
    public static class Holder {
        private static ManuPushReporter INSTANCE = new ManuPushReporter();

        public static ManuPushReporter getInstance() {
            return INSTANCE;
        }
    }

    public void onManuPushReceived(String extra) {
        IShark shark = PushGlobals.shark;
        if (shark == null) {
            Log.e("TMF_PUSH", "shark service is null");
            return;
        }

        // tell the server about the message
        Log.d("TMF_PUSH", "start shark,guid:" + shark.getGuid() + "，ignore manu push msg:" + extra);
        // The callback only logs the outcome; the phase report below goes out without waiting for
        // it.
        shark.sendShark(160, null, null, 1024, new ISharkCallBack() {

            @Override
            public void onFinish(int seq, int cmd, int retCode, int dataRetCode, JceStruct rsp) {
                Log.d("TMF_PUSH", "manu push notice server push onFinish");
                Log.i("TMF_PUSH", "seqNo:" + seq + "  cmdId:" + cmd + "  retCode:" + retCode + "  dataRetCode:" + dataRetCode);
            }
        });

        // report the phase result
        PhaseResult phaseArrive = new PhaseResult();
        // Keys are read in order, so a missing t_tid leaves all three fields at their defaults and
        // a missing t_sno leaves only the id set; the result is still reported either way.
        try {
            JSONObject jsonObject = new JSONObject(extra);
            phaseArrive.id = jsonObject.getString("t_tid");
            phaseArrive.seqno = jsonObject.getLong("t_sno");
            phaseArrive.busiType = jsonObject.getInt("t_biz");
            Log.i("TMF_PUSH", "tmf extra: t_tid=" + phaseArrive.id + ",t_sno=" + phaseArrive.seqno + ",t_biz=" + phaseArrive.busiType);
        } catch (JSONException e) {
            Log.w("TMF_PUSH", "JSONException:" + e.getMessage());
            e.printStackTrace();
        }

        phaseArrive.phase = 1;
        phaseArrive.time = System.currentTimeMillis();
        phaseArrive.source = 1;
        PushResultReporter.getInstance().reportPhaseResult(phaseArrive);
    }
}

/*
 * Sends push phase reports to the server over the shark channel held in PushGlobals. Reports come
 * either as a JSON string through reportTmfKv, tagged source 0, or as notification events through
 * reportNCEvent, tagged source 1. Both paths build PhaseResult records and end in sendReport,
 * which wraps the list in one request under command 23 and only logs the reply.
 */
package com.tencent.tmf.push.impl;

import Protocol.MMGR.CSReportPushResult;
import Protocol.MMGR.PhaseResult;
import Protocol.MMGR.SCReportPushResult;

import android.text.TextUtils;
import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.push.api.ICustomNCReporter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushResultReporter implements ICustomNCReporter {
    private PushResultReporter() {

    }

    public static PushResultReporter getInstance() {
        return Holder.getInstance();
    }

    /**
     * Wraps a single record in a list so it takes the same path as batched reports.
     */
    public void reportPhaseResult(PhaseResult phaseResult) {
        if (phaseResult == null) {
            return;
        }
        ArrayList<PhaseResult> phaseResultList = new ArrayList<>();
        phaseResultList.add(phaseResult);
        sendReport(phaseResultList);
    }

    /**
     * 上报任务阶段信息
     *
     * @param tmfKV 任务信息
     * @param des   任务阶段
     */
    public void reportTmfKv(String tmfKV, int des) {
        if (TextUtils.isEmpty(tmfKV)) {
            return;
        }
        Log.d("TMF_PUSH", "tmf_kv=" + tmfKV);
        ArrayList<PhaseResult> phaseResultList = new ArrayList<>();
        PhaseResult phaseResult = new PhaseResult();
        // A missing or mistyped key throws and is only logged, so fields read before it stay set
        // and the rest keep their defaults; for example, without t_biz the record still carries id
        // and seqno and is still sent.
        try {
            JSONObject tmfKvJSONObject = new JSONObject(tmfKV);
            phaseResult.id = tmfKvJSONObject.getString("t_tid");
            phaseResult.seqno = tmfKvJSONObject.getLong("t_sno");
            phaseResult.busiType = tmfKvJSONObject.getInt("t_biz");
            Log.i("TMF_PUSH", "tmf extra: t_tid=" + phaseResult.id + ",t_sno=" + phaseResult.seqno + ",t_biz=" + phaseResult.busiType);
        } catch (JSONException e) {
            Log.w("TMF_PUSH", "JSONException:" + e.getMessage());
            e.printStackTrace();
        }
        phaseResult.phase = des;
        phaseResult.time = System.currentTimeMillis();
        phaseResult.source = 0;
        // A phase-3 report is preceded by a copied phase-1 record for the same task, so the list
        // holds two records in the order 1 then 3; any other phase sends one record.
        if (des == 3) {
            //补充上报阶段1
            PhaseResult phaseResultReceive = new PhaseResult();
            phaseResultReceive.id = phaseResult.id;
            phaseResultReceive.seqno = phaseResult.seqno;
            phaseResultReceive.busiType = phaseResult.busiType;
            phaseResultReceive.phase = 1;
            phaseResultReceive.time = System.currentTimeMillis();
            phaseResultReceive.source = 0;
            phaseResultList.add(phaseResultReceive);
        }
        phaseResultList.add(phaseResult);
        sendReport(phaseResultList);
    }


    /**
     * 上报任务阶段信息
     *
     * @param reportPhaseResultList 任务阶段信息列表
     */
    public void sendReport(ArrayList<PhaseResult> reportPhaseResultList) {
        IShark sharkService = PushGlobals.shark;
        // Nothing is sent while shark is unset or when the list is null or empty.
        if (sharkService == null || reportPhaseResultList == null || reportPhaseResultList.size() == 0) {
            Log.e("TMF_PUSH", "shark service or phaseResult is null");
            return;
        }
        for (PhaseResult phaseResult : reportPhaseResultList) {
            Log.i("TMF_PUSH", "source:" + phaseResult.source + ",phase:" + phaseResult.phase + ",taskId:" + phaseResult.id);
        }
        CSReportPushResult csReportPushResult = new CSReportPushResult();
        csReportPushResult.resultList = reportPhaseResultList;
        // The callback only logs the codes; a failed send is neither retried nor stored.
        sharkService.sendShark(23, csReportPushResult, new SCReportPushResult(), 0, new ISharkCallBack() {
            @Override
            public void onFinish(int reqSeqno, int cmd, int retCode, int dataRetCode, JceStruct jceStruct) {
                Log.d("TMF_PUSH", "shark report push onFinish");
                Log.i("TMF_PUSH", "seqNo:" + reqSeqno + "  cmdId:" + cmd + "  retCode:" + retCode + "  dataRetCode:" + dataRetCode);
            }
        });
    }


    /**
     * Maps the message's tid, sno and biz onto a PhaseResult and sends it alone, without the extra
     * phase-1 record that reportTmfKv adds.
     */
    @Override
    public void reportNCEvent(TMFPushMessage tmfPushMessage, int event) {
        if (tmfPushMessage == null) {
            return;
        }
        PhaseResult phaseResult = new PhaseResult();
        phaseResult.id = String.valueOf(tmfPushMessage.getTid());
        phaseResult.seqno = tmfPushMessage.getSno();
        phaseResult.busiType = tmfPushMessage.getBiz();
        phaseResult.phase = event;
        phaseResult.time = System.currentTimeMillis();
        phaseResult.source = 1;
        reportPhaseResult(phaseResult);
    }

    public static class Holder {
        /**
         * Created on first initialization of Holder, which the first getInstance call triggers.
         */
        private static PushResultReporter instance = new PushResultReporter();

        public static PushResultReporter getInstance() {
            return instance;
        }
    }
}

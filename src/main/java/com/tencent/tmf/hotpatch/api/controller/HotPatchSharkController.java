/*
 * A singleton that fetches hot patch data over the Shark gateway and receives pushed patch data.
 * onPull sends a CSAndroidHotFix carrying the app tinker id. When Shark finishes, it hands the
 * SCAndroidHotfix response first to each callback in mCallbacks, then, wrapped with the command id
 * and extra data, to the caller's callback. onPush keeps one push callback and registers a shared
 * listener that wraps each push with its source id for that callback. Both calls need a Shark
 * instance in the TMFBase config and throw if it is absent.
 */
package com.tencent.tmf.hotpatch.api.controller;

import androidx.annotation.NonNull;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.base.api.TMFBase;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.hotpatch.api.Protocol.MHotFix.CSAndroidHotFix;
import com.tencent.tmf.hotpatch.api.Protocol.MHotFix.SCAndroidHotFixWrapper;
import com.tencent.tmf.hotpatch.api.Protocol.MHotFix.SCAndroidHotfix;
import com.tencent.tmf.hotpatch.api.controller.service.IPatchNetworkController;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallbackEx;
import com.tencent.tmf.shark.api.ISharkPushListenerEx;
import com.tencent.tmf.shark.api.SharkExtra;
import com.tencent.tmf.shark.api.Triple;
import com.tencent.tmf.utils.ObjectUtils;
import com.tencent.tmf.utils.ValueCallback;

import java.util.ArrayList;

/**
 * 通过Shark拉取和接收推送的热补丁信息
 **/
public class HotPatchSharkController implements IPatchNetworkController {

    /**
     * Listeners shared by every pull result; they are managed through addCallbacks and
     * removeCallbacks.
     */
    private ArrayList<ValueCallback<SCAndroidHotfix>> mCallbacks;
    private static final int TIMEOUT_SHARK = 30_000;
    private Logger logger = TMFBaseLoggerFactory.getLogger("NewProtocol_HotPatch","HotPatchSharkController");
    private static volatile HotPatchSharkController sInstance;
    /**
     * Holds only the latest non-empty callback passed to onPush, and each later registration
     * replaces it.
     */
    private ValueCallback<SCAndroidHotFixWrapper> mPushCallback;

    private HotPatchSharkController() {
        mCallbacks = new ArrayList<>();
    }

    public static HotPatchSharkController get() {
        if (sInstance == null) {
            synchronized (HotPatchSharkController.class) {
                if (sInstance == null) {
                    sInstance = new HotPatchSharkController();
                }
            }
        }
        return sInstance;
    }

    public void addCallbacks(ValueCallback<SCAndroidHotfix> valueCallback) {
        // Empty callbacks are ignored, but duplicates are not checked, so a callback added twice
        // runs twice per pull.
        if(ObjectUtils.isNotEmpty(valueCallback)) {
            mCallbacks.add(valueCallback);
        }
    }

    @Override
    public void onPull(int cmdId,  int syncOption, @NonNull String appTinkerId, @NonNull ValueCallback<SCAndroidHotFixWrapper> valueCallback) {
        // The gateway is looked up on each call, and the method throws before building any request
        // if none is configured.
        IShark mShark = TMFBase.getsConfig().getShark();
        if (mShark == null) {
            throw new RuntimeException("base基础库初始化时必须设置网关!");
        }

        CSAndroidHotFix csAndroidHotFix = new CSAndroidHotFix();
        csAndroidHotFix.tinkerid = appTinkerId;

        //回调Shark层
        ISharkCallbackEx mSharkCallbackEx = new ISharkCallbackEx() {
            @Override
            public void onFinish(int requestSeq, int cmdId, int returnCode, int dataReturnCode, JceStruct rsp, SharkExtra sharkExtra) {
                logger.info("onFinish : seqNo = " + requestSeq + " cmdId = " + cmdId + " retCode = " + returnCode
                        + " dataRetCode = " + dataReturnCode + " resp = " + rsp + " sharkExtra = " + sharkExtra);
                //返回调用方
                for (ValueCallback<SCAndroidHotfix> callback : mCallbacks) {
                    if (ObjectUtils.isEmpty(callback)) {
                        continue;
                    } else {
                        // A response that ObjectUtils treats as empty reaches listeners as null;
                        // the cast relies on Shark returning the SCAndroidHotfix type given to
                        // sendSharkEx.
                        callback.onResult(ObjectUtils.isNotEmpty(rsp) ? (SCAndroidHotfix) rsp : null);
                    }
                }
                if (ObjectUtils.isNotEmpty(valueCallback)) {
                    // The wrapper's last argument is 0 for pulls, while pushes put their source id
                    // there.
                    valueCallback.onResult(new SCAndroidHotFixWrapper(cmdId, ObjectUtils.isNotEmpty(rsp) ? (SCAndroidHotfix) rsp : null, sharkExtra, 0L));
                }

            }
        };

        //发起网络请求
        mShark.sendSharkEx(cmdId, csAndroidHotFix, new SCAndroidHotfix(), 0, mSharkCallbackEx, TIMEOUT_SHARK, null);
    }


    /**
     * One listener instance serves every onPush registration. It reads mPushCallback when a push
     * arrives, so pushes go to the latest stored callback.
     */
    private ISharkPushListenerEx mSharkConchPushListenerEx = new ISharkPushListenerEx() {

        @Override
        public Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, long sourceId, int cmdId,
                                                           JceStruct push, SharkExtra sharkExtra) {

            logger.info("onRecvPush : seqNo = " + seqNo + " pushId = " + sourceId + " cmdId = " + cmdId
                    + " push = " + push + " sharkExtra = " + sharkExtra);

            if (ObjectUtils.isNotEmpty(mPushCallback)) {
                mPushCallback.onResult(new SCAndroidHotFixWrapper(cmdId, ObjectUtils.isNotEmpty(push) ? (SCAndroidHotfix) push : null, sharkExtra, sourceId));
            }

            // 不回复推送
            return null;
        }
    };


    @Override
    public void onPush(int cmdId, @NonNull ValueCallback<SCAndroidHotFixWrapper> valueCallback) {
        // The callback is stored before the gateway check, so it stays set even if this method
        // then throws.
        if(ObjectUtils.isNotEmpty(valueCallback)) {
            this.mPushCallback = valueCallback;
        }

        IShark mShark = TMFBase.getsConfig().getShark();
        if (mShark == null) {
            throw new RuntimeException("base基础库初始化时必须设置网关!");
        }

        mShark.registerSharkPushEx(cmdId, new SCAndroidHotfix(), mSharkConchPushListenerEx);
    }

    public void removeCallbacks(ValueCallback<SCAndroidHotfix> valueCallback) {
        // ArrayList.remove drops only the first equal entry, so a callback added twice needs two
        // removals.
        mCallbacks.remove(valueCallback);
    }
}

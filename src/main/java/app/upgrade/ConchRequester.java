/*
 * Talks to Conch for upgrade checks: pullUpgrade asks for command 200 and registerUpgradePush
 * subscribes to its pushes, and both answers arrive through the single conchPushListener. The
 * manualCheck flag, set by pullUpgrade and cleared after each push, decides whether a push answers
 * the pending pull through resultCallback or goes to pushListener. The Conch service is created
 * lazily by whichever of the two is called first and then shared. checkUpgradeInfoValid stands
 * apart and asks the server over shark whether a task number is still valid.
 */
package app.upgrade;

import Protocol.MConch.SoftUpdateInfo;
import Protocol.MMGR.CSDCheckData;
import Protocol.MMGR.SCDCheckRes;

import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.conch.api.JceStructUtil;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.upgrade.api.IUpgradeRequester;
import com.tencent.tmf.upgrade.utils.ContextHelper;

/**
 * 负责与Conch的通信,pullUpgrade和registerUpgradePush
 */
public class ConchRequester implements IUpgradeRequester {

    /**
     * Shared by pullUpgrade and registerUpgradePush; whichever runs first builds it from the app
     * context and shark.
     */
    public IConchService conchService;

    /**
     * Replaced on each pullUpgrade; receives code 2 with the parsed info, or with null when the
     * push carried no usable update.
     */
    public IUpgradeResultCallback resultCallback;

    /**
     * Set only once, so later calls to registerUpgradePush keep the first listener.
     */
    public IUpgradePushListener pushListener;

    /**
     * True between pullUpgrade and the next push, so that push is treated as the pull's answer
     * rather than a server push.
     */
    public boolean manualCheck;

    public IConchService.IConchPushListener conchPushListener = new IConchService.IConchPushListener() {
        @Override
        public void onRecvPush(IConchService.ConchPushInfo conchPushInfo) {
            Log.d("TMF_Upgrade_Conch", "upgrade onRecvPush");
            // Only command 200 is handled, but any non-null push with a Conch clears manualCheck
            // below, so a push for another command also ends the pending pull without calling
            // resultCallback.
            if (conchPushInfo != null && conchPushInfo.mConch != null) {
                if (conchPushInfo.mConch.cmdId == 200) {
                    Log.i("TMF_Upgrade_Conch", "mConchListener onRecvPush ECID_SoftUpdate, mErrorCode:" + conchPushInfo.mErrorCode);
                    // Error code 0 carries update info; -2 and every other code end a manual check
                    // with null, the other codes also being logged as failures.
                    if (conchPushInfo.mErrorCode == 0) { //推送有升级信息
                        // convert2RawUpgradeInfo can still return null here, and the callbacks
                        // receive that null as is.
                        RawUpgradeInfo rawUpgradeInfo = convert2RawUpgradeInfo(conchPushInfo);
                        if (manualCheck) {
                            //来自主动拉取，是主动升级检测
                            if (resultCallback != null) {
                                resultCallback.onResult(2, rawUpgradeInfo);
                            }
                        } else {
                            if (pushListener != null) {
                                pushListener.onUpgrade(rawUpgradeInfo);
                            }
                        }
                    } else if (conchPushInfo.mErrorCode == -2) {
                        if (manualCheck && resultCallback != null) {
                            resultCallback.onResult(2, null);
                        }
                    } else {
                        Log.i("TMF_Upgrade_Conch", "upgrade fail for conch errorCode: " + conchPushInfo.mErrorCode);
                        if (manualCheck && resultCallback != null) {
                            resultCallback.onResult(2, null);
                        }
                    }
                }
                manualCheck = false;
            } else {
                // A null push answers the pull too, so the next push goes to the push listener.
                Log.w("TMF_Upgrade_Conch", "upgrade fail for conch null: " + (conchPushInfo != null ? conchPushInfo.mErrorCode : null));
                if (manualCheck && resultCallback != null) {
                    resultCallback.onResult(2, null);
                }
                manualCheck = false;
            }
        }
    };

    @Override
    public void checkUpgradeInfoValid(long taskNo, final IUpgradeDCheckCallback callback) {
        Log.i("TMF_Upgrade_Conch", "DoubleCheck TaskNo : " + taskNo);
        // Task number 0 is answered with 0 at once, without a server call.
        if (taskNo == 0) {
            callback.onResult(0);
        } else {
            IShark shark = com.tencent.tmf.upgrade.utils.UpdateInfo.getShark();
            if (shark == null) {
                callback.onResult(2);
            } else {
                Log.d("TMF_Upgrade_Conch", "checkUpdateTipIsRunning sendShark to Check");
                CSDCheckData request = new CSDCheckData();
                request.taskNo = taskNo;
                SCDCheckRes response = new SCDCheckRes();
                // Sends command 3150 and expects the answer under 13150; results 0 and 1 come from
                // res when retCode is 0, and every transport error, wrong command, nonzero retCode
                // or cast failure gives 2.
                shark.sendShark(3150, request, response, 2, new ISharkCallBack() {
                    @Override
                    public void onFinish(int tranid, int cmdid, int errcode, int datalen, JceStruct obj) {
                        Log.i("TMF_Upgrade_Conch", "DoubleCheck : " + tranid + "|" + cmdid + "|" + errcode + "|" + datalen);
                        if (errcode == 0) {
                            if (cmdid == 13150) {
                                try {
                                    SCDCheckRes rsp = (SCDCheckRes) obj;
                                    Log.i("TMF_Upgrade_Conch", "DoubleCheck : " + rsp.retCode + "|" + rsp.res);
                                    if (rsp.retCode == 0) {
                                        if (rsp.res == 0) {
                                            callback.onResult(0);
                                        } else if (rsp.res == 1) {
                                            callback.onResult(1);
                                        }
                                    } else {
                                        callback.onResult(2);
                                    }
                                } catch (Exception e) {
                                    callback.onResult(2);
                                    e.printStackTrace();
                                }
                            } else {
                                callback.onResult(2);
                            }
                        } else {
                            callback.onResult(2);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void pullUpgrade(IUpgradeResultCallback callback) {
        Log.i("TMF_Upgrade_Conch", "upgrade manualCheck no local UpgradeInfo, need pullConch");
        // Stored before the pull so the push listener can answer it.
        resultCallback = callback;
        if (conchService == null) {
            conchService = ConchService.with(ConchConfig.builder(ContextHelper.getAppContext())
                    .setIShark(com.tencent.tmf.upgrade.utils.UpdateInfo.getShark())
                    .build());
            // The push listener is registered here only when this call creates the service; if
            // registerUpgradePush created it, that registration serves the pull.
            conchService.registerConchPush(200, conchPushListener);
        }

        Log.d("TMF_Upgrade_Conch", "upgrade pullConch");
        // Set before pullConch so that a push arriving in response finds it true.
        manualCheck = true;
        conchService.pullConch(200);
    }

    @Override
    public void registerUpgradePush(IUpgradePushListener listener) {
        Log.d("TMF_Upgrade_Conch", "upgrade registerUpgradeCheck");
        if (pushListener == null) {
            pushListener = listener;
        }

        if (conchService == null) {
            conchService = ConchService.with(ConchConfig.builder(ContextHelper.getAppContext())
                    .setIShark(com.tencent.tmf.upgrade.utils.UpdateInfo.getShark())
                    .build());
        }
        Log.d("TMF_Upgrade_Conch", "upgrade registerConchPush");
        // Registers on every call, even when the service already existed.
        conchService.registerConchPush(200, conchPushListener);
    }

    public final RawUpgradeInfo convert2RawUpgradeInfo(IConchService.ConchPushInfo conchPushInfo) {
        Log.d("TMF_Upgrade_Conch", "convert2RawUpgradeInfo");
        RawUpgradeInfo rawUpgradeInfo = null;
        if (conchPushInfo != null && conchPushInfo.mConch != null) {
            Log.i("TMF_Upgrade_Conch", "mTaskId:" + conchPushInfo.mTaskId +
                    "mTaskSeqno:" + conchPushInfo.mTaskSeqno +
                    "cmdId:" + conchPushInfo.mConch.cmdId);
            // Decodes the command's params as a SoftUpdateInfo; a null result ends the conversion
            // with null.
            SoftUpdateInfo softUpdateInfo = JceStructUtil.getJceStruct(conchPushInfo.mConch.params, new SoftUpdateInfo(), false);
            if (softUpdateInfo == null) {
                Log.i("TMF_Upgrade_Conch", "softUpdateInfo == null");
                return null;
            }

            // Any throw while reading nested fields, such as a null time, tips or newVersion,
            // makes the whole conversion return null rather than a partial object.
            try {
                rawUpgradeInfo = new RawUpgradeInfo();
                rawUpgradeInfo.taskId = conchPushInfo.mTaskId;
                rawUpgradeInfo.taskSeqNo = conchPushInfo.mTaskSeqno;
                rawUpgradeInfo.cmdId = conchPushInfo.mConch.cmdId;
                rawUpgradeInfo.conchSeqNo = conchPushInfo.mConch.conchSeqno;
                // Scaled by 1000 as a long, so a validEndTime of 1700 gives 1700000.
                rawUpgradeInfo.expireTime = conchPushInfo.mConch.time.validEndTime * 1000L;

                rawUpgradeInfo.title = conchPushInfo.mConch.tips.title;
                rawUpgradeInfo.type = conchPushInfo.mConch.tips.type;
                rawUpgradeInfo.askType = conchPushInfo.mConch.tips.askType;

                rawUpgradeInfo.apkUrl = softUpdateInfo.url;
                rawUpgradeInfo.newFeature = softUpdateInfo.newFeature;
                // Joins the three version parts with dots, e.g. pversion 2, cversion 3 and hotfix
                // 1 give "2.3.1".
                rawUpgradeInfo.newVersion = new StringBuffer()
                        .append(softUpdateInfo.newVersion.pversion + ".")
                        .append(softUpdateInfo.newVersion.cversion + ".")
                        .append(softUpdateInfo.newVersion.hotfix)
                        .toString();
                rawUpgradeInfo.newVersionCode = softUpdateInfo.newVersionCode;
                rawUpgradeInfo.newBuildNo = softUpdateInfo.newBuildno;
                rawUpgradeInfo.newPkgSize = softUpdateInfo.newPkgSize;
                rawUpgradeInfo.noticeInterval = softUpdateInfo.noticeInterval;
            } catch (Throwable e) {
                Log.w("TMF_Upgrade_Conch", "convert2RawUpgradeInfo exception, rawUpgradeInfo is null");
                return null;
            }
        } else {
            Log.i("TMF_Upgrade_Conch", "conchPushInfo == null || conchPushInfo.mConch == null");
        }

        // Null when the push or its Conch was null.
        return rawUpgradeInfo;
    }
}

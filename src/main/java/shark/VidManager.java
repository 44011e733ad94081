/*
 * Keeps this process's vid ticket, gets new ones from the server, saves them through the outlet
 * and announces each outcome with a broadcast inside the app. registerTicket2, checkUpdateTicket2
 * and fetchOpenId2 each build a request with buildVidBaseStruct and pass it to fetchTicket2.
 * registerTicket2 fetches when no ticket is held, and checkUpdateTicket2 fetches when
 * getTicketInfoIfShouldUpdate2 allows it. fetchTicket2 sends the request as a queued packet or as
 * a plain shark request, depending on isBlockMode. parseScVidBase decodes the two nested reply
 * layers and saveTicket stores the result. Every fetch outcome ends in TicketCallback.finish,
 * which maps the code, calls onResult and broadcasts.
 */
package shark;

import Protocol.MCommon.TicketRequest;
import Protocol.MShark.CSRegist;
import Protocol.MShark.SharkCode;
import Protocol.MVendorIDBase.CSVIDBaseAndroidStruct;
import Protocol.MVendorIDBase.VendorBlob;
import Protocol.MVendorIDBase.VendorMessage;
import Protocol.MVendorIDBase.VendorPayload;
import Protocol.MVendorIDBase.VendorResult;
import Protocol.MVendorIDBase.VendorText;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.IVidCallback;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.Triple;

import java.util.ArrayList;

public class VidManager
{
    /**
     * Ticket issued to this process; empty means not registered (see isTicketMissing). refresh2
     * sets it from phone storage and saveTicket sets it after a successful fetch; volatile makes
     * those writes visible to other threads.
     */
    public volatile String          myTicket       = "";
    /**
     * Shared ticket, set by the outlet listener or read from SD-card storage in refresh2.
     * buildTicketRequest prefers it over myTicket when it is non-empty.
     */
    public volatile String          commonTicket   = "";
    /**
     * System.currentTimeMillis value of the last allowed update check. 0 means none yet, which
     * lets the first non-forced check through.
     */
    public volatile long            lastCheckUpdateTime = 0L;                                        // 上次检查更新时间

    public HttpConfig sharkManager;

    public VidManager(Context context, HttpConfig sharkManager, int vidSwitchCode) {
        this.sharkManager = sharkManager;
        // refresh2 reads through sharkManager, so the field must be assigned first. Loading the
        // stored tickets before the listener and push registration means isTicketMissing already
        // reflects the persisted ticket when a push triggers checkUpdateTicket2.
        refresh2();

        sharkManager.getOutlet().regVidTicketListener(new ISharkOutlet.IVidTicketListener() {
            @Override
            public void onGetCommonTicket(String ticket) {
                // Only commonTicket changes here: myTicket and storage are left alone and no fetch
                // starts.
                commonTicket = ticket;
                Logger2.g("VidManagerV2", "[shark_vid_m]onGetCommonTicket(), \nmyTicket    : " + myTicket + "\ncommonTicket: " + commonTicket);
            }
        });

        registerPushListener();
    }

    public void registerPushListener() {
        // One listener serves both ticket-update command ids registered below.
        ISharkPushListener pushListener = new ISharkPushListener() {
            @Override
            public Triple<Long, Integer, JceStruct> onRecvPush(int tcpFrameSeqNo, long pushid, int subcmd, JceStruct jcestruct) {
                // A null body is logged and dropped; returning null produces no reply triple.
                if (null == jcestruct) {
                    Logger2.k("VidManagerV2", "[shark_w]onRecvPush(), null == push, cmdId: " + subcmd + " pushId: " + pushid + " SCShasimi.seqNo: " + tcpFrameSeqNo);
                    return null;
                }

                switch (subcmd) {
                    case 15021:
                    case 15020:
                        // The cast relies on both commands being registered with a SharkCode
                        // prototype in registerTcpPush.
                        return handlePushUpdatedTicket(subcmd, pushid, tcpFrameSeqNo, (SharkCode) jcestruct);
                }

                return null;
            }
        };

        Logger2.i("VidManagerV2", "[shark_vid_push]registerPush, Cmd_SCPushUpdateTicket: B=15021|C=15020");
        sharkManager.shark.registerTcpPush(0L, 15021, new SharkCode(), 0, pushListener);
        sharkManager.shark.registerTcpPush(0L, 15020, new SharkCode(), 0, pushListener);
    }

    /**
     * Request body for a ticket fetch. It holds the registration info and the in-memory myTicket.
     * It also holds the SD-card ticket and the openid ticket, both read fresh from the outlet
     * rather than from the commonTicket field. The registration and openid flows pass 0 as
     * updatetype; pushes pass 1 through checkUpdateTicket2.
     */
    public final CSVIDBaseAndroidStruct buildVidBaseStruct(CSRegist realInfo, int updatetype) {
        CSVIDBaseAndroidStruct vidbase = new CSVIDBaseAndroidStruct();
        vidbase.csRegist = realInfo;
        vidbase.myTicket = myTicket;
        vidbase.commonTicket = sharkManager.getOutlet().onGetVidTicketFromSdCard();
        vidbase.tdid_ticket = sharkManager.getOutlet().onGetOpenidTicket();
        vidbase.updatereason = updatetype;

        return vidbase;
    }

    // 处理ticket更新的push消息
    public final Triple<Long, Integer, JceStruct> handlePushUpdatedTicket(int subcmd, long pushid, int scSashimiSeqNo, SharkCode push) {
        Logger2.i("VidManagerV2", "[shark_push_handle][shark_vid_push]handleSCPushUpdatedTicket(), cmdId: " + subcmd + " pushId: " + pushid + " scSashimiSeqNo: " + scSashimiSeqNo + " 更新模式: " + (push.code == 0 ? "无条件更新" : "字段变化才更新"));

        // 0 无条件更新；1 字段变化才更新
        if (0 == push.code) {
            // Both branches pass checkModify true, so a push always gets past the rate limit in
            // isUpdateAllowed. Codes other than 0 and 1 do nothing.
            checkUpdateTicket2(true, true, 1);
        } else if (1 == push.code) {
            checkUpdateTicket2(true, false, 1);
        }

        // Always null: the push gets no reply, and the refresh runs asynchronously with its result
        // discarded.
        return null;
    }

    /**
     * Sends csVidBase as command 5010. Every path ends in callback.finish, with either 0 and the
     * new ticket or a non-zero code and null. The struct is wrapped in a VendorBlob with flag 1.
     * The blocking branch serializes that blob again into a packet, while the other branch hands
     * the blob itself to sendShark2.
     */
    public final void fetchTicket2(final CSVIDBaseAndroidStruct csVidBase, final TicketCallback callback)
    {
        VendorBlob csCSVIDBase = new VendorBlob();
        csCSVIDBase.flag = 1;
        csCSVIDBase.data = JceStructUtil.jceStructToUTF8ByteArray(csVidBase);
        Logger2.i("VidManagerV2", "[shark_vid]-----------------------------------");
        Logger2.i("VidManagerV2", "[shark_vid]fetchTicket(), csVidBase.ver: " + csCSVIDBase.flag + " csVidBase.buffer: " + HexUtil.describeLength(csCSVIDBase.data));
        Logger2.i("VidManagerV2", "[shark_vid]fetchTicket(),   commonTicket: " + csVidBase.commonTicket);
        Logger2.i("VidManagerV2", "[shark_vid]fetchTicket(),   myTicket    : " + csVidBase.myTicket);
        Logger2.i("VidManagerV2", "[shark_vid]fetchTicket(),   csRegist    : " + RegistHelper.describe(csVidBase.csRegist));

        if(isBlockMode()){
            Logger2.k("VidManagerV2", "[shark_vid_mode]fetchTicket(), 阻塞模式，如果走TCP通道，ticket在997之前");

            // This id links startTask to the logStep and finishTask calls in the response handler.
            final int primaryStateId = StateHolders.getPrimaryHolder().nextId();
            // If serializing the inner struct fails, the result is -20001500 and nothing is sent.
            if (csCSVIDBase.data == null) {
                Logger2.k("VidManagerV2", "[shark_vid]getCSVIDBase(), jceStructToUTF8ByteArray(CSVIDBaseAndroidStruct) got null!");
                callback.finish(-20001500, null);
                return;
            }

            byte[] vidTicketFlowReqData = JceStructUtil.jceStructToUTF8ByteArray(csCSVIDBase);
            if (vidTicketFlowReqData == null) {
                Logger2.k("VidManagerV2", "[shark_w][shark_vid]fetchTicket(), jceStructToUTF8ByteArray(CSVIDBase) got null!");
                callback.finish(-20001500, null);
                return;
            }

            PendingPacket pacPPacket = new PendingPacket();
            pacPPacket.type = 5010;
            pacPPacket.flag = primaryStateId;
            pacPPacket.payload = vidTicketFlowReqData;

            ArrayList<PendingPacket> packets = new ArrayList<PendingPacket>();
            packets.add(pacPPacket);
            // The task is opened before sending; finishTask runs first in the handler, whatever
            // the outcome.
            sharkManager.shark.getNetChannel().startTask(pacPPacket.flag, 5010, -1L, null);
            sharkManager.sendPendingPackets(packets, new HttpConfig.ResponseHandler() {
                @Override
                public void onResponse(boolean success, int retCode, int mazuTcpRespErrCode, ArrayList<ReportRequest> scSashimis) {
                    sharkManager.shark.getNetChannel().logStep("VidManagerV2", 5010,
                            primaryStateId,
                            62,
                            retCode);
                    sharkManager.shark.getNetChannel().finishTask(primaryStateId);

                    // The checks run in this order: transport code, then the response list (null,
                    // empty or null first entry gives -21002600), then the item's server error
                    // (its own code), then resultCode (-21300000), then payload (-21000005), then
                    // decoding (-21000700).
                    if (retCode != 0) {
                        Logger2.m("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), retCode: " + retCode);
                        callback.finish(retCode, null);
                        return;
                    }

                    Logger2.g("VidManagerV2", "[shark][shark_vid]fetchTicket(), retCode: " + retCode);
                    if (null == scSashimis) {
                        Logger2.m("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), null == scSashimis");
                        callback.finish(-21002600, null);
                        return;
                    }

                    if (scSashimis.size() <= 0) {
                        Logger2.m("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), scSashimis.size() <= 0");
                        callback.finish(-21002600, null);
                        return;
                    }

                    // Only the first response item is read; any further items are ignored.
                    ReportRequest scSashimi = scSashimis.get(0);
                    if (null == scSashimi) {
                        Logger2.m("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), scSashimi is null");
                        callback.finish(-21002600, null);
                        return;
                    }

                    // A non-zero version is passed on unchanged as the result code; for example, 7
                    // finishes as 7 before the ESharkCode mapping in finish.
                    if (0 != scSashimi.version) {
                        Logger2.m("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), mazu error: " + scSashimi.version);
                        callback.finish(scSashimi.version, null);
                        return;
                    }

                    if (0 != scSashimi.resultCode) {
                        Logger2.m("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), dataRetCode: " + scSashimi.resultCode);
                        callback.finish(-21300000, null);
                        return;
                    }

                    byte[] scVIDBaseBuffer = scSashimi.payload;
                    if ((null == scVIDBaseBuffer)) {
                        Logger2.m("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), null == respData");
                        callback.finish(-21000005, null);
                        return;
                    }

                    Logger2.g("VidManagerV2", "[shark_vid]fetchTicket() rs.data.length: " + scSashimi.payload.length);
                    // Decodes the outer VendorPayload here, giving parseScVidBase the same input
                    // that the non-blocking branch receives already decoded.
                    final VendorPayload scCSVIDBase = JceStructUtil.getJceStructInner(scVIDBaseBuffer, new VendorPayload(), false);
                    if (null == scCSVIDBase) {
                        Logger2.m("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), decode jce failed: SCVIDBase");
                        callback.finish(-21000700, null);
                        return;
                    }

                    parseScVidBase(scCSVIDBase, callback, csVidBase);
                }
            });
        } else {
            Logger2.k("VidManagerV2", "[shark_vid_mode]fetchTicket(), 非阻塞模式，如果走TCP通道，ticket在997后");

            // sendShark2 decodes the reply into the VendorPayload prototype, so resp arrives as
            // the outer layer ready for parseScVidBase.
            this.sharkManager.shark.sendShark2(5010, csCSVIDBase, new VendorPayload(), 0, new ISharkCallBack() {
                @Override
                public void onFinish(int reqid, int apprc, int retcode, int dataretcode, JceStruct resp) {
                    // The transport code wins over the data code: retcode 3 with dataretcode 5
                    // reports 3, and retcode 0 with dataretcode 5 reports 5.
                    if (0 != retcode || 0 != dataretcode || null == resp) {
                        Logger2.m("VidManagerV2", "[shark_e][shark_vid]fetchTicket(), failed, retCode: " + retcode + " dataRetCode: " + dataretcode);
                        callback.finish(retcode == 0 ? dataretcode : retcode, null);
                        return;
                    }

                    parseScVidBase((VendorPayload) resp, callback, csVidBase);
                }
            }, 60000L);
        }
    }

    //解析 vid ticket
    //步骤如下
    // 1、解析外层 scVidBase
    // 2、解析里层 scVidBaseStruct  ticket字段存在于里层
    public final void parseScVidBase(VendorPayload scCSVIDBase, TicketCallback callback, CSVIDBaseAndroidStruct csVidBase) {
        // A payload without inner bytes is reported with the same -21000700 used for a bad inner
        // struct.
        if (null == scCSVIDBase.data) {
            Logger2.k("VidManagerV2", "[shark_w][shark_vid]parseSCVIDBase(), scVidBase.buffer == null!");
            callback.finish(-21000700, null);
            return;
        }

        final VendorText scCSVIDBaseStruct = JceStructUtil.getJceStructInner(scCSVIDBase.data, new VendorText(), false);
        // Empty ticket text counts as a failure, so saveTicket is only reached with a non-empty
        // ticket.
        if (null == scCSVIDBaseStruct || TextUtils.isEmpty(scCSVIDBaseStruct.text)) {
            Logger2.k("VidManagerV2", "[shark_w][shark_vid]parseSCVIDBase(), parse ticket from scVidBase.buffer failed, "
                + (null != scCSVIDBaseStruct ? ("scVidBaseStruct.ticket is empty: " + scCSVIDBaseStruct.text) : "scVidBaseStruct == null"));
            callback.finish(-21000700, null);
            return;
        }

        String myTicket = scCSVIDBaseStruct.text;
        Logger2.i("VidManagerV2", "[shark_vid]parseSCVIDBase(), succ, ticket: " + myTicket);

        // The ticket is stored before callback.finish, so onResult and the broadcast run with it
        // already in myTicket and in storage; forceUpdate true goes to both storage writes.
        saveTicket(myTicket, csVidBase, true);
        callback.finish(0, myTicket);
    }

    /**
     * First step of the openid lookup: fetches a ticket and lets OpenIdTicketCallback chain
     * fetchOpenIdWithTicket2. A null callback returns without a request, and an outlet without vid
     * support gets -22 at once. The support check uses the outlet argument, but the registration
     * info comes from sharkManager's outlet.
     */
    public void fetchOpenId2(final IVidCallback callback, ISharkOutlet outlet, final SharkImpl shark)
    {
        if (null == callback) {
            return;
        }

        if (!outlet.isSupportVid()) {
            Logger2.k("VidManagerV2", "[shark_w][shark_vid_p]fetchOpenId(), not support vid!");
            callback.onCallback(-22, null);
            return;
        }

        Logger2.i("VidManagerV2", "[shark_vid]fetchOpenId(), 1.fetchTicket...");
        final CSVIDBaseAndroidStruct struct = buildVidBaseStruct(sharkManager.getOutlet().onGetRealInfoOfGuid(), 0);
        fetchTicket2(struct, new OpenIdTicketCallback(this, callback, shark));
    }

    /**
     * Exchanges a ticket for the openid through command 5011, sending the ticket as the message of
     * a VendorResult with code 1. Codes reach the IVidCallback as received, without the ESharkCode
     * mapping or the broadcast that TicketCallback.finish adds. The transport code takes
     * precedence over the data code.
     */
    public final void fetchOpenIdWithTicket2(final IVidCallback callback, final String ticket, SharkImpl shark)
    {
        Logger2.g("VidManagerV2", "[shark_w][shark_vid]fetchOpenIdWithTicket(), ticket: " + ticket);
        VendorResult result = new VendorResult();
        result.code = 1;
        result.message = ticket;

        shark.sendShark2(5011, result, new Protocol.MVendorIDBase.VendorMessage(), 0, new ISharkCallBack() {
            @Override
            public void onFinish(int reqid, int apprc, int retcode, int dataretcode, JceStruct resp) {
                if (0 == retcode && 0 == dataretcode && null != resp) {
                    VendorMessage vidPacketRsp = (VendorMessage) resp;
                    Logger2.i("VidManagerV2", "[shark_w][shark_vid_p]fetchOpenIdWithTicket(), succ, parsed vid(openid): " + vidPacketRsp.message);
                    callback.onCallback(0, vidPacketRsp.message);
                } else {
                    Logger2.k("VidManagerV2", "[shark_w][shark_vid_p]fetchOpenIdWithTicket(), failed: \nticket\t\t\t: " + ticket + ""
                        + "\nretCode\t\t: " + retcode + ""
                        + "\ndataRetCode\t: " + dataretcode
                    );

                    int ret = retcode == 0 ? dataretcode : retcode;
                    callback.onCallback(ret, null);
                }
            }
        }, 60000L);
    }

    /**
     * Empty tickets are ignored, leaving myTicket and storage as they were. Otherwise the field is
     * set first, then the request info is saved and the ticket is written to phone and SD-card
     * storage with forceUpdate.
     */
    public final void saveTicket(final String myTicket, final CSVIDBaseAndroidStruct savingInfo, boolean forceUpdate) {
        if (TextUtils.isEmpty(myTicket)) { return; }

        this.myTicket = myTicket;
        sharkManager.getOutlet().onSaveInfoOfVid(savingInfo);
        sharkManager.getOutlet().onSaveVidTicketToPhone(myTicket, forceUpdate);
        sharkManager.getOutlet().onSaveVidTicketToSdCard(myTicket, forceUpdate);
    }

    /**
     * Registration entry point: fetches only when isTicketMissing. If a ticket is already held, it
     * finishes at once with 0 and that ticket, which still sends a broadcast.
     */
    public void registerTicket2(TicketCallback callback) {
        if (!sharkManager.getOutlet().isSupportVid()) {
            Logger2.k("VidManagerV2", "[shark_w][shark_vid_p]checkUpdateTicket(), not support vid!");
            callback.finish(-22, null);
            return;
        }

        if (!isTicketMissing()) {
            Logger2.i("VidManagerV2", "[shark_vid]registerTicket(), not necessary, mMyTicket: " + myTicket);
            callback.finish(0, myTicket);
            return;
        }

        Logger2.i("VidManagerV2", "[shark][shark_vid]registerTicket()");
        fetchTicket2(buildVidBaseStruct(sharkManager.getOutlet().onGetRealInfoOfGuid(), 0), callback);
    }

    // 真正的刷新ticket在这
    public void checkUpdateTicket2(boolean checkModify, boolean foreUpdate, int updateReason) {
        // With vid unsupported this returns silently; unlike registerTicket2 there is no callback
        // to tell.
        if (!sharkManager.getOutlet().isSupportVid()) {
            Logger2.k("VidManagerV2", "[shark_w][shark_vid_p]checkUpdateTicket(), not support vid!");
            return;
        }

        final CSVIDBaseAndroidStruct struct = getTicketInfoIfShouldUpdate2(checkModify, foreUpdate, updateReason);
        if (null == struct) {
            return;
        }

        // NoOpTicketCallback drops the result, but finish still broadcasts it.
        fetchTicket2(struct, new NoOpTicketCallback(this));
    }

    public boolean isBlockMode(){
        return sharkManager.shark.builder.vidInBlockMode;
    }

    /**
     * Rate limit for update checks. checkModifiedFirst true always passes. Otherwise the check
     * passes only when none has been recorded yet or when TimeUtil.isExpired reports that 60 has
     * elapsed since lastCheckUpdateTime. Each pass stores the current time, even if the caller
     * then decides not to fetch.
     */
    public final boolean isUpdateAllowed(boolean checkModifiedFirst) {
        // Holds System.currentTimeMillis, the same millisecond value that lastCheckUpdateTime
        // stores.
        long logTimeSeconds = System.currentTimeMillis();

        String logInfo = "";
        if (checkModifiedFirst) {
            logInfo = "[shark_vid]isAllowCheckUpdateWithFreqControl(), forceCheck, true";
        } else {
            // 非强制检查时做频率限制
            if (lastCheckUpdateTime > 0 && !TimeUtil.isExpired(logTimeSeconds, lastCheckUpdateTime, 60)) {
                return false;
            }

            logInfo = "[shark_vid]isAllowCheckUpdateWithFreqControl(), true, mLastCheckupdateTime: " + lastCheckUpdateTime;
        }

        Logger2.g("VidManagerV2", logInfo);
        lastCheckUpdateTime = logTimeSeconds;
        return true;
    }

    /**
     * Returns the request to send, or null when no update is due. A missing ticket defers to
     * registration. The rate limit is then used up, and real registration info must be available
     * before any comparison.
     */
    public final CSVIDBaseAndroidStruct getTicketInfoIfShouldUpdate2(boolean checkModifiedFirst, boolean foreUpdate, int updatereason) {
        if (isTicketMissing()) {
            Logger2.i("VidManagerV2", "[shark_vid]getTicketInfoIfShouldUpdate(), need register, donnot update, mMyTicket: " + myTicket);
            return null;
        }

        if (!isUpdateAllowed(checkModifiedFirst)) {
            return null;
        }

        final CSRegist realInfo = RegistHelper.getRealInfo(sharkManager.getOutlet());
        if (null == realInfo) {
            Logger2.k("VidManagerV2", "[shark_vid]getTicketInfoIfShouldUpdate(), null == realInfo");
            return null;
        }

        boolean yesOrNo = true;
        String logInfo = "";

        // A forced update skips the comparison. With no saved info, yesOrNo stays true, so a lost
        // record always leads to a fetch.
        if (foreUpdate) {
            logInfo = "[shark_vid]getTicketInfoIfShouldUpdate(), yes, forceUpdate";
            Logger2.d("VidManagerV2", logInfo);
        } else {
            CSRegist savedInfo = null;
            final CSVIDBaseAndroidStruct saved = sharkManager.getOutlet().onGetInfoSavedOfVid();
            if (null != saved) {
                savedInfo = saved.csRegist;
            }
            if(null == savedInfo){
                Logger2.k("VidManagerV2", "[shark_w][shark_vid_d]getTicketInfoIfShouldUpdate(), null == savedInfo, old vid info missed? need update...");
            } else {
                yesOrNo = RegistHelper.isChanged(realInfo, savedInfo);
                if (yesOrNo) {
                    logInfo = "[shark_vid]getTicketInfoIfShouldUpdate(), yes, |savedInfo|" + RegistHelper.describe(savedInfo);
                    Logger2.d("VidManagerV2", logInfo);
                    logInfo = "[shark_vid]getTicketInfoIfShouldUpdate(), yes, |realInfo |" + RegistHelper.describe(realInfo);
                    Logger2.d("VidManagerV2", logInfo);
                } else {
                    // With registration info unchanged, a fetch is still needed when the SD-card
                    // ticket and myTicket are both non-empty and differ: "a" against "b" gives
                    // true, and an empty value on either side gives false.
                    final String commonTk = sharkManager.getOutlet().onGetVidTicketFromSdCard();
                    final String myTk = myTicket;
                    yesOrNo = !TextUtils.isEmpty(commonTk) && !TextUtils.isEmpty(myTk) && !commonTk.equals(myTk);
                    logInfo = "[shark_vid]getTicketInfoIfShouldUpdate(), info not changed, commonTicket not equals myTicket ? " + yesOrNo;
                    Logger2.d("VidManagerV2", logInfo);
                }
            }
        }

        if (!yesOrNo) {
            return null;
        }

        return buildVidBaseStruct(realInfo, updatereason);
    }

    /**
     * Either stored value may be empty. An empty myTicket makes isTicketMissing true when vid is
     * supported.
     */
    public void refresh2() {
        myTicket = sharkManager.getOutlet().onGetVidTicketFromPhone();
        commonTicket = sharkManager.getOutlet().onGetVidTicketFromSdCard();
        Logger2.g("VidManagerV2", "[shark_vid]refresh(), \nmyTicket    : " + myTicket + "\ncommonTicket: " + commonTicket);
    }

    /**
     * Inner rather than static, so each instance needs an enclosing VidManager and reaches its
     * sharkManager in finish; subclasses call vidManager.super().
     */
    public abstract class TicketCallback {
        public abstract void onResult(int retCode, String ticket);

        /**
         * Single exit for ticket results. The raw code is mapped with ESharkCode.getSharkRet and
         * given to onResult, then the same mapped code and ticket are broadcast with
         * builder.sharkPkg. onResult runs first, so an exception there skips the broadcast.
         */
        public void finish(int retCode, String ticket) {
            retCode = ESharkCode.getSharkRet(retCode);
            onResult(retCode, ticket);
            Logger2.g("VidManagerV2", "[shark_vid]onTicketFinish, send broadcast, retCode: " + retCode);
            broadcastTicketGot2(Shark.getAppContext(), sharkManager.shark.builder.sharkPkg, retCode, ticket);
        }
    }

    /**
     * Asks for a ticket registration by broadcast. The action embeds this app's package name,
     * setPackage limits delivery to that package, and receivers need the Shark.getPermissionString
     * permission. selfPkg travels in the k.s.p extra, and any failure is logged and swallowed.
     */
    public static void broadcastRegisterTicketRequest(Context context, String selfPkg) {
        try {
            Logger2.i("VidManagerV2", "[shark_vid][shark_ipc]requestMainChannelRegisterTicket()");
            String myPkgName = context.getPackageName();

            String action = String.format("action.reg.tk:%s", myPkgName);
            Intent broadcast = new Intent(action);
            broadcast.setPackage(myPkgName);
            broadcast.putExtra("k.s.p", selfPkg);

            context.sendBroadcast(broadcast, Shark.getPermissionString());
        } catch (Throwable e) {
            Logger2.l("VidManagerV2", "[shark_e][shark_vid][shark_ipc]requestMainChannelRegisterTicket(): " + e, e);
        }
    }

    /**
     * Same delivery rules as broadcastRegisterTicketRequest, with the get-vid action.
     */
    public static void broadcastVidRequest(Context context, String selfPkg) {
        try {
            Logger2.i("VidManagerV2", "[shark_vid][shark_ipc]requestMainChannelRegisterTicket()");
            String myPkgName = context.getPackageName();

            String action = String.format("action.get.vid:%s", myPkgName);
            Intent broadcast = new Intent(action);
            broadcast.setPackage(myPkgName);
            broadcast.putExtra("k.s.p", selfPkg);

            context.sendBroadcast(broadcast, Shark.getPermissionString());
        } catch (Throwable e) {
            Logger2.l("VidManagerV2", "[shark_e][shark_vid][shark_ipc]requestMainChannelRegisterTicket(): " + e, e);
        }
    }

    /**
     * Announces a ticket result, with the code in k.rc and the ticket, possibly null, in k.tk;
     * errors are logged, never thrown.
     */
    public static void broadcastTicketGot2(Context context, String selfPkg, int retCode, String ticket) {
        try {
            String action = String.format("action.tk.got:%s", context.getPackageName());
            Intent broadcast = new Intent(action);
            broadcast.setPackage(context.getPackageName());
            broadcast.putExtra("k.s.p", selfPkg);
            broadcast.putExtra("k.rc", retCode);
            broadcast.putExtra("k.tk",   ticket);
            context.sendBroadcast(broadcast, Shark.getPermissionString());
        } catch (Throwable e) {
            Logger2.l("VidManagerV2", "[shark_w][shark_vid][shark_ipc]broadcastTicketGot(): " + e, e);
        }
    }

    /**
     * Vid counterpart of broadcastTicketGot2, carrying the vid in k.v.
     */
    public static void broadcastVidGot2(Context context, String selfPkg, int retCode, String vid) {
        try {
            String action = String.format("action.vid.got:%s", context.getPackageName());
            Intent broadcast = new Intent(action);
            broadcast.setPackage(context.getPackageName());
            broadcast.putExtra("k.s.p", selfPkg);
            broadcast.putExtra("k.rc", retCode);
            broadcast.putExtra("k.v", vid);
            context.sendBroadcast(broadcast, Shark.getPermissionString());
        } catch (Throwable e) {
            Logger2.l("VidManagerV2", "[shark_w][shark_vid][shark_ipc]broadcastVidGot(): " + e, e);
        }
    }

    /**
     * Prefers the shared ticket: commonTicket "c" with myTicket "m" sends "c", and an empty
     * commonTicket sends "m", which may itself be empty.
     */
    public TicketRequest buildTicketRequest(){
        TicketRequest req = new TicketRequest();
        req.version = 1;
        req.ticket = TextUtils.isEmpty(commonTicket) ? myTicket : commonTicket;
        return req;
    }

    /**
     * Returns false when vid is unsupported, so getTicketInfoIfShouldUpdate2 does not defer to
     * registration in that case. Otherwise the ticket counts as missing when myTicket is null or
     * empty.
     */
    public boolean isTicketMissing() {
        if (!sharkManager.getOutlet().isSupportVid()) {
            return false;
        }

        return TextUtils.isEmpty(myTicket);
    }
}

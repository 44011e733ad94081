/*
 * Queues user profile and custom tag data for upload, and sends it one task at a time per type on
 * a dedicated handler thread. Callers pass data to enqueueProfile, which posts it to the handler.
 * enqueueRequest encodes type 3 into a ProfileRequest and type 10 into a TagRequest, skips content
 * that matches the last enqueue digest, stores it in ProfileTaskQueue and triggers uploadProfile.
 * uploadProfile takes the queued task for that type, marks the type as sending and hands the task
 * to shark with a callback that routes the reply to the profile or tag handler. Those handlers
 * clear the sending flag and then either remove finished tasks and schedule the next one, retry
 * once after 20 seconds, or save tags locally. Uploads are only scheduled while the recorded
 * network state is CONNECTED, and a network restore schedules both types again.
 */
package com.tencent.tmf.profile.state;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.profile.api.ITagErrorListener;
import com.tencent.tmf.profile.cache.NetworkUtil;
import com.tencent.tmf.profile.cache.SharkHolder;
import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;

import java.util.ArrayList;
import java.util.Map;

import protocol.profile.IndexedProfileRecord;
import protocol.profile.ProfileRequest;
import protocol.profile.ProfileResponse;
import protocol.tag.TagError;
import protocol.tag.TagResponse;
import com.tencent.tmf.profile.state.TagRequest;

// 用户标签与画像

public class ProfileUploader {

    /**
     * Message codes for handlerCallback: run an upload, enqueue a request, retry removing an
     * uploaded profile task, and a delayed tag save.
     */
    private static final int MSG_UPLOAD_TASK = 1;
    private static final int MSG_PROFILE_ENQUEUE = 2;
    private static final int MSG_SYNC_STATUS = 3;
    private static final int MSG_SAVE_TAG = 4;

    // 记录画像与标签的上报失败次数，成功后重置，超过1次后清零并等待下次上报
    private static SparseIntArray retryCounts;
    public static String logTag = "TMF_ProfileUpload";
    /**
     * Latched in uploadProfile once the store reports 30 or more failed deletes today; nothing in
     * this class clears it.
     */
    private boolean uploadDisabled = false; // 为true则不再允许这次运行上传画像与标签
    private int lastTagRetCode = -1; // 最近一次标签上报的服务器返回码
    private ProfileConfig profileStore;

    /**
     * preNetworkState is the state from the previous onNetworkChanged call and is used to detect
     * transitions; networkState gates sendUploadMessage.
     */
    private NetworkInfo.State preNetworkState;
    private NetworkInfo.State networkState;
    private ITagErrorListener tagErrorListener; // 标签上报出错时的回调

    /**
     * Per-type flag keyed by profile ID 3 or 10, set while a shark request for that type is
     * outstanding; while it stays true, uploadProfile returns early for that type.
     */
    private SparseBooleanArray sendingFlags;

    /**
     * Runs on the profile_upload_thread looper, so the enqueue, upload, retry-dequeue and tag save
     * steps run one after another rather than in parallel.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 延时后再次尝试将已上报成功的画像任务出队
                case MSG_SYNC_STATUS:
                    // bExist true marks this as the second removal attempt, so a second failure
                    // only clears the sending flag instead of scheduling yet another retry.
                    ProfileTaskQueue.ProfileTask task = (ProfileTaskQueue.ProfileTask) msg.obj;
                    onProfileSuccess(task, true);
                    break;
                // 该命令用于保存标签记录，第一次是直接保存，存盘失败后采用延时保存
                case MSG_SAVE_TAG:
                    TagRequest customizeTag = (TagRequest) msg.obj;
                    // arg1 carries the version to stamp on the records, which is the result code
                    // from the attempt that first tried to save; the boolean result is ignored
                    // here, so a save is retried at most once.
                    saveTagRecords(customizeTag, msg.arg1);
                    break;
                case MSG_UPLOAD_TASK:
                    Log.d(logTag, "MSG_UPLOAD_TASK");
                    // obj is the autoboxed Integer profile ID passed by sendUploadMessage.
                    int profileID = (int) msg.obj;
                    uploadProfile(profileID);
                    break;
                case MSG_PROFILE_ENQUEUE:
                    Log.d(logTag, "MSG_PROFILE_ENQUEUE");
                    ProfileEnqueueRequest req = (ProfileEnqueueRequest) msg.obj;
                    enqueueRequest(req);
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, so Handler's own handleMessage is
            // never invoked.
            return true;
        }
    };
    private Handler mHandler;
    private IShark shark;

    /**
     * The holder creates the instance eagerly, so the first call builds the uploader, starts its
     * thread and schedules the first uploads.
     */
    public static ProfileUploader getInstance() {
        return ProfileUploader.InstanceHolder.getInstance();
    }

    private ProfileUploader() {
        // Dedicated thread on which every handler message, and the upload logic those messages
        // call, runs.
        HandlerThread handlerThread = new HandlerThread("profile_upload_thread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper(), handlerCallback);
        profileStore = ProfileConfig.getInstance();

        // Fetched once; uploadProfile throws if it is still null when an upload runs.
        shark = SharkHolder.getShark();

        NetworkInfo networkInfo = NetworkUtil.getActiveNetworkInfo2();
        // Without active network info the state starts as DISCONNECTED, so the two initial
        // sendUploadMessage calls below schedule nothing.
        preNetworkState = (networkInfo != null ? networkInfo.getState() : NetworkInfo.State.DISCONNECTED); //default if networkInfo is null
        networkState = preNetworkState;

        /**
         * 记录各画像类型当前是否正在发送
         */
        sendingFlags = new SparseBooleanArray(2);
        /**
         * 用来记录不同画像任务发送失败的次数，如果次数为1时，表示画像发送失败，需要重新再发送一次
         */
        retryCounts = new SparseIntArray(1);

        // Both supported types start with zero failures and not sending, so the first failure of
        // each type gets one retry.
        retryCounts.put(3, 0);
        retryCounts.put(10, 0);

        sendingFlags.put(3, false);
        sendingFlags.put(10, false);

        Log.d(logTag, "constructor sendUploadMsgToHandler");
        // The two types are staggered by 3 ms; scheduling only happens if networkState was
        // CONNECTED at construction.
        sendUploadMessage(3, 60000L);
        // 一分钟后首次上传画像和用户标签
        sendUploadMessage(10, 60003L);
        ProfileLogger.log("init");
    }

    public static class InstanceHolder {
        private static ProfileUploader instance = new ProfileUploader();

        public static ProfileUploader getInstance() {
            return instance;
        }
    }

    /**
     * 取出该画像类型的队列任务并通过shark上报
     */

    private void uploadProfile(int profileID) {
        // The checks run in a fixed order: disable latch, daily delete-failure limit, network,
        // shark, then the per-type sending flag. Each early return leaves the flag untouched, so a
        // later call can try again.
        if (uploadDisabled) {
            return;
        }
        // Reaching the limit latches uploadDisabled, so later calls in this run return at the
        // first check.
        if (profileStore.getTodayDeleteFailCount() >= 30) {
            uploadDisabled = true;
            return;
        }

        Log.d(logTag, "uploadTask");
        if (!NetworkUtil.isNetworkAvailable()) {
            Log.w(logTag, "uploadTask but no network");
            return;
        }

        if (shark == null) {
            // A missing shark is treated as a setup error, and the exception propagates out of the
            // handler.
            throw new RuntimeException("Ready to upload profile but iShark is null! Please init shark first!");
        }

        // 同一画像类型同时只允许一个请求在发送
        if (sendingFlags.get(profileID)) {
            Log.w(logTag, "正在发送 profileID : " + profileID);
            return;
        }

        // Only one task per type is looked up; when the queue holds none, nothing is sent and the
        // flag stays false.
        final ProfileTaskQueue.ProfileTask task = ProfileTaskQueue.getInstance().findByProfileId(profileID);
        if (task == null) {
            return;
        }

        // Set before sending and cleared by the response handlers, or just below when the task
        // carries neither request.
        sendingFlags.put(profileID, true); // 开始发送状态
        // 构造biz的protocol以及各个参数位
        int biz_cmd_id = 0;
        JceStruct biz_protocol = null;
        JceStruct biz_protocol_back = null;
        int biz_key = 0;
        ISharkCallBack callBack = null;
        if (task.getProfileRequest() != null) {
            ProfileRequest request = task.getProfileRequest();
            Log.i(logTag, "sendShark : profileID " + request.profileId + " actionID " + request.actionId +
                    " taskID " + task.taskId + " tryCount " + request.tryCount);
            // For type 3, each encoded record is decoded only for logging; decode errors are
            // swallowed so they cannot stop the upload.
            if (request.profileId == 3) {
                try {
                    for (byte[] data : request.records) {
                        if (data != null && data.length > 0) {
                            IndexedProfileRecord record = new IndexedProfileRecord();
                            JceInputStream inputStream = new JceInputStream(data);
                            inputStream.setServerEncoding("UTF-8");
                            record.readFrom(inputStream);
                            ProfileLogger.logRecord(logTag,record, null);
                        }
                    }
                } catch (Throwable e) {}
            }
            // Profile tasks go out with command 30 and key 18, with a ProfileResponse to decode
            // the reply into.
            biz_cmd_id = 30;
            biz_protocol = request;
            biz_protocol_back = new ProfileResponse();
            biz_key = 18;
            callBack = new ISharkCallBack() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                    Log.i(logTag, "onFinish seqNo=" + seqNo + " cmdId=" + cmdId + " retCode=" + retCode + " dataRetCode="
                            + dataRetCode + " resp=" + resp);
                    // The task captured here is the one that was sent, so the reply is matched to
                    // it without a queue lookup.
                    handleProfileResponse(seqNo, cmdId, retCode, dataRetCode, resp, task);
                }
            };
        } else if (task.getTagRequest() != null) {
            TagRequest request = task.getTagRequest();
            Log.i(logTag, "sendShark : " + " actionID " + request.actionId + " taskID " + task.taskId);
            try {
                for (Map.Entry<String, String> m : request.tags.entrySet()) {
                    Log.i(logTag, " tag = " + m.getKey() + " value = " + m.getValue());
                }
            } catch (Throwable e) {}
            // Tag tasks go out with command 1200 and key 0, with a TagResponse for the reply.
            biz_cmd_id = 1200;
            biz_protocol = request;
            biz_protocol_back = new TagResponse();
            biz_key = 0;
            callBack = new ISharkCallBack() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                    Log.i(logTag, "onFinish seqNo=" + seqNo + " cmdId=" + cmdId + " retCode=" + retCode + " dataRetCode="
                            + dataRetCode + " resp=" + resp);
                    handleTagResponse(retCode, dataRetCode, resp, task);
                }
            };
        } else {
            // A task with neither request cannot be sent, so the flag is reset at once and the
            // type can send again.
            sendingFlags.put(profileID, false);
            Log.w(logTag, "ProfileQueueTask neither force push nor upload profile");
            return;
        }

        // 发送画像以及标签
        shark.sendShark(biz_cmd_id, biz_protocol, biz_protocol_back, biz_key, callBack, 90000L);
    }


    /**
     * A false flag forces both stored states to DISCONNECTED without calling onNetworkLost.
     * Otherwise the new state is compared with preNetworkState. Example: DISCONNECTED then
     * CONNECTED schedules both types 12 seconds later, while CONNECTED twice in a row schedules
     * nothing.
     */
    public void onNetworkChanged(boolean networkState, NetworkInfo networkInfo) {
        if (!networkState) {
            this.networkState = NetworkInfo.State.DISCONNECTED;
            preNetworkState = NetworkInfo.State.DISCONNECTED;
            Log.d(logTag, "network disConnected");
            return;
        }
        // Null info leaves both stored states unchanged.
        if (networkInfo == null || networkInfo.getState() == null) {
            Log.w(logTag, "network connected but networkInfo is null");
            return;
        }

        this.networkState = networkInfo.getState();
        Log.i(logTag, "networkState is " + this.networkState.name() + ", preNetworkState is " + preNetworkState.name());
        if (this.networkState == NetworkInfo.State.CONNECTED) {
            if (preNetworkState != NetworkInfo.State.CONNECTED) {
                onNetworkRestored();
            }
        } else if (this.networkState == NetworkInfo.State.DISCONNECTED) {
            if (preNetworkState != NetworkInfo.State.DISCONNECTED) {
                onNetworkLost();
            }
        }
        // Intermediate states such as CONNECTING are stored too, so a later CONNECTED still counts
        // as a restore.
        preNetworkState = this.networkState;
    }

    public void setTagErrorListener(ITagErrorListener tagErrorListener) {
        this.tagErrorListener = tagErrorListener;
    }

    public boolean enqueueProfile(int type, int actionID, ArrayList<? extends JceStruct> items) {
        // 没在范围内的不接受
        if (type <= 0 || type >= 11) {
            return false;
        }

        Log.i(logTag, "MSG_PROFILE_ENQUEUE profileUpload profileID : " + type + " profileActionID : " + actionID);

        // The list is shallow-copied before posting, so later changes to the caller's list do not
        // reach the queued request. Types 1 to 10 return true, but enqueueRequest only turns types
        // 3 and 10 into tasks.
        ProfileEnqueueRequest req = new ProfileEnqueueRequest(type, actionID, new ArrayList<JceStruct>(items));
        Message.obtain(mHandler, MSG_PROFILE_ENQUEUE, req).sendToTarget();

        return true;
    }

    /**
     * 处理标签上报的返回结果
     *
     * @param retCode       shark的retCode返回
     * @param dataRetCode      shark的dataRetCode返回
     * @param response shark返回的结构体
     * @param task
     */
    private void handleTagResponse(int retCode, int dataRetCode, JceStruct response, ProfileTaskQueue.ProfileTask task) {
        // Without a task there is nothing to retry or save, so only the tag sending flag is
        // cleared.
        if (task == null) {
            sendingFlags.put(10, false);
            Log.w(logTag, "tagTask is null, can do nothing!!!");
            return;
        }
        int reportResult;
        TagResponse resp = null;
        if (response instanceof TagResponse) {
            resp = (TagResponse) response;
        }
        // A transport error, or a reply that is not a TagResponse, counts as -1001. The exception
        // is shark errors that filter to -2: these only clear the flag, with no retry and no local
        // save.
        if (resp == null || retCode != 0) {
            reportResult = -1001;
            // shark层的异常不重试，只重置发送状态
            if (retCode <= 0 && ESharkCode.filterNormalCode(retCode) == -2) {
                sendingFlags.put(10, false);
                return;
            }
        } else {
            // The server code is stored in lastTagRetCode for onSharkFail. Codes 0 and -1003 go to
            // onTagSuccess, and -1001 and -1002 fall through to onSharkFail. Any other code just
            // clears the flag and leaves the task queued for a later upload.
            reportResult = resp.retCode;
            lastTagRetCode = resp.retCode;
            switch (reportResult) {
                case -1003:
                    onTagSuccess(task, resp);
                    return;
                case 0:
                    onTagSuccess(task, resp);
                    return;
                case -1002:
                case -1001:
                    break;

                default:
                    sendingFlags.put(10, false);
                    Log.i(logTag, "---onSharkUnknown");
                    Log.w(logTag, "Unknown:" + retCode + " reportRetCode:" + reportResult);
                    return;
            }

        }

        onSharkFail(task, reportResult);
    }

    /**
     * 用户画像的返回结果
     *
     * @param retCode       shark的retCode返回
     * @param dataRetCode      shark的dataRetCode返回
     * @param response shark返回结构体
     * @param task
     */
    private void handleProfileResponse(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct response, ProfileTaskQueue.ProfileTask task) {
        if (task == null) {
            return;
        }
        // profileCode stays 0 when the reply is not a ProfileResponse, so a shark retCode of 0
        // with no decoded reply is handled as success.
        int profileCode = 0;
        if (response instanceof ProfileResponse) {
            profileCode = ((ProfileResponse) response).retCode;
        }
        if (task.getProfileRequest() != null) {
            Log.i(logTag, "recv profile resp retCode : " + retCode + " profileRetCode : " + profileCode
                    + " profileID : " + task.getProfileRequest().profileId + " actionID : " + task.getProfileRequest().actionId
                    + " lastVerifyKey "
                    + " taskID " + task.taskId);
        } else {
            Log.i(logTag, "recv profile resp retCode : " + retCode + " profileRetCode : " + profileCode);
        }

        // Example: retCode 0 with profileCode -1001 goes to onProfileFail for one retry. retCode 0
        // with profileCode 5 only clears the flag through handleUnknownResult and leaves the task
        // queued.
        switch (retCode) {
            // 正常情况
            case 0:
                switch (profileCode) {
                    case 0:
                        onProfileSuccess(task, false);
                        break;
                    case -1001:
                        Log.e(logTag, "Server Fail:" + retCode + " profileRetCode:" + profileCode);
                        onProfileFail(task);
                        break;
                    default:
                        Log.e(logTag, "Unknown:" + retCode + " profileRetCode:" + profileCode);
                        handleUnknownResult(task);
                        break;
                }
                break;
            default:
                // shark层的异常不重试，只重置发送状态
                if (retCode < 0 && ESharkCode.filterNormalCode(retCode) == -2) {
                    // The flag key comes from the decoded request when there is one, otherwise
                    // from the task's profileId.
                    if (task.getProfileRequest() == null) {
                        sendingFlags.put(task.profileId, false);
                    } else {
                        sendingFlags.put(task.getProfileRequest().profileId, false);
                    }
                    return;
                }
                Log.e(logTag, "Fail:" + retCode + " profileRetCode:" + profileCode);
                onProfileFail(task);
                break;
        }
    }

    /**
     * 将标签写入本地存储，返回是否保存成功
     *
     * @param resp
     * @param reportCustomizeTag
     */
    private boolean saveTagRecords(TagRequest resp, int reportCustomizeTag) {
        // Each tag becomes one StringProfileRecord with mode 3, category 3 and a timestamp in
        // seconds, and all of them are written in a single saveEntries call. A null request or
        // null tag map returns false.
        if (resp != null && resp.tags != null) {
            ArrayList<StringProfileRecord> stringProfileRecords = new ArrayList<StringProfileRecord>();
            for (Map.Entry<String, String> m : resp.tags.entrySet()) {
                StringProfileRecord t = new StringProfileRecord();
                t.key = m.getKey();
                t.mode = 3;
                t.stringValue = m.getValue();
                t.category = 3;
                t.timestamp = System.currentTimeMillis() / 1000;
                // version holds the result code, so records saved after a full or partial success
                // carry 0, and deleteErrorRecords never deletes those.
                t.version = reportCustomizeTag;

                stringProfileRecords.add(t);
            }
            boolean bRet = ProfileDiskStore.getInstance().saveEntries(stringProfileRecords);
            ProfileLogger.log("updateImageStr");
            return bRet;
        }
        return false;
    }

    /**
     * For each tag the server rejected, the stored record is deleted only when its version is
     * nonzero; records with version 0 are kept.
     */
    private void deleteErrorRecords(ArrayList<ITagErrorListener.TagResult> vErr) {
        if (vErr == null || vErr.size() <= 0) {
            return;
        }

        for (final ITagErrorListener.TagResult err : vErr) {
            if (err != null) {
                StringProfileRecord str = ProfileDiskStore.getInstance().findEntry(err.mTagKey);
                if (str != null && str.version != 0) {
                    int ret = ProfileDiskStore.getInstance().deleteEntry(err.mTagKey);
                    Log.d(logTag, "delErrRecordsFromDB err=" + err.mTagKey + ",ret=" + ret);
                }
            }
        }
    }

    /**
     * 将画像或标签编码后写入任务队列，与上次入队内容相同时直接忽略，入队成功后触发上报
     *
     * @param request
     */
    private void enqueueRequest(ProfileEnqueueRequest request) {
        if (request == null) {
            return;
        }

        int type = request.type;
        int actionID = request.actionId;
        ArrayList<JceStruct> items = request.items;

        ProfileRequest profileReq = null;
        TagRequest tagReq = null;
        boolean isTofileActtype = false;
        // Type 3 becomes a ProfileRequest and type 10 a TagRequest; any other type is dropped here
        // without creating a task.
        if (type == 3) {
            profileReq = ProfileCodec.buildTaskStruct(type, actionID, items);
            isTofileActtype = true;
        } else if (type == 10) {
            tagReq = ProfileCodec.fromItems(actionID, items);
            isTofileActtype = false;
        } else {
            return;
        }
        // 与上次入队的内容相同则忽略
        if (isTofileActtype && profileStore.matchesLastEnqueue(profileReq)) {
            Log.w(logTag, "ignore this, the same as the last profile upload task");
            return;
        } else if (!isTofileActtype && profileStore.matchesLastEnqueue(tagReq)) {
            Log.w(logTag, "ignore this, the same as the last custom tag upload task");
            return;
        }

        // 开始存储数据
        long ret = -1;
        byte[] jceToData = null;
        if (isTofileActtype) {
            jceToData = ProfileCodec.encodeStruct(profileReq);
        } else {
            jceToData = ProfileCodec.encodeStruct(tagReq);
        }

        // An encoding failure drops the request without updating the stored digest, so the same
        // content can be enqueued again later.
        if (jceToData == null || jceToData.length == 0) {
            Log.e(logTag, "jceToData fail!!! data == null || data.length == 0 "
                    + System.currentTimeMillis());
            return;
        } else {
            if (isTofileActtype) {
                // Profile and tag tasks use different enqueue overloads, and the tag call also
                // passes 1. A negative result means the insert failed.
                ret = ProfileTaskQueue.getInstance().enqueue(jceToData, type);
            } else {
                ret = ProfileTaskQueue.getInstance().enqueue(jceToData, 1, type);
            }
            Log.i(logTag, "profileEnqueue taskID : " + ret);
        }

        if (ret < 0) {
            Log.e(logTag, "pushLast fail!!! task:" + ret + "insertDB error " + System.currentTimeMillis());
            return;
        }
        // The digest is recorded only after the task is stored. For profiles, the raw items are
        // also wrapped and passed to KvProfileService.
        if (isTofileActtype) {
            profileStore.setLastEnqueueMd5(profileReq.profileId, ProfileConfig.digest(profileReq));
            KvProfileService.getInstance().updateImage2(wrapStructs(request.actionId, request.items));
        } else {
            profileStore.setLastEnqueueMd5(type, ProfileConfig.digest(tagReq));
        }
        Log.d(logTag, "profileEnqueue uploadTask");
        // Sends right away on this thread. If a request of this type is already in flight,
        // uploadProfile returns, and the new task waits for the upload chain started by that
        // request's success.
        uploadProfile(type);
    }

    /**
     * Wraps each non-null struct in a TagProtocol.TagRequest and puts the given number in its tags
     * field. Null or empty input gives an empty list, and null elements are skipped, so the result
     * can be shorter than the input.
     */
    public ArrayList<TagProtocol.TagRequest> wrapStructs(int TAGType, ArrayList<JceStruct> target) {
        ArrayList<TagProtocol.TagRequest> ret = new ArrayList<TagProtocol.TagRequest>();
        if (target == null || target.size() == 0) {
            return ret;
        }

        for (JceStruct onetag : target) {
            if (onetag == null)
                continue;
            TagProtocol.TagRequest item = new TagProtocol.TagRequest();
            item.response = onetag;
            item.tags = TAGType;
            ret.add(item);
        }

        return ret;
    }

    /**
     * 标签上报失败：服务器失败时重试一次，其余情况将标签写入本地存储
     */
    private void onSharkFail(ProfileTaskQueue.ProfileTask task, int errCode) {
        sendingFlags.put(10, false); // 将发送状态设置为false，以便下次发送流程
        if (task == null) {
            Log.w(logTag, "onSharkFail tagTask is null, can do nothing!!!");
            return;
        }

        final TagRequest csCustomizeTag = task.getTagRequest();
        if (csCustomizeTag == null || csCustomizeTag.tags == null) {
            Log.w(logTag, "onSharkFail csCustomizeTag is null, can do nothing!!!");
            return;
        }

        Log.i(logTag, "---onSharkFail, reportResult:" + errCode);

        // Example: a first -1001 raises the count from 0 to 1, bumps the stored tryCount and
        // resends after 20000 ms. A second failure raises it to 2, resets it to 0 and leaves the
        // task queued, unless the failing reply carried -1002, in which case the task is removed.
        if (errCode == -1001 || errCode == -1002) {
            int retryCount = retryCounts.get(task.profileId) + 1;
            retryCounts.put(task.profileId, retryCount);

            if (retryCount > 1) {
                retryCounts.put(task.profileId, 0);

                Log.w(logTag, "reportCustomTag err more than 1,wait next upload tagTask");

                if (lastTagRetCode == -1002 &&
                        errCode == -1002) {
                    ProfileTaskQueue.getInstance().removeTask(task.taskId);
                    Log.w(logTag, "reportCustomTag err more than 1,errCode=-1002, delete task");
                }
            } else {
                task.tryCount++;
                ProfileTaskQueue.getInstance().updateTryCount(task.taskId, task.tryCount);
                Log.i(logTag, "resend customTag");
                // The delay is the count times 20 seconds; this branch only runs when the count is
                // 1, so the delay is 20000 ms.
                sendUploadMessage(task.profileId, retryCounts.get(task.profileId) * 20000L);
            }
        } else {
            // Other codes save the tags locally with the code as their version; if that save
            // fails, it is retried once after 3 seconds.
            if (!saveTagRecords(csCustomizeTag, errCode)) {
                mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_SAVE_TAG, errCode, 0, csCustomizeTag), 3000L);
            }
        }
    }

    /**
     * Only clears the sending flag for the task's type; the task stays in the queue and is sent
     * again on the next scheduled upload.
     */
    private void handleUnknownResult(ProfileTaskQueue.ProfileTask task) {
        if (task == null) {
            return;
        }
        if (task.getProfileRequest() == null) {
            sendingFlags.put(task.profileId, false);
        } else {
            sendingFlags.put(task.getProfileRequest().profileId, false);
        }
        Log.i(logTag, "---onSharkUnknown");
    }


    /**
     * 标签上报成功：处理服务器返回的出错标签，保存其余标签并将任务出队，继续发送
     *
     * @param task
     * @param resp
     */
    private void onTagSuccess(ProfileTaskQueue.ProfileTask task, TagResponse resp) {
        // Needs a non-empty tag map and a reply; otherwise the flag is cleared and the task stays
        // queued.
        TagRequest csCustomizeTag = task.getTagRequest();
        if (csCustomizeTag == null || csCustomizeTag.tags == null || csCustomizeTag.tags.size() <= 0 || resp == null) {
            sendingFlags.put(10, false); // 将发送状态设置为false，以便下次发送流程
            Log.w(logTag, "onSharkSuccess csCustomizeTag is null, can do nothing!!!");
            return;
        }
        int reportCustomizeTag = resp.retCode;

        Log.i(logTag, "+++onSharkSuccess csCustomizeTag");

        for (Map.Entry<String, String> m : csCustomizeTag.tags.entrySet()) {
            Log.i(logTag, "foreach csCustomizeTag tagKey : " + m.getKey() + " tagValue : " + m.getValue() + " actionID : " + csCustomizeTag.actionId);
        }
        // -1003 carries per-tag errors. Each rejected tag is moved from the request into vErrList,
        // its nonzero-version stored record is deleted, and the listener is told.
        if (reportCustomizeTag == -1003) {
            if (resp.errors != null && resp.errors.size() > 0) {
                Log.i(logTag, "scCustomizeTag.vError.size():" + resp.errors.size());

                ArrayList<ITagErrorListener.TagResult> vErrList = new ArrayList<ITagErrorListener.TagResult>();
                for (TagError err : resp.errors) {
                    if (err != null) {
                        vErrList.add(new ITagErrorListener.TagResult(err.tagKey, csCustomizeTag.tags.get(err.tagKey), err.errCode));
                        // Removing the tag from the request's own map keeps it out of the save
                        // below.
                        csCustomizeTag.tags.remove(err.tagKey);
                        Log.e(logTag, "scCustomizeTag.vError, tag=" + err.tagKey + ",errCode=" + err.errCode);
                    }
                }
                // 从本地存储中删除出错的标签记录
                deleteErrorRecords(vErrList);

                // 仍有未出错的标签时按成功处理
                if (csCustomizeTag.tags.size() > 0) {
                    // If every tag was rejected, the code stays -1003 and the save below receives
                    // an empty map.
                    reportCustomizeTag = 0;
                }

                if (tagErrorListener != null) {
                    try {
                        // 将服务器返回的出错标签通知给业务层
                        tagErrorListener.onError(vErrList);
                    } catch (Throwable e) {
                        // A listener exception is logged and swallowed, so the save and task
                        // removal below still run.
                        Log.e(logTag, "crash when mTagErrorListener.onError, ignore");
                        e.printStackTrace();
                    }
                }
            }
        }

        // The save result does not affect task removal; a failed save is retried once after 3
        // seconds through MSG_SAVE_TAG.
        if (!saveTagRecords(csCustomizeTag, reportCustomizeTag)) {
            mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_SAVE_TAG, reportCustomizeTag, 0, csCustomizeTag), 3000L);
        }

        // 请求成功以后，需要pop队首标签任务
        if ((ProfileTaskQueue.getInstance().removeTask(task.taskId) != null) || ProfileTaskQueue.getInstance().findTask(task.taskId) == null) {
            // Removal counts as done if removeTask returns the task or the task is already gone;
            // the next tag task is then scheduled with no delay.
            sendingFlags.put(10, false); // 将发送状态设置为false，以便下次发送流程
            Log.i(logTag, "reportCustomTag popFirst success! taskID : " + task.taskId);
            sendUploadMessage(10, 0);
        } else { // 失败直接打印，不考虑第二次上报
            // After a failed removal the flag is cleared but nothing is scheduled, so the same
            // task is sent again on the next trigger.
            sendingFlags.put(10, false); // 将发送状态设置为false，以便下次发送流程
            Log.e(logTag, "reportCustomTag popFirst failed! taskID : " + task.taskId);
        }
    }

    /**
     * 画像上报失败：首次失败时重试一次，超过1次则清零计数，等待下次上报
     *
     * @param task
     */
    private void onProfileFail(ProfileTaskQueue.ProfileTask task) {
        if (task == null) {
            return;
        }
        if (task.getProfileRequest() == null) {
            sendingFlags.put(task.profileId, false); // 将发送状态设置为false，以便下次发送流程
        } else {
            sendingFlags.put(task.getProfileRequest().profileId, false); // 将发送状态设置为false，以便下次发送流程
        }
        Log.i(logTag, "---onSharkFail kvProfile");

        // Example: a first failure sets the count to 1, bumps tryCount and resends after 20000 ms.
        // A second failure resets the count to 0, and the task waits for the next trigger, such as
        // a network restore or a later enqueue.
        int retryCount = retryCounts.get(task.profileId) + 1;
        retryCounts.put(task.profileId, retryCount);

        if (retryCount > 1) {
            retryCounts.put(task.profileId, 0);
            Log.w(logTag, "kvProfile err more than 1,wait next upload task");
        } else {
            task.tryCount++;
            ProfileTaskQueue.getInstance().updateTryCount(task.taskId, task.tryCount);
            Log.i(logTag, "resend kvProfile");
            sendUploadMessage(task.profileId, retryCounts.get(task.profileId) * 20000L);
        }
    }

    /**
     * 画像上报成功：将任务出队并继续发送下一条；出队失败时延时5分钟再次尝试
     */
    private void onProfileSuccess(ProfileTaskQueue.ProfileTask task, boolean bExist) {
        // Only tasks of type 0 that carry a ProfileRequest are processed here.
        if (task == null) {
            return;
        }
        int profileID;
        ProfileTaskQueue profileQueue = ProfileTaskQueue.getInstance();
        if (task.type == 0) {
            if (task.getProfileRequest() == null) {
                return;
            }
            profileID = task.getProfileRequest().profileId;
            Log.i(logTag, "+++onSharkSuccess kvProfile");
            // Success clears the failure count, so the next failure of this type gets a retry
            // again.
            retryCounts.put(profileID, 0);
            ProfileTaskQueue.ProfileTask temp = profileQueue.removeTask(task.taskId);
            if ((temp != null) || profileQueue.findTask(task.taskId) == null) { // 删除成功，或者队列中已没有该任务
                sendingFlags.put(profileID, false); // 将发送状态设置为false，以便下次发送流程
                Log.i(logTag, "kvProfile popFirst success! taskID : " + task.taskId);
                // Zero delay chains straight into the next queued task of this type.
                sendUploadMessage(profileID, 0);
            } else {
                // On a first failed removal the flag stays set, which blocks this type, and
                // removal is retried through MSG_SYNC_STATUS after 5 minutes. If that retry also
                // fails, the flag is cleared and the task can be sent again.
                if (bExist == false) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SYNC_STATUS, task), 300000L);
                } else {
                    sendingFlags.put(profileID, false); // 将发送状态设置为false，以便下次发送流程
                }
            }
        }
    }

    /**
     * Schedules only while the last recorded state is CONNECTED; otherwise the request is dropped,
     * and uploads resume when onNetworkRestored schedules both types.
     */
    private void sendUploadMessage(int profileID, long delayMills) {
        if (networkState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
            Log.d(logTag, "sendUploadMsgToHandler has network");
            Message uploadMsg = mHandler.obtainMessage(MSG_UPLOAD_TASK, profileID);
            mHandler.sendMessageDelayed(uploadMsg, delayMills);
        } else {
            Log.d(logTag, "sendUploadMsgToHandler no network");
        }
    }

    /**
     * Only logs; upload messages already queued on the handler are not cancelled.
     */
    private void onNetworkLost() {
        Log.d(logTag, "has connection->no connection, time=" + System.currentTimeMillis());
    }

    private void onNetworkRestored() {
        Log.d(logTag, "no connection->has connection, time=" + System.currentTimeMillis());
        // Both types are retried 12 seconds after reconnecting, 3 ms apart.
        sendUploadMessage(3, 12000L);
        sendUploadMessage(10, 12003L);
    }

}

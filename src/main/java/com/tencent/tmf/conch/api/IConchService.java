/*
 * Declares the conch service: calls that register one listener per cmdId, pull conchs and report
 * results. It also holds the data passed to listeners. ConchPushInfo can be turned into a hex
 * string of its JCE encoding and read back. Optional revoke details ride in tags 3 and 4, which
 * appear only for a revoke.
 */
package com.tencent.tmf.conch.api;

import Protocol.MConch.Conch;

import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.List;

/**
 * Cloud commands (conchs): listeners per cmdId, pulls, and result reports.
 */
public interface IConchService {

    /**
     * Reports a result for one conch, which is identified by its task id, task seqno, cmdId and
     * conch seqno, at a given phase.
     */
    void reportConchResult(long taskId, long taskSeqno, int cmdId, int conchSeqno, int phase, int result);

    /**
     * Binds a listener to one cmdId; the list form binds the same listener to several.
     */
    void registerConchPush(int conchCmdId, IConchPushListener listener);

    void registerConchPush(List<Integer> conchCmdIds, IConchPushListener listener);

    void unRegisterConchPush(int conchCmdId);

    void unRegisterConchPush(List<Integer> conchCmdIds);

    /**
     * The first form pulls for all registered cmdIds; the second pulls only for the given one.
     */
    void pullConch();

    void pullConch(int conchCmdId);

    /**
     * Receives the conchs of its cmdIds; null after a pull that failed (mErrorCode then holds the
     * code) or brought nothing.
     */
    abstract class IConchPushListener {
        /**
         * Set alongside a null delivery so the listener can tell a failed pull from an empty one.
         */
        public int mErrorCode;

        public abstract void onRecvPush(ConchPushInfo conchPushInfo);
    }

    /**
     * The cmdId and conchSeqno of the conch that a revoke conch (1701) takes back.
     */
    class RevokeTaskInfo {
        public int mRevokeCmdId;
        public int mRevokeConchSeqno;

        public RevokeTaskInfo(int revokeCmdId, int revokeConchSeqno) {
            mRevokeCmdId = revokeCmdId;
            mRevokeConchSeqno = revokeConchSeqno;
        }
    }

    class ConchPushInfo {
        public long mTaskId;
        public long mTaskSeqno;
        /**
         * Payload of the conch; serialising requires it to be non-null.
         */
        public Conch mConch;
        public int mErrorCode;
        /**
         * Null unless this conch revokes another one.
         */
        public RevokeTaskInfo mRevokeInfo;

        public ConchPushInfo(long taskId, long taskSeqno, Conch conch) {
            mTaskId = taskId;
            mTaskSeqno = taskSeqno;
            mConch = conch;
        }

        /**
         * Hex of the JCE encoding: taskId (tag 0), taskSeqno (1), conch (2) and, for a revoke,
         * its cmdId (3) and conchSeqno (4).
         */
        public static String conchPushInfo2String(ConchPushInfo info) {
            // Without a conch there is nothing to encode, so the result is null rather than an
            // empty string.
            if (info == null || info.mConch == null) {
                return null;
            }
            JceOutputStream os = new JceOutputStream();
            os.setServerEncoding("UTF-8");
            os.write(info.mTaskId, 0);
            os.write(info.mTaskSeqno, 1);
            os.write(info.mConch, 2);
            // Tags 3 and 4 are written only for a revoke, and the reader treats both as optional.
            if (info.mRevokeInfo != null) {
                os.write(info.mRevokeInfo.mRevokeCmdId, 3);
                os.write(info.mRevokeInfo.mRevokeConchSeqno, 4);
            }
            return ConvertUtil.bytesToHexString(os.toByteArray());
        }

        public static ConchPushInfo string2ConchPushInfo(String hexString) {
            // A null or empty string gives null without attempting to decode.
            if (TextUtils.isEmpty(hexString)) {
                return null;
            }
            try {
                JceInputStream is = new JceInputStream(ConvertUtil.hexStringToByte(hexString));
                is.setServerEncoding("UTF-8");
                // Tags 0 to 2 are read as required, so a string missing any of them throws and
                // ends in the catch below.
                ConchPushInfo info = new ConchPushInfo(is.read(0L, 0, true), is.read(0L, 1, true),
                        (Conch) is.read(new Conch(), 2, true));
                // -1 is the default for an absent tag 3, so a revoke whose stored cmdId is -1
                // reads back as having no revoke.
                int revokeCmdId = is.read(-1, 3, false);
                if (revokeCmdId != -1) {
                    info.mRevokeInfo = new RevokeTaskInfo(revokeCmdId, is.read(0, 4, false));
                }
                return info;
            } catch (Exception e) {
                return null;
            }
        }
    }
}

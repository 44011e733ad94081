/*
 * Forwards pushes received for a command to another process over IPC. The byte-array onRecvPush
 * logs the push, then on the proxy's executor packs sequence number, command, push id, payload,
 * extra and caller info into a Bundle tagged as a push callback and sends it through the proxy's
 * IPC bridge.
 */
package shark;

import static shark.SharkProcessProxy.KEY_CALLER_INFO;
import static shark.SharkProcessProxy.KEY_CMD;
import static shark.SharkProcessProxy.KEY_EXTRA;
import static shark.SharkProcessProxy.KEY_PHD;
import static shark.SharkProcessProxy.KEY_PHID;
import static shark.SharkProcessProxy.KEY_RUN_TYPE;
import static shark.SharkProcessProxy.KEY_SEQ_NO;
import static shark.SharkProcessProxy.RUN_TYPE_PUSH_CALLBACK;
import static shark.SharkProcessProxy.TAG;

import android.os.Bundle;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkPushListenerPro;
import com.tencent.tmf.shark.api.SharkExtra;
import com.tencent.tmf.shark.api.Triple;

public class PushAdapter implements ISharkPushListenerPro {

    private final SharkProcessProxy proxy;
    /**
     * Caller info from the registering process, echoed in each forwarded push.
     */
    private final String callerInfo;

    public PushAdapter(SharkProcessProxy proxy, String callerInfo) {
        this.proxy = proxy;
        this.callerInfo = callerInfo;
    }

    @Override
    public Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, final long pushId, final int cmd,
            JceStruct pushData) {
        return null;
    }

    @Override
    public Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, long pushId, final int cmd,
            final byte[] pushData, final SharkExtra extra) {

        Logger2.debug(TAG, "[shark_ipc] onRecvPush-ipcCallback, seqNo: " + seqNo +
                " pushId: " + pushId + " cmdId: " + cmd);

        // Forwarding is asynchronous, so no reply from the remote listener is available here; the
        // receiving process turns any reply into a new request of its own.
        SharkProcessProxy.getExecutor(proxy).submit(new NamedRunnable() {
            @Override
            public void execute() {
                Bundle data = new Bundle();
                data.putString(KEY_CALLER_INFO, callerInfo);
                data.putInt(KEY_RUN_TYPE, RUN_TYPE_PUSH_CALLBACK);
                data.putInt(KEY_SEQ_NO, seqNo);
                data.putInt(KEY_CMD, cmd);
                data.putLong(KEY_PHID, pushId);
                data.putByteArray(KEY_PHD, pushData);
                data.putParcelable(KEY_EXTRA, extra);

                SharkProcessProxy.getIpcBridge(proxy).ipcCallback(data);
            }
        });
        // Returns null, so no reply triple is produced on this side.
        return null;
    }

}

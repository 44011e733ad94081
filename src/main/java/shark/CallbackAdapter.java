/*
 * Relays the result of a request made for another process back to that process over IPC. The
 * byte-array onFinish logs the call, then on the proxy's executor packs every result field and the
 * caller info into a Bundle tagged as a send callback and hands it to the proxy's IPC bridge; the
 * client side reads the same keys back.
 */
package shark;

import static shark.SharkProcessProxy.KEY_CALLER_INFO;
import static shark.SharkProcessProxy.KEY_CMD;
import static shark.SharkProcessProxy.KEY_DATA_RESULT_CODE;
import static shark.SharkProcessProxy.KEY_EXTRA;
import static shark.SharkProcessProxy.KEY_IPC_SEQ_NO;
import static shark.SharkProcessProxy.KEY_PID;
import static shark.SharkProcessProxy.KEY_RESPONSE_DATA;
import static shark.SharkProcessProxy.KEY_RESULT_CODE;
import static shark.SharkProcessProxy.KEY_RUN_TYPE;
import static shark.SharkProcessProxy.KEY_SEQ_NO;
import static shark.SharkProcessProxy.RUN_TYPE_SEND_SHARK_CALLBACK;
import static shark.SharkProcessProxy.TAG;

import android.os.Bundle;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkCallBackPro;
import com.tencent.tmf.shark.api.SharkExtra;

public class CallbackAdapter implements ISharkCallBackPro {

    private final SharkProcessProxy proxy;
    /**
     * Caller info from the requester, echoed unchanged in each reply bundle.
     */
    private final String callerInfo;

    public CallbackAdapter(SharkProcessProxy proxy, String callerInfo) {
        this.proxy = proxy;
        this.callerInfo = callerInfo;
    }

    @Override
    public void onFinish(int pid, final int ipcSeqNo, final int seqNo, final int cmdId,
                         final int resultCode, final int dataResultCode, final byte[] responseData,
                         final SharkExtra extra) {

        Logger2.debug(TAG, "[shark_ipc] onFinish-ipcCallback, seqNo: " + seqNo +
                " cmdId: " + cmdId);

        // Building the bundle and calling the bridge are deferred to the executor, so onFinish
        // returns without waiting on IPC.
        SharkProcessProxy.getExecutor(proxy).submit(new NamedRunnable() {
            @Override
            public void execute() {
                Bundle data = new Bundle();
                data.putString(KEY_CALLER_INFO, callerInfo);
                data.putInt(KEY_RUN_TYPE, RUN_TYPE_SEND_SHARK_CALLBACK);
                // pid and ipcSeqNo identify the requesting process and its own request number; the
                // client drops replies with a foreign pid and uses ipcSeqNo to find the waiting
                // request.
                data.putInt(KEY_PID, pid);
                data.putInt(KEY_IPC_SEQ_NO, ipcSeqNo);
                data.putInt(KEY_SEQ_NO, seqNo);
                data.putInt(KEY_CMD, cmdId);
                data.putInt(KEY_RESULT_CODE, resultCode);
                data.putInt(KEY_DATA_RESULT_CODE, dataResultCode);
                data.putByteArray(KEY_RESPONSE_DATA, responseData);
                data.putParcelable(KEY_EXTRA, extra);

                SharkProcessProxy.getIpcBridge(proxy).ipcCallback(data);
            }
        });
    }

    @Override
    public void onFinish(int pid, int ipcSeqNo, int seqNo, int cmd, JceStruct responseData) {
    }

}

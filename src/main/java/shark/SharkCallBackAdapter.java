/*
 * Adapts ISharkCallBack so that subclasses implement onCallResult, which also receives a
 * SharkExtra. onFinish is left empty.
 */
package shark;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.SharkExtra;

public abstract class SharkCallBackAdapter implements ISharkCallBack {
    public abstract void onCallResult(int type, int flags, int seq, int errno, JceStruct response, SharkExtra extra);

    @Override
    public void onFinish(int type, int flags, int seq, int errno, JceStruct response) {
    }
}

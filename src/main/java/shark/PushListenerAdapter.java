/*
 * Lets push listeners implement onPush, which also receives a SharkExtra. The interface method
 * onRecvPush is stubbed to always return null.
 */
package shark;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.SharkExtra;
import com.tencent.tmf.shark.api.Triple;

public abstract class PushListenerAdapter implements ISharkPushListener
{
    @Override
    public Triple<Long, Integer, JceStruct> onRecvPush(int seq, long ts, int type, JceStruct push)
    {
        return null;
    }

    public abstract Triple<Long, Integer, JceStruct> onPush(int seq, long ts, int type, JceStruct push, SharkExtra extra);
}

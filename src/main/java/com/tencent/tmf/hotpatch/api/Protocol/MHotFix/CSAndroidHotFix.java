/*
 * Request body that carries one Tinker id as optional string tag 0. A null id is left out on
 * write.
 */
package com.tencent.tmf.hotpatch.api.Protocol.MHotFix;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSAndroidHotFix extends JceStruct
{
    public String tinkerid = "";

    public CSAndroidHotFix()
    {
    }

    /**
     * A null id is allowed; writeTo then sends an empty struct.
     */
    public CSAndroidHotFix(String tinkerid)
    {
        super();
        this.tinkerid = tinkerid;
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        this.tinkerid = _is.readString(0, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {

        if (null != tinkerid)
        {
            _os.write(tinkerid, 0);
        }
    }
}

/*
 * A JCE struct with three optional fields. writeTo skips params or data when null but always
 * writes httpCode, and readFrom reads all three as not required. The static cache_ fields are the
 * templates the JCE reader uses to decode tags 0 and 1.
 */
package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import shark.ApiRequest;

/**
 * An HTTP call relayed over the channel: its API name and headers, body and status code under
 * tags 0 to 2.
 */
public class SharkHttpEntity extends JceStruct {
    public static ApiRequest cache_params = new ApiRequest();
    public static byte[] cache_data = new byte[]{0};
    public ApiRequest params = null;
    public byte[] data = null;
    public int httpCode = 0;

    @Override
    public JceStruct newInit() {
        return new SharkHttpEntity();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.params = (ApiRequest) _is.read(cache_params, 0, false);
        this.data = _is.read(cache_data, 1, false);
        this.httpCode = _is.read(this.httpCode, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.params != null) {
            _os.write(this.params, 0);
        }
        if (this.data != null) {
            _os.write(this.data, 1);
        }
        _os.write(this.httpCode, 2);
    }
}

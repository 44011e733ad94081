/*
 * Request shape: a callback and an arrayBuffer given as a JSON number array, read into a list of
 * boxed Byte values.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsArrayBufferToBase64Bean {
    /**
     * data : {"arrayBuffer":[1,2,3,4,5,6,7,8,9,10]}
     * callback : "123"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public List<Byte> arrayBuffer;
    }
}

/*
 * Request shape: a callback and a base64 string; ArrayBufferBean is a separate shape holding an
 * integer list under the arrayBuffer key.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsBase64ToArrayBufferBean {

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String base64;

    }

    public static class ArrayBufferBean{
        public List<Integer> arrayBuffer;
    }
}

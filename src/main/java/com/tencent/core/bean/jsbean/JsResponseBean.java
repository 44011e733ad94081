/*
 * Extends BaseBean with a timestamp string and a status of int code and message.
 */
package com.tencent.core.bean.jsbean;

import com.tencent.core.bean.BaseBean;

public class JsResponseBean extends BaseBean {
    public StatusBean status;
    public String timestamp;


    public static class StatusBean {
        public int code;
        public String msg;

        /**
         * The only constructor, so code building a StatusBean must supply both code and msg.
         */
        public StatusBean(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}

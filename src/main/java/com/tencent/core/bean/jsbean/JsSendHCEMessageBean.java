/*
 * Pairs a callback with message data as a boxed Integer list and a nullable Integer type.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsSendHCEMessageBean {

    public DataBean data;
    public String callback;
    public static class DataBean {
        public List<Integer> data;
        public Integer messageType;
    }
}

/*
 * Holds a callback string plus a challenge, auth content and a list of requested auth modes, all
 * as strings.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsStartSoterAuthenticationBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String challenge;
        public String authContent;
        public List<String> requestAuthModes;
    }

}

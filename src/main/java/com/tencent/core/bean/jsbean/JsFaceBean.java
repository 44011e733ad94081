/*
 * Pairs a callback with a payload of name, ID card number and alive-check type, all strings.
 */
package com.tencent.core.bean.jsbean;

public class JsFaceBean {
    public DataBean data;
    public String callback;

    public static class DataBean {
        public String name;
        public String id_card_number;
        public String check_alive_type;
    }
}

/*
 * Carries a callback name plus a data block holding an id and four integer edge values: left, top,
 * right and bottom.
 */
package com.tencent.base.bean;

public class JsComponentBean {

    public String callback;

    public DataBean data;

    public static class DataBean {

        public String id;

        public int left;
        public int top;
        public int right;
        public int bottom;
    }

}

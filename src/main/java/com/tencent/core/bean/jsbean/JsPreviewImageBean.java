/*
 * Pairs a callback with the current item string and a list of URL strings.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;

public class JsPreviewImageBean {

    public DataBean data;

    public String callback;

    public static class DataBean {
        public String current;
        public ArrayList<String> urls;
    }
}

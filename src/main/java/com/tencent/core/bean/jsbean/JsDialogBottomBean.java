/*
 * Pairs a callback with a list of item labels and one item color string.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;

public class JsDialogBottomBean {

    public DataBean data;
    public String callback;
    public static class DataBean {
        public ArrayList<String> itemList;
        public String itemColor;

    }
}

/*
 * Image-picking request: a callback, count as a string, and lists of source types and size types
 * such as album and camera.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;

public class JsChooseImageBean {
    /**
     * data : {"count":9,"sourceType":["album","camera"],"sizeType":["orignal"]}
     * callback : "cb"
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public String count;
        public ArrayList<String> sourceType;
        public ArrayList<String> sizeType;
    }
}

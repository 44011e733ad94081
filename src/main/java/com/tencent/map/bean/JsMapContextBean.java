package com.tencent.map.bean;

/**
 * Argument of createMapContext: the map's frame on the page.
 */
public class JsMapContextBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String mapId;
        /**
         * The frame edges arrive as strings and must be parsed before use.
         */
        public String left;
        public String right;
        public String top;
        public String bottom;
    }
}

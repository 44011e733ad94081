/*
 * Holds the page's request to act on the map named by mapId; operationType chooses the action and
 * the other data fields serve it. Coordinates and settings are strings, while offset and padding
 * are numeric lists and points lists several positions.
 */
package com.tencent.map.bean;

import java.util.List;

/**
 * Argument of operateMapContext.
 */
public class JsOperateMapBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String mapId;
        public String operationType;
        public String markerId;
        public String rotate;
        public String autoRotate;
        public String duration;
        public String latitude;
        public String longitude;
        public DestinationBean destination;
        public List<Float> offset;
        public List<Integer> padding;
        public List<PointsBean> points;

        public static class DestinationBean {
            public String latitude;
            public String longitude;
        }

        public static class PointsBean {
            public String latitude;
            public String longitude;
        }
    }
}

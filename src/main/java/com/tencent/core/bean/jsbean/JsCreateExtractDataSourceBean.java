/*
 * Result of extracting a media data source: an error code, description and message, an event type,
 * a container ID and a list of tracks.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsCreateExtractDataSourceBean {
    /**
     * err_code : 0
     * err_desc : " "
     * err_msg : “ok”
     * eventType : 1
     * tracks : [{"id":"1","kind":"video","duration":65,"mediaContainer":{}}]
     * containerId : "0"
     */

    public int errCode;
    public String errDesc;
    public String errMsg;
    public int eventType;
    public String containerId;
    public List<TracksBean> tracks;

    /**
     * Each track has an id, a kind such as video, and an int duration; MediaContainerBean declares
     * no fields, so it keeps none of the container's contents.
     */
    public static class TracksBean {
        /**
         * id : 1
         * kind : video
         * duration : 65
         * mediaContainer : {}
         */

        public String id;
        public String kind;
        public int duration;
        public MediaContainerBean mediaContainer;

        public static class MediaContainerBean {
        }
    }
}

/*
 * Carries one event's app id, code, type and data as public strings, filled from a Builder whose
 * fields all start as empty strings.
 */
package com.tencent.could.component.common.eventreport.api;

public class EventInfo {
    public String appId;
    public String eventCode;
    public String eventType;
    public String eventData;

    /**
     * Reads each value through the Builder's static getters. A Builder whose fields were never
     * assigned therefore gives four empty strings, not null.
     */
    public EventInfo(Builder builder) {
        this.appId = Builder.getAppId(builder);
        this.eventType = Builder.getEventType(builder);
        this.eventCode = Builder.getEventCode(builder);
        Builder.getExtra(builder);
        this.eventData = Builder.getEventData(builder);
    }


    /**
     * It has no setters, so values are assigned to its public fields directly before the Builder
     * is passed to the EventInfo constructor.
     */
    public static class Builder {
        public String appId = "";
        public String eventCode = "";
        public String eventType = "";
        public String extra = "";
        public String eventData = "";

        public static String getAppId(Builder builder) {return builder.appId;}
        public static String getEventType(Builder builder) {return builder.eventType;}
        public static String getEventCode (Builder builder) {return builder.eventCode;}
        public static String getExtra(Builder builder) {return builder.extra;}
        public static String getEventData(Builder builder) {return builder.eventData;}
    }
}

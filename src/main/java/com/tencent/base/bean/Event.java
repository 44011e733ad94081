package com.tencent.base.bean;

import android.content.Intent;

/**
 * @Descrption 事件消息javabean
 */

public class Event {

    /**
     * String tags used to tell which screen or action an event belongs to.
     */
    public static final class Type {
        public final static String TYPE1 = "faceverifyfragment";
        public final static String TYPE2 = "fingerprintfragment";
        public final static String TYPE3 = "shareweixi";
    }

    /**
     * Carries a success flag plus error text and the callback name to answer.
     */
    public static class BooleanEvent {
        public String type;
        public boolean isSuccess;
        public String err;
        public String code;
        public String callback;
    }

    /**
     * Carries a JSON payload with a numeric code and the callback name to answer.
     */
    public static class MapEvent {
        public String json;
        public int code;
        public String err;
        public String callback;
    }

    public static class OnNewIntent {
        public Intent intent;
    }

    /**
     * A tapped push notification: the JSON extra that the app is handed (posted sticky, for the page open
     * now or the first one to open).
     */
    public static class OnNotificationClicked {
        public String json;
    }
}

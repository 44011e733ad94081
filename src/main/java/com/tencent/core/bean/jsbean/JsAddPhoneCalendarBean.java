package com.tencent.core.bean.jsbean;

public class JsAddPhoneCalendarBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String title;
        /**
         * Times and alarmOffset are kept as text.
         */
        public String startTime;
        public String endTime;
        /**
         * Primitive booleans: allDay and alarm read false when not set.
         */
        public boolean allDay;
        public String location;
        public String description;
        public String alarmOffset;
        public boolean alarm;
        /**
         * addPhoneRepeatCalendar's: day, week, month or year, and the end of the repeats.
         */
        public String repeatInterval;
        public String repeatEndTime;
    }
}

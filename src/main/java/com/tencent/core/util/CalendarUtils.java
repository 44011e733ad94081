/*
 * Writes one event, and optionally one reminder, into the system calendar provider. It takes the
 * first calendar id the provider returns and builds the event values. A one-off event gets DTEND,
 * while a repeating event gets an RRULE plus DURATION. The reminder row is inserted only after the
 * event insert returns a uri, because it needs the new event id.
 */
package com.tencent.core.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {

    /**
     * Adds the event to the first calendar on the device; times in milliseconds, alarmOffset in
     * seconds before the start. An end of 0 means the event ends when it starts. False when there
     * is no calendar or the insert fails. With repeatInterval (day, week, month, year) the event
     * repeats until repeatEndTime (milliseconds, 0 for no end), and has a duration in place of its end.
     */
    public static boolean addCalendarEvent(Context context, String title, String description, long startTime, long endTime,
                                           String location, long alarmOffset, boolean allDay, boolean alarm,
                                           String repeatInterval, long repeatEndTime) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId;
        // Only the _ID column is read and only the first row is used. try-with-resources closes
        // the cursor before any insert.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            calendarId = cursor.getLong(0);
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.DTSTART, startTime);
        if (TextUtils.isEmpty(repeatInterval)) {
            // Without repeatInterval, an end of 0 or less falls back to the start time, making a
            // zero-length event.
            event.put(CalendarContract.Events.DTEND, endTime > 0 ? endTime : startTime);
        } else {
            // "day" maps to DAILY. Any other word is upper-cased and given "LY": "week" gives
            // WEEKLY, "month" MONTHLY, "year" YEARLY.
            String rule = "FREQ=" + (repeatInterval.equals("day") ? "DAILY" : repeatInterval.toUpperCase(Locale.US) + "LY");
            if (repeatEndTime > 0) {
                // UNTIL must be in UTC basic format. A repeatEndTime of 86400000 gives
                // 19700102T000000Z.
                SimpleDateFormat until = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
                until.setTimeZone(TimeZone.getTimeZone("UTC"));
                rule += ";UNTIL=" + until.format(new Date(repeatEndTime));
            }
            event.put(CalendarContract.Events.RRULE, rule);
            // Whole seconds between start and end, floored at zero. Start 0 and end 3600500 give
            // "P3600S", and an end before the start gives "P0S".
            event.put(CalendarContract.Events.DURATION, "P" + Math.max(0, endTime - startTime) / 1000 + "S");
        }
        event.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        event.put(CalendarContract.Events.HAS_ALARM, alarm ? 1 : 0);
        // The event is stored in the device's current default time zone.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (uri == null) {
            return false;
        }
        if (alarm) {
            ContentValues reminder = new ContentValues();
            // The provider returns the new event's uri, and its last path segment is the event row
            // id.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
            // alarmOffset is in seconds but the reminder is in whole minutes, so 90 becomes 1 and
            // 59 becomes 0.
            reminder.put(CalendarContract.Reminders.MINUTES, alarmOffset / 60);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        }
        return true;
    }
}

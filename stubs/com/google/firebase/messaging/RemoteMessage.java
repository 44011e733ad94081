// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), written from its callers in this repo.
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Map;

/** A message: its data key-values and, for a notification message, its notification. */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() { return data; }

    public Notification getNotification() { return notification; }

    /**
     * These getters give a fixed null or 0 whatever was sent, unlike FCM, which reads each field
     * from the received message.
     */
    public String getFrom() { return null; }

    public String getTo() { return null; }

    public String getMessageId() { return null; }

    public String getMessageType() { return null; }

    public String getCollapseKey() { return null; }

    public int getPriority() { return 0; }

    public int getOriginalPriority() { return 0; }

    public long getSentTime() { return 0; }

    public int getTtl() { return 0; }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }

        public String getBody() { return body; }

        /**
         * Beyond title and body, each Notification getter gives a fixed null or false here, where
         * FCM fills it from the notification payload.
         */
        public String getBodyLocalizationKey() { return null; }

        public String getTitleLocalizationKey() { return null; }

        public String getChannelId() { return null; }

        public String getClickAction() { return null; }

        public String getColor() { return null; }

        public String getIcon() { return null; }

        public String getSound() { return null; }

        public String getTag() { return null; }

        public String getTicker() { return null; }

        public boolean getDefaultLightSettings() { return false; }

        public boolean getDefaultSound() { return false; }

        public boolean getDefaultVibrateSettings() { return false; }

        public boolean getSticky() { return false; }

        public boolean getLocalOnly() { return false; }

        public Long getEventTime() { return null; }

        public Uri getImageUrl() { return null; }

        public Uri getLink() { return null; }

        public Integer getNotificationCount() { return null; }

        public Integer getNotificationPriority() { return null; }

        public Integer getVisibility() { return null; }
    }
}

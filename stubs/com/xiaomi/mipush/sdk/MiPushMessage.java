// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), written from its callers in this repo.
package com.xiaomi.mipush.sdk;

import java.util.Map;

/** A notification or pass-through message with its extra key-values. */
public class MiPushMessage {
    private String title;
    private String description;
    private String content;
    private Map<String, String> extra;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "title=" + title + ", description=" + description + ", content=" + content + ", extra=" + extra;
    }
}

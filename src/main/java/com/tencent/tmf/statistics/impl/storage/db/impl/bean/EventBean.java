package com.tencent.tmf.statistics.impl.storage.db.impl.bean;

/**
 * One stored event: its row id, event type and content (Base64 of the AES of its JSON).
 */
public class EventBean {

    /**
     * All fields are final. content is still Base64 text, so it must be decoded and decrypted
     * before use.
     */
    private final long id;
    private final int et;
    private final String content;

    public EventBean(long id, int et, String content) {
        this.id = id;
        this.et = et;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public int getEt() {
        return et;
    }

    public String getContent() {
        return content;
    }
}

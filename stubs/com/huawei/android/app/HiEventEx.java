/*
 * Stand-in for com.huawei.android.app.HiEventEx, an event of the phone platform's event-report service (HiView).
 */
package com.huawei.android.app;

/**
 * An event to report: its id and, optionally, its content.
 */
public class HiEventEx {
    private final int eventId;

    private String content;

    /**
     * Creates an event without content.
     *
     * @param eventId the event id
     */
    public HiEventEx(int eventId) {
        this.eventId = eventId;
    }

    /**
     * Returns the event id.
     *
     * @return the id
     */
    public int getEventId() {
        return eventId;
    }

    /**
     * Returns the content.
     *
     * @return the content, or null
     */
    public String getContent() {
        return content;
    }

    /**
     * Sets the content.
     *
     * @param content the content
     * @return this event
     */
    HiEventEx setContent(String content) {
        this.content = content;
        return this;
    }
}

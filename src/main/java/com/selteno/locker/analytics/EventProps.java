/*
 * Each constant carries the lowercase string sent as its parameter name, which getName returns.
 */
package com.selteno.locker.analytics;

/**
 * Parameter names of the tagged analytics events.
 */
public enum EventProps {
    THEME_ID("theme_id"),
    PREVIEW("preview"),
    POSITION("position"),
    SOURCE("source"),
    ACTION("action"),
    LABEL("label");

    private final String name;

    EventProps(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

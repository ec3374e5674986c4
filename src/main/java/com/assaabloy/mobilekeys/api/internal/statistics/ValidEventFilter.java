package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Set;

/** The event kinds the analytics server accepts, read by Gson. */
public class ValidEventFilter {
    private Set<String> events;

    public ValidEventFilter(Set<String> events) {
        this.events = events;
    }

    public Set<String> getEvents() {
        return events;
    }
}

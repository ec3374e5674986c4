package com.assaabloy.mobilekeys.api;

/** The analytics options the host app passes in. */
public class EventParameters {
    private final Integer customEventValue;

    public EventParameters(Integer customEventValue) {
        this.customEventValue = customEventValue;
    }

    /** The app's own value sent with every event, or null for none. */
    public Integer customEventValue() {
        return customEventValue;
    }
}

/*
 * Event holding a single enabled flag.
 */
package com.belmelix.common.event;

public class EnabledEvent {
    public boolean enabled;

    public EnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }
}

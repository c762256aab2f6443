/*
 * Thin wrappers over the default EventBus for posting events and for registering and unregistering
 * subscribers.
 */
package com.belmelix.common.utils;

import org.greenrobot.eventbus.EventBus;

public final class BusUtil {

    public static <T> void post(T message) {
        EventBus.getDefault().post(message);
    }

    /**
     * Objects that are already registered are skipped, since EventBus throws on a second
     * registration. Any other failure is logged rather than thrown.
     */
    public static <T> void register(T self) {
        try {
            EventBus bus = EventBus.getDefault();
            if (!bus.isRegistered(self)) {
                bus.register(self);
            }
        } catch (Exception e) {
            Logger.error(e.toString() + "-----BusUtil");
        }
    }

    public static <T> void unregister(T self) {
        EventBus.getDefault().unregister(self);
    }
}

/*
 * Event holding one text message, which may be null.
 */
package com.belmelix.common.event;

public class MessageEvent {
    public String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}

/*
 * Event with no fields; its arrival alone tells handlers to show the red packet.
 */
package com.belmelix.colourmedia.data.event;

/** 显示红包 */
public class EventShowHongbao {
    public EventShowHongbao(){
    }
}

package com.belmelix.common.event;

/**
 * 事件标记，不携带额外数据。
 */
public class EventMarker {
}

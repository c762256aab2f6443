package com.belmelix.common.event;

/**
 * 位置移动了50米以上。
 */
public class LocationMovedEvent extends EventMarker {
}

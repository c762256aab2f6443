package com.belmelix.common.event;

/**
 * 未登录，关闭需要登录的网页。
 */
public class NotLoggedInEvent extends EventMarker {
}

package com.belmelix.common.event;

/**
 * 登录成功，刷新数据。
 */
public class DataSynEvent extends EventMarker {
}

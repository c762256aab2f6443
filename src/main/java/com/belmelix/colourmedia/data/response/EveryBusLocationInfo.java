package com.belmelix.colourmedia.data.response;

/**
 * getgps_redis.php 的返回，与 EachBusRouteBusLocation 相同
 */
public class EveryBusLocationInfo extends EachBusRouteBusLocation {
}

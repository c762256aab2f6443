/*
 * Singleton that maps city names to codes and builds the cache key for each city's line list. Both
 * lookups drop "市" so that "北京" and "北京市" give the same result.
 */
package com.belmelix.common.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 城市名到城市编码，以及城市线路列表的缓存键
 */
public class CityManager {

    private static final CityManager INSTANCE = new CityManager();

    /**
     * 城市编码即高德定位给出的电话区号。编码放在 User-Device 请求头里，请求头只能是 ASCII，所以不放城市名
     */
    private final Map<String, String> cityCodes = new HashMap<>();

    private CityManager() {
        cityCodes.put("北京", "010");
        cityCodes.put("上海", "021");
        cityCodes.put("天津", "022");
        cityCodes.put("重庆", "023");
        cityCodes.put("广州", "020");
        cityCodes.put("深圳", "0755");
    }

    public static CityManager getInstance() {
        return INSTANCE;
    }

    /**
     * 未知城市或城市为空时返回 ""
     */
    public String getCityCode(String city) {
        if (TextUtils.isEmpty(city)) {
            return "";
        }
        // Every "市" is removed before the lookup: "北京市" becomes "北京", which gives "010". Cities
        // not in the table give "".
        String code = cityCodes.get(city.replace("市", ""));
        return code == null ? "" : code;
    }

    /**
     * 城市线路列表（CityBusLineResponse 的 JSON）在 SpUtils 中的键，md5 存在键加 "md5" 之下
     */
    public String getLineCacheKey(String city) {
        // A null city gives the bare prefix "CITY_BUS_LINE_".
        return "CITY_BUS_LINE_" + (city == null ? "" : city.replace("市", ""));
    }

    /**
     * 读取城市线路列表时用的键，与 getLineCacheKey 相同
     */
    public String getValue(String city) {
        // Kept as a separate name for reading, but it must return the same key as getLineCacheKey
        // or cached lists would not be found.
        return getLineCacheKey(city);
    }
}

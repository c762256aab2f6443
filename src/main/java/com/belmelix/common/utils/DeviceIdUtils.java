package com.belmelix.common.utils;

import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtils {

    public static String getUuid() {
        String uuid = SpUtils.getString("UUID_ANDROID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = "android" + UUID.randomUUID().toString().replace("-", "");

            SpUtils.put("UUID_ANDROID", uuid);
        }

        return uuid;
    }
}

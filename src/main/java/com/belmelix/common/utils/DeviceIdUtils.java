/*
 * Returns an identifier stored with SpUtils. When none is stored, it creates "android" followed by
 * the 32 hex digits of a random UUID and saves it.
 */
package com.belmelix.common.utils;

import android.text.TextUtils;

import com.belmelix.common.base.PrefKeys;

import java.util.UUID;

public class DeviceIdUtils {

    public static String getUuid() {
        String uuid = SpUtils.getString(PrefKeys.UUID_ANDROID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = "android" + UUID.randomUUID().toString().replace("-", "");

            SpUtils.put(PrefKeys.UUID_ANDROID, uuid);
        }

        return uuid;
    }
}

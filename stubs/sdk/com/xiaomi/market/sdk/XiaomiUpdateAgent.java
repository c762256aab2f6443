// Stand-in for the Xiaomi market update SDK's com.xiaomi.market.sdk.XiaomiUpdateAgent (SDK not served
// by any registry). arrange() opens the app's store page (market://details?id=<package>) by intent,
// with the application context the app keeps in AppContext.
package com.xiaomi.market.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belmelix.common.utils.AppContext;

public class XiaomiUpdateAgent {

    public static void arrange() {
        Context context = AppContext.context;
        if (context == null) {
            context = AppContext.currentActivity;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app on the device: nothing to open.
        }
    }
}

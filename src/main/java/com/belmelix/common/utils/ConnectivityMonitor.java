/*
 * BroadcastReceiver that tracks network connectivity. The static sConnected and sNetworkType hold
 * the state as of class load or the last broadcast. On CONNECTIVITY_ACTION it posts a
 * NetworkSnapshot comparing the live state with those stored values, then refreshes them.
 * getNetworkTypeName classifies the active network separately, without the stored state. Every
 * lookup goes through AppContext.context, which must be set before this class is first touched.
 */
package com.belmelix.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectivityMonitor extends BroadcastReceiver {

    /**
     * Filled at class load by querying ConnectivityManager directly.
     */
    private static boolean sConnected = isCurrentlyConnected();
    private static int sNetworkType = currentNetworkType();

    /**
     * Returns a NetworkType label. With no active network the result is "no_network"; Wi-Fi maps
     * to "WiFi"; mobile is split by subtype; every other network type maps to
     * "unknown_network_type".
     */
    public static String getNetworkTypeName() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        String type;
        if (info == null) {
            type = NetworkType.NO_NETWORK.name;
        } else {
            int nType = info.getType();
            int nSubType = info.getSubtype();
            String strSubTypeName = info.getSubtypeName();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                type = NetworkType.WIFI.name;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = NetworkType.G2.name;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = NetworkType.G4.name;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        type = NetworkType.G3.name;
                        break;
                    // Subtype codes not listed fall back to the subtype name. TD-SCDMA, WCDMA and
                    // CDMA2000, in any case, count as 3G; anything else is plain "mobile".
                    default:
                        if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                || strSubTypeName.equalsIgnoreCase("WCDMA")
                                || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            type = NetworkType.G3.name;
                        } else {
                            type = NetworkType.MOBILE.name;
                        }
                        break;
                }
            } else {
                type = NetworkType.UNKNOWN.name;
            }
        }
        return type;
    }

    /**
     * name holds the label string that getNetworkTypeName returns.
     */
    public static enum NetworkType {
        WIFI("WiFi"),
        G2("2G"),
        G3("3G"),
        G4("4G"),
        MOBILE("mobile"),
        UNKNOWN("unknown_network_type"),
        NO_NETWORK("no_network");

        private NetworkType(final String name) {
            this.name = name;
        }

        public final String name;
    }

    /**
     * Logs the stored values, not a fresh query.
     */
    public static void logState() {
        Logger.info("ConnectivityMoniter.init, sConnected = " + sConnected
                + ", sNetworkType = " + sNetworkType);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isNetworkConnected(NetworkInfo info) {
        // A null NetworkInfo means no active network, reported as disconnected.
        return info != null ? info.isConnected() : false;
    }

    public static boolean isCurrentlyConnected() {
        return isNetworkConnected(getConnectivityManager().getActiveNetworkInfo());
    }

    public static int currentNetworkType() {
        final NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        // -1 stands for no active network; other values are ConnectivityManager.TYPE_* codes.
        return info != null ? info.getType() : -1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // post the snapshot before the stored values are updated so
            // it can compare the current state against the previous one
            BusUtil.post(new NetworkSnapshot());
            sConnected = isCurrentlyConnected();
            sNetworkType = currentNetworkType();
        }
    }

    /**
     * Field initializers run at construction, in declaration order, so connectionChanged uses the
     * connectedNow just read. Example: stored false and now connected gives connectionChanged
     * true. Moving from Wi-Fi to mobile, or losing the network (type -1), gives typeChanged true.
     */
    public static final class NetworkSnapshot {

        public final ConnectivityManager manager = getConnectivityManager();
        public final boolean connectedNow = isCurrentlyConnected();
        public final boolean connectionChanged = connectedNow != sConnected;
        public final boolean typeChanged = currentNetworkType() != sNetworkType;
    }
}

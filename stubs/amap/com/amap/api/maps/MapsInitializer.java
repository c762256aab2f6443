// Stand-in for the AMap SDK: the map engine's start-up. The stand-in's map needs none, so this
// does nothing; it keeps the SDK's checked RemoteException, which the app catches.
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) throws RemoteException {
    }
}

// Stand-in for the AMap SDK: the checked exception of the search calls, with the success code
// that the listeners receive.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String message) {
        super(message);
    }
}

// Stand-in for the AMap SDK: a circle overlay. The app only declares a field of this type and
// never adds a circle, so the stand-in has no way to make one.
package com.amap.api.maps.model;

public final class Circle {
    private Circle() {
    }
}

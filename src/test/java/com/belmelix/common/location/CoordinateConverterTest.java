package com.belmelix.common.location;

import com.belmelix.common.location.CoordinateConverter.Coordinate;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * BD-09 conversions of a point at 天安门, against the values of the usual BD-09 formulas.
 */
public class CoordinateConverterTest {

    @Test
    public void bd09ToGcj02() {
        Coordinate gcj = CoordinateConverter.bd09ToGcj02(39.915, 116.404);
        assertEquals(39.90865673957631, gcj.getLat(), 1e-9);
        assertEquals(116.39762729119315, gcj.getLng(), 1e-9);
    }

    @Test
    public void gcj02ToBd09() {
        Coordinate bd = CoordinateConverter.gcj02ToBd09(39.915, 116.404);
        assertEquals(39.92133699351021, bd.getLat(), 1e-9);
        assertEquals(116.41036949371029, bd.getLng(), 1e-9);
    }
}

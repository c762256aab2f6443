// Stand-in for the AMap SDK: the element type of PoiResult.getSearchSuggestionCitys(). The
// stand-in never suggests other cities, so it has nothing in it.
package com.amap.api.services.core;

public class SuggestionCity {
    private SuggestionCity() {
    }
}

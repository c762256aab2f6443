// Stand-in for the AMap SDK: a support-library Fragment that shows a map. Its AMap exists from
// the start (so getMap() is never null, even before the fragment has a view); its view is a
// TextureMapView of that map.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private AMap map = new AMap(new AMapOptions());

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance(AMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.map = new AMap(options);
        return fragment;
    }

    public AMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new TextureMapView(inflater.getContext(), null, map);
    }
}

/*
 * Draws one bus line on an AMap map as a polyline along the line's direction coordinates, plus one
 * marker per station, with their own icons for the first and last stations. The constructor reads
 * the station list once. addToMap creates the polyline and markers and keeps them in fields, so
 * that removeFromMap can take them off the map and release the icon bitmaps. zoomToFit moves the
 * camera to the bounding box of the same coordinates. indexOfMarker and getStation let a caller go
 * from a marker back to station data, and styling comes from protected getters that a subclass can
 * override.
 */
package com.belmelix.colourmedia.ui.bus.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路图层类
 */
public class BusLineOverlay {
	private AMap map;
	private BitmapDescriptor startIcon;
	private BitmapDescriptor endIcon;
	private BitmapDescriptor busIcon;
	private Context context;
	private Polyline polyline;
	private List<BusStationItem> stations;
	/**
	 * Holds markers in the order addToMap adds them: intermediate stations first, then the first
	 * station, then the last.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	private BusLineItem busLine;

	/**
	 * 通过AMap和BusLineItem对象构造BusLineOverlay对象。
	 *
	 * @param context 当前activity。
	 * @param map    地图对象实例。
	 * @param busLine 公交线路对象实例。
	 */
	public BusLineOverlay(Context context, AMap map, BusLineItem busLine) {
		this.context = context;
		this.busLine = busLine;
		this.map = map;
		// createMarkerOptions, getStationTitle and getStation all index into this list.
		stations = this.busLine.getBusStations();
	}

	/**
	 * 添加公交路线及公交站点到地图上。
	 */
	public void addToMap() {
		// Any failure here is printed and swallowed, so the overlay can be left partly drawn.
		try {
			ArrayList<LatLng> latLngs = MapUtils.toLatLngList(busLine
					.getDirectionsCoordinates());
			polyline = map.addPolyline(new PolylineOptions().addAll(
							latLngs)
							.color(getLineColor()).width(getLineWidth()));

			if (stations.size() >= 1) {
				// The first and last index are skipped here so those stations can be added
				// afterwards with their start and end icons; for 5 stations this adds indexes 1 to
				// 3, then 0, then 4.
				for (int i = 1; i < stations.size() - 1; i++) {
					markers.add(map.addMarker(createMarkerOptions(i)));
				}
				markers.add(map.addMarker(createMarkerOptions(0)));
				markers.add(map.addMarker(createMarkerOptions(stations.size()-1)));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从地图上移除公交路线及站点。
	 */
	public void removeFromMap() {
		// polyline stays null until addToMap draws it, so calling this before addToMap leaves the
		// line step as a no-op.
		if (polyline != null) {
			polyline.remove();
		}
		try {
			for (Marker marker : markers) {
				marker.remove();
			}
			// Icons are recycled only after every marker has been removed.
			recycleIcons();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回收bitmap资源。
	 */
	private void recycleIcons() {
		if (startIcon != null) {
			startIcon.recycle();
			startIcon=null;
		}
		if (endIcon != null) {
			endIcon.recycle();
			endIcon=null;
		}
		if (busIcon != null) {
			busIcon.recycle();
			busIcon=null;
		}
	}

	/**
	 *  缩放地图以使其适合公交线路。
	 */
	public void zoomToFit() {
		if (map == null) {
			return;
		}
		try {
			final List<LatLonPoint> busPoints = busLine.getDirectionsCoordinates();
			// A null or empty coordinate list leaves the camera where it is.
			if (busPoints != null && busPoints.size() > 0) {
				LatLngBounds bounds = buildBounds(busPoints);
				// The second argument is the padding around the bounds, in pixels.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Grows a bounds box to include every direction coordinate, each converted from LatLonPoint to
	 * LatLng.
	 */
	private LatLngBounds buildBounds(List<LatLonPoint> busPoints) {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (int i = 0; i < busPoints.size(); i++) {
			builder.include(new LatLng(busPoints.get(i).getLatitude(),
					busPoints.get(i).getLongitude()));
		}
		return builder.build();
	}

	private MarkerOptions createMarkerOptions(int index) {
		MarkerOptions markerOptions = new MarkerOptions()
				.position(
						new LatLng(stations.get(index).getLatLonPoint()
								.getLatitude(), stations.get(index)
								.getLatLonPoint().getLongitude()))
				.title(getStationTitle(index))
				.snippet(getStationSnippet(index));
		// Index 0 gets the start icon and the last index gets the end icon. Every other station
		// gets the bus icon, centred on its position by the 0.5/0.5 anchor.
		if (index == 0) {
			markerOptions.icon(getStartIcon());
		} else if (index == stations.size() - 1) {
			markerOptions.icon(getEndIcon());
		} else {
			markerOptions.anchor(0.5f, 0.5f);
			markerOptions.icon(getBusIcon());
		}
		return markerOptions;
	}

	/**
	 * Each call builds a new descriptor from the resource and stores it in the field that
	 * recycleIcons later releases.
	 */
	protected BitmapDescriptor getStartIcon() {
		startIcon= BitmapDescriptorFactory.fromResource(R.mipmap.amap_start);
		return startIcon;
	}

	protected BitmapDescriptor getEndIcon() {
		endIcon= BitmapDescriptorFactory.fromResource(R.mipmap.amap_end);
		return endIcon;
	}

	protected BitmapDescriptor getBusIcon() {
		busIcon = BitmapDescriptorFactory.fromResource(R.mipmap.amap_bus);
		return busIcon;
	}

	protected String getStationTitle(int index) {
		return stations.get(index).getBusStationName();
	}

	protected String getStationSnippet(int index) {
		return "";
	}

	protected int getLineColor() {
		return Color.parseColor("#537edc");
	}

	protected float getLineWidth() {
		return 18f;
	}

	/**
	 * 查找索引。
	 *
	 * @param marker marker实例。
	 */
	public int indexOfMarker(Marker marker) {
		// Returns the position in markers found with equals, or -1 when the marker does not belong
		// to this overlay.
		for (int i = 0; i < markers.size(); i++) {
			if (markers.get(i).equals(marker)) {
				return i;
			}
		}
		return -1;
	}

	public BusStationItem getStation(int index) {
		// An out-of-range index, including -1 from indexOfMarker, gives null instead of throwing.
		if(index>=0&&index<stations.size()){
			return stations.get(index);
		}
		return null;
	}
}

/*
 * Shows one bus line as a map fragment plus a draggable station list, and fetches live bus
 * positions when the user picks a station. handleIntent runs from both onCreate and onNewIntent.
 * It builds a fresh BusRouteMapFragment, passes it the line id, name and end station, installs it,
 * and fills the header and list through setBusLine. setBusLine replaces stationAdapter and chooses
 * the initially selected station. onItemClick then requests positions for a chosen station, and
 * the reply returns through onBusLocationLoaded marked as clicked. The adapter, the fragment and
 * selectedPosition are shared by these methods, and a selectedPosition of -1 means no station is
 * selected.
 */
package com.belmelix.colourmedia.ui.bus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.belmelix.colourmedia.adapter.StationAdapter;
import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.bus.ChickenCache;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.view.DragLayout;
import com.belmelix.colourmedia.data.event.EventRefreshMyStoreList;
import com.belmelix.colourmedia.data.local.LocalFavorite;
import com.belmelix.colourmedia.data.response.EachBusRouteBusLocation;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.location.CoordinateConverter;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.FormatUtils;
import com.belmelix.common.utils.FragmentUtils;
import com.belmelix.common.utils.Logger;
import com.belmelix.common.utils.UiUtils;
import com.facebook.device.yearclass.YearClass;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TwinMapActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		BusHelper.FavoriteToggleCallback {
	/**
	 * Position data from the intent's "bus" extra, possibly null; hasBusData and setBusLine read
	 * it to pick the starting station.
	 */
	EachBusRouteBusLocation busLocation;
	/**
	 * Stays null until setBusLine receives a non-null item; onItemClick indexes its station list.
	 */
	BusLineItem busLine;
	/**
	 * Recreated on every handleIntent; the click handlers and setBusLine read its busLineId,
	 * busLineItem and busLocation.
	 */
	BusRouteMapFragment mapFragment;
	@BindView(R.id.title_bar_left_fl)
	FrameLayout titleBarLeft;
	@BindView(R.id.map_list)
	ImageView mMapList;
	@BindView(R.id.title_bar_center_tv)
	TextView mCenterText;
	@BindView(R.id.drag_layout)
	DragLayout dragLayout;
	@BindView(R.id.start_station)
	TextView mStartStation;
	@BindView(R.id.end_station)
	TextView mEndStation;
	@BindView(R.id.bottom_self_location)
	ImageView mSelfLocation;
	@BindView(R.id.station_list)
	ListView mStationList;
	@BindView(R.id.ticket_price)
	TextView mTicketPrice;
	@BindView(R.id.tv_start_time)
	TextView mTvStartTime;
	@BindView(R.id.tv_end_time)
	TextView mTvEndTime;
	@BindView(R.id.fl_overlayer)
	View fl_overlayer;
	@BindView(R.id.bus_number)
	TextView bus_number;
	@BindView(R.id.iv_bus_wifi)
	ImageView mIvBusWifi;
	@BindView(R.id.bus_number_parent)
	LinearLayout bus_number_parent;
	@BindView(R.id.block)
	View block;
	@BindView(R.id.panel)
	LinearLayout panel;
	@BindView(R.id.start_end_time)
	LinearLayout start_end_time;
	@BindView(R.id.store_icon)
	ImageView store_icon;
	/**
	 * Last value set by updateFavoriteIcon; it decides which action code the favourite click
	 * sends.
	 */
	boolean isFavorite;
	/**
	 * Holds no stations until setBusLine swaps in a real adapter, but handlers already read its
	 * selectedPosition before then.
	 */
	StationAdapter stationAdapter = new StationAdapter(null, "");
	/**
	 * Incremented after each station request and sent with it as a string, so the first request
	 * sends "0".
	 */
	private int requestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twin_map);
		UiUtils.setFullScreen(getWindow());
		ButterKnife.bind(this);
		// Must follow ButterKnife.bind, because handleIntent writes to the bound views.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		busLocation = (EachBusRouteBusLocation) intent.getSerializableExtra("bus");
		String busLineName = intent.getStringExtra("buslinename");
		String buslineid = intent.getStringExtra("buslineid");
		String endstation = intent.getStringExtra("endstation");
		mCenterText.setText(busLineName);
		// A new fragment on every intent, so onNewIntent replaces the previous map instead of
		// updating it.
		mapFragment = new BusRouteMapFragment();
		// Runs after the fragment exists, because updateBusCount writes endStation onto it.
		updateBusCount(busLocation);
		mapFragment.fragmentState = 3;
		// Index 0 of LocationService's coordinates is used as latitude and index 1 as longitude.
		mapFragment.userLocation = new LatLng(LocationService.getInstance().coordinates[0], LocationService
				.getInstance().coordinates[1]);
		dragLayout.setOnSlidingChangeListener(new DragLayout.SlidingChangeListener() {
			@Override
			public void onSlide(float percent, int direction) {
				// The overlay alpha follows the drag percent: it rises with percent when sliding up
				// and falls when sliding down.
				if (direction == DragLayout.DIRECTION_UP) {
					fl_overlayer.setAlpha(percent);
				}
				// For example, percent 0.25 gives alpha 0.25 when sliding up and 0.75 when sliding
				// down.
				if (direction == DragLayout.DIRECTION_DOWN) {
					fl_overlayer.setAlpha(1f - percent);
				}
			}

			@Override
			public void onStateChanged(int state) {
				switch (state) {
					case DragLayout.DIRECTION_UP:
						mMapList.setImageResource(R.drawable.selector_map_list);
						// The block appears only while the bus-count banner is visible.
						if (bus_number_parent.getVisibility() == View.VISIBLE) {
							block.setVisibility(View.VISIBLE);
						} else {
							block.setVisibility(View.GONE);
						}
						// Scrolls the selected station to a quarter of the screen height below the
						// top of the list.
						if (stationAdapter.selectedPosition != -1) {
							mStationList.setSelectionFromTop(stationAdapter.selectedPosition, UiUtils.screenHeight /
									4);
						}
						break;
					case DragLayout.DIRECTION_DOWN:
						mMapList.setImageResource(R.drawable.selector_list);
						block.setVisibility(View.GONE);
						break;
				}
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("buslineid", buslineid);
		bundle.putString("buslinename", busLineName);
		bundle.putString("endstation", endstation);
		bundle.putBoolean("isTwin", true);
		mapFragment.setArguments(bundle);
		FragmentUtils.replaceFragment(getSupportFragmentManager(), mapFragment, R.id.twin_container, BusRouteMapFragment.class);
		// Here the id comes from the intent; setBusLine refreshes the icon again from the
		// fragment's busLineId.
		updateFavoriteIcon(buslineid);
		// A missing gdLine extra leaves busLine and the list unchanged, because setBusLine does
		// nothing for null.
		setBusLine((BusLineItem) intent.getParcelableExtra("gdLine"), busLineName);
	}

	@OnClick({R.id.title_bar_left_fl, R.id.map_list_parent, R.id.bottom_self_location, R.id
			.store_icon_parent, R.id.reverse_parent, R.id.refresh_info})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_bar_left_fl:
				finish();
				break;
			case R.id.map_list_parent:
				// Toggles between expanded and collapsed. A click in any other state is ignored.
				if (dragLayout.getSlideState() == DragLayout.STATE_EXPANDED) {
					dragLayout.collapse();
				} else if (dragLayout.getSlideState() == DragLayout.STATE_COLLAPSED) {
					dragLayout.expand();
				}

				break;
			case R.id.bottom_self_location:
				if (mapFragment != null) {
					mapFragment.locateSelf();
				}
				break;
			case R.id.store_icon_parent:
        // The timestamp is taken before the checks and passed to toggleFavorite together with the
        // line id.
        long now = ChickenCache.currentTimeMillis();
        if (mapFragment != null) {
					// busLineId stays empty until the fragment has loaded the line. return leaves
					// onClick at once, skipping the toggle.
					if (TextUtils.isEmpty(mapFragment.busLineId)) {
						UiUtils.showLongToast("正在努力加载中，请稍后再收藏");
						return;
					}
          // A line already marked as favourite sends "2" and any other sends "1"; the result comes
          // back in onFavoriteChanged.
          if (isFavorite) {
            BusHelper.toggleFavorite(mapFragment.busLineId, "2", now, this, new LocalFavorite(mapFragment.busLineItem));
          } else {
            BusHelper.toggleFavorite(mapFragment.busLineId, "1", now, this, new LocalFavorite(mapFragment
                    .busLineItem));
          }
        }
        break;
			case R.id.reverse_parent:
				if (mapFragment != null) {
					mapFragment.reverseLine();
				}
				break;
			case R.id.refresh_info:
				// Re-issues the live-position request for the currently selected station, if a line
				// is shown and one of its stations is selected.
				if (busLine != null && stationAdapter.selectedPosition != -1) {
					// Passes null for the view arguments, since onItemClick uses only the index.
					onItemClick(null, null, stationAdapter.selectedPosition, 0);
				}
				break;
		}
	}

	private void updateBusCount(EachBusRouteBusLocation busLocation) {
		if (busLocation != null) {
			// The user's station name reaches the fragment even when the reply lists no buses.
			mapFragment.endStation = busLocation.mystationname;
			// The banner appears only with at least one bus. block is shown only while the drag
			// layout is expanded.
			if (busLocation.buslist != null && busLocation.buslist.size() > 0) {
				bus_number_parent.setVisibility(View.VISIBLE);
				BusHelper.toggleLoadingAnimation(true, mIvBusWifi);
				// With 3 buses, for example, the count 3 is placed inside the banner text.
				bus_number.setText("获得" + busLocation.buslist.size() + "辆公交的实时位置");
				if (dragLayout.getSlideState() == DragLayout.STATE_EXPANDED) {
					block.setVisibility(View.VISIBLE);
				}
			} else {
				bus_number_parent.setVisibility(View.GONE);
			}
		} else {
			bus_number_parent.setVisibility(View.GONE);
		}
	}

	private void updateStatusText(EachBusRouteBusLocation location) {
		// With a null location the list stays empty, so the count is 0.
		ArrayList unPassBus = new ArrayList<>();
		if (location != null) {
			unPassBus = BusMapUtils.filterValidBuses(location.buslist);
		}
		Logger.error(unPassBus.size() + "", "unPassBus");
		// When no buses pass the filter, the hint depends on whether the current hour falls
		// between the line's first and last bus hours.
		if (unPassBus.size() == 0) {
			if (busLine != null) {
				Date start_time = busLine.getFirstBusTime();
				Date end_time = busLine.getLastBusTime();
				int start_time_hour = ChickenCache.getHourOfDay(start_time);
				int end_time_hour = ChickenCache.getHourOfDay(end_time);
				// If either hour comes back as -100, the waiting hint is used and the range check
				// is skipped.
				if (start_time_hour == -100 || end_time_hour == -100) {
					stationAdapter.loadingHint = "等待发车";
					return;
				}
				// An end hour of 0 becomes 24. For example, first 6 and last 0 give the range
				// 6..24, so hour 23 counts as in service.
				if (end_time_hour == 0) {
					end_time_hour = 24;
				}
				int hourOfDay = ChickenCache.getHourOfDay(new Date());
				// Only whole hours are compared, so a last bus at 22:30 still treats hour 22 as in
				// service but not hour 23.
				if (hourOfDay < start_time_hour || hourOfDay > end_time_hour) {
					stationAdapter.loadingHint = "不在运营时间";
				} else {
					stationAdapter.loadingHint = "等待发车";
				}
			} else {
				stationAdapter.loadingHint = "等待发车";
			}

		} else {
			stationAdapter.loadingHint = "实时信息获取中...";
		}
	}

	private void applyBusLocation(EachBusRouteBusLocation location, boolean isClicked) {
		// Clicked replies only update the hint and the next-bus data for the station already
		// selected. Other replies replace currentBusLocation and select a station only when none
		// is selected yet.
		if (isClicked) {
			updateStatusText(location);
			stationAdapter.nextBusLocation = location;
			stationAdapter.notifyDataSetChanged();
		} else {
			// Read before currentBusLocation is overwritten, so the delayed scroll runs only for
			// the first non-clicked reply this adapter receives.
			final boolean firstLoad = stationAdapter.currentBusLocation == null;
			stationAdapter.currentBusLocation = location;
			stationAdapter.nearestStationName = location.mystationname;
			if (stationAdapter.selectedPosition == -1) {
				updateStatusText(location);
				stationAdapter.selectedPosition = BusMapUtils.indexOfStation(busLine, stationAdapter
						.nearestStationName);
			}
			stationAdapter.notifyDataSetChanged();
			if (firstLoad && mStationList != null) {
				// Devices rated below YearClass 2015 wait 2000 ms before the scroll; devices rated
				// 2015 or newer wait 1000 ms.
				int delayMillis = 2000;
				if (YearClass.get(getApplicationContext()) >= YearClass.CLASS_2015) {
					delayMillis = 1000;
				}
				// The Runnable reads selectedPosition when it runs, not when it is posted, so a
				// click in the meantime changes the scroll target.
				AppContext.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mStationList.setSelectionFromTop(stationAdapter.selectedPosition, UiUtils.screenHeight /
								4);
					}
				}, delayMillis);
			}
		}
	}

	private boolean hasBusData() {
		// Checks only the intent's busLocation field, not the fragment's.
		return busLocation != null &&
				busLocation.buslist != null &&
				busLocation.buslist.size() > 0;
	}

	public void onBusLocationLoaded(EachBusRouteBusLocation location) {
		if (stationAdapter != null) {
			// Only non-clicked replies change the bus-count banner.
			if (!location.isClicked) {
				updateBusCount(location);
			}
			applyBusLocation(location, location.isClicked);
		}
	}

	/**
	 * 点击了站点
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The adapter is reset before the request, so the list shows the loading hint and no old
		// next-bus data for the new selection.
		stationAdapter.forward = false;
		stationAdapter.loadingHint = "实时信息获取中...";
		stationAdapter.selectedPosition = index;
		stationAdapter.nextBusLocation = null;
		stationAdapter.notifyDataSetChanged();
		BusStationItem busStationItem = busLine.getBusStations().get(index);
		LatLonPoint latLonPoint = busStationItem.getLatLonPoint();
		// The station's GCJ-02 coordinates are converted to WGS-84 and sent as strings along with
		// the line id and sequence number.
		CoordinateConverter.Coordinate coordinate = new CoordinateConverter.Coordinate(latLonPoint.getLatitude(), latLonPoint.getLongitude());
		CoordinateConverter.Coordinate wgs84 = CoordinateConverter.gcj02ToWgs84(coordinate);
		// Every click starts a new request even if an earlier one is still pending.
		addSubscription(ServiceHolder.mainService.getBusRouteLocation(mapFragment.busLineId, "" +
				requestSeq++, "" + wgs84.getLat(), "" + wgs84.getLng())
				.compose(ServiceHolder.<EachBusRouteBusLocation>ioToMainTransformer())
				.subscribe(new DialogSubscriber() {
					@Override
					public void onNext(Object o) {
						handleLocation((EachBusRouteBusLocation) o);
					}

					public void handleLocation(EachBusRouteBusLocation location) {
						// The flag sends this reply down the clicked path in onBusLocationLoaded
						// and applyBusLocation.
						location.isClicked = true;
						onBusLocationLoaded(location);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
					}
				}));
	}

	/**
	 * 设置线路信息和站点信息
	 */
	public void setBusLine(BusLineItem busLineItem, String busLineName) {
		if (busLineItem != null) {
			this.busLine = busLineItem;
			String basicPrice = FormatUtils.trimFloat(busLineItem.getBasicPrice());
			String totalPrice = FormatUtils.trimFloat(busLineItem.getTotalPrice());
			String originatingStation = busLineItem.getOriginatingStation();
			String terminalStation = busLineItem.getTerminalStation();
			String firstBusTime = FormatUtils.formatTime(busLineItem.getFirstBusTime());
			String lastBusTime = FormatUtils.formatTime(busLineItem.getLastBusTime());
			// If either time formats to an empty string, both fall back to the fixed range 06:00
			// to 22:00.
			if (TextUtils.equals(firstBusTime, "") || TextUtils.equals(lastBusTime, "")) {
				firstBusTime = "06:00";
				lastBusTime = "22:00";
			}
			List<BusStationItem> stations = busLineItem.getBusStations();
			mTvStartTime.setText(firstBusTime);
			// A last bus at 00:00 is shown as 24:00, matching the hour handling in
			// updateStatusText.
			mTvEndTime.setText(TextUtils.equals(lastBusTime, "00:00") ? "24:00" : lastBusTime);
			mStartStation.setText(originatingStation);
			mEndStation.setText(terminalStation);
			mapFragment.terminalStation = terminalStation;
			// Equal prices show a single value. For example, basic 2 and total 2 show 2, while
			// basic 1 and total 3 show the range 1-3.
			String priceText = TextUtils.equals(basicPrice, totalPrice) ? "票价 " + basicPrice + " 元" : "票价 " +
					basicPrice + "-" + totalPrice + " 元";
			mTicketPrice.setText(priceText);
			// Refreshes the icon from the fragment's busLineId; an empty id leaves the icon as it
			// was.
			updateFavoriteIcon(mapFragment.busLineId);
			// The fragment's position data is preferred over the intent's.
			updateBusCount(mapFragment.busLocation != null ? mapFragment.busLocation : busLocation);
			// Replacing the adapter drops any selection, hint and location the previous adapter
			// held.
			stationAdapter = new StationAdapter(stations, mapFragment.endStation);
			// With live buses, the user's station named in the data is selected. Otherwise the
			// station nearest LocationService.lastLatLng is selected.
			if (hasBusData()) {
				stationAdapter.currentBusLocation = busLocation;
				stationAdapter.selectedPosition = BusMapUtils.indexOfStation(busLine, busLocation.mystationname);
			} else {
				stationAdapter.selectedPosition = BusMapUtils.findNearestStation(stations, LocationService.lastLatLng).index;
			}
			stationAdapter.wifiAvailable = BusHelper.hasBusLineInCity(busLineName);
			mStationList.setAdapter(stationAdapter);
			if (stationAdapter.selectedPosition != -1) {
				mStationList.setSelectionFromTop(stationAdapter.selectedPosition, UiUtils.screenHeight / 4);
			}
			// The list starts listening for clicks only once real stations are in place.
			mStationList.setOnItemClickListener(this);
		}
	}

	public void updateFavoriteIcon(String buslineid) {
		// An empty or null id leaves both isFavorite and the icon unchanged.
		if (!TextUtils.isEmpty(buslineid)) {
			isFavorite = BusHelper.isBusLineIdFavorite(buslineid);
			if (isFavorite) {
				store_icon.setImageResource(R.mipmap.home_btn_shoucang_s);
			} else {
				store_icon.setImageResource(R.mipmap.home_btn_shoucang_n);
			}
		}
	}

	@Override
	public void onFavoriteChanged(String lineId, boolean isFavorite) {
		// The change is broadcast as an event, and the icon and isFavorite are then re-read from
		// BusHelper, so the next click sends the matching action.
		BusUtil.post(new EventRefreshMyStoreList(lineId, isFavorite));
		updateFavoriteIcon(lineId);
	}

}

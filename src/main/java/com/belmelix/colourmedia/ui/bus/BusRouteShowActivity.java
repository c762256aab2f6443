/*
 * Shows live bus arrivals for the station named in the launching intent. searchBusStation runs the
 * AMap bus-station search for the keyword plus a 公交站 suffix. The first result whose name contains
 * 公交站 is turned by buildQueryParams into an encrypted request to ServiceHolder.mainService.
 * groupBusLines folds the response into pairedBusLines by line name, and updateBusLineList renders
 * those groups in the list. The same search runs on create and on each swipe-to-refresh, and every
 * failure branch hides the progress bar and ends the refresh through showRefreshFailure.
 */
package com.belmelix.colourmedia.ui.bus;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.core.AMapException;
import com.belmelix.colourmedia.adapter.CommonAdapter;
import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.data.local.PairedBusLines;
import com.belmelix.colourmedia.data.response.BusLinesByBusLocation;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AesCrypto;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BusRouteShowActivity extends BaseActivity {
    @BindView(R.id.lv_busroute_show)
    ListView lv_busroute_show;
    @BindView(R.id.fl_scan_back)
    FrameLayout fl_scan_back;
    @BindView(R.id.tv_busline)
    TextView tv_busline;

    @BindView(R.id.ll_progress_bar)
    LinearLayout ll_progress_bar;
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout srl_refresh;

    /**
     * Station name from the "search" extra. It is shown as the title, used as the search keyword,
     * and sent as the start station for every line in the query.
     */
    private String searchKeyword;
    /**
     * Read from the "cityCode" extra but used as a name: buildQueryParams keeps only the text
     * before its first 市.
     */
    private String cityName;
    boolean loaded = false;

    /**
     * Replaced by the server's buslist on every response. groupBusLines reads it while rebuilding
     * pairedBusLines.
     */
    private ArrayList<BusLinesByBusLocation.BuslistBeanByBusLocation> busList = new ArrayList<>();
    /**
     * Backing list for the adapter. Each entry holds the buses of one line name: the first is
     * shown in ll_first_bus_info and an optional second in ll_second_bus_info.
     */
    private ArrayList<PairedBusLines> pairedBusLines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_show);
        UiUtils.setFullScreen(getWindow());
        // bind must follow setContentView, because the views are looked up in the inflated layout.
        // It must also precede the uses of tv_busline, fl_scan_back and srl_refresh below.
        ButterKnife.bind(this);
        searchKeyword = getIntent().getStringExtra("search");
        cityName = getIntent().getStringExtra("cityCode");

        tv_busline.setText(searchKeyword);
        // The suffix is added here and again on refresh, and the result listener only accepts
        // stations whose name contains it.
        searchBusStation(searchKeyword + "(公交站)", cityName);
        ll_progress_bar.setVisibility(View.VISIBLE);

        fl_scan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusRouteShowActivity.this.finish();
            }
        });

        // A pull re-runs the same search. srl_refresh stays in its refreshing state until
        // updateBusLineList or showRefreshFailure turns it off.
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                searchBusStation(searchKeyword + "(公交站)", cityName);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destruction, including after the back frame calls finish().
        BusHelper.checkStoredBusLine();
    }

    /**
     * Builds the AMap query on a new thread and starts an asynchronous search. Results arrive
     * through the listener rather than a return value. keyword and city are passed to
     * BusStationQuery unchanged.
     */
    public void searchBusStation(final String keyword, final String city) {

        new Thread(new Runnable() {
            public void run() {
                BusStationQuery busStationQuery = new BusStationQuery(keyword, city);
                //公交站查询
                BusStationSearch busStationSearch = new BusStationSearch(BusRouteShowActivity.this, busStationQuery);

                //设置监听器
                BusStationSearch.OnBusStationSearchListener listener = new BusStationSearch.OnBusStationSearchListener() {

                    // Four outcomes. A non-success rCode shows "未找到". A null result, a negative
                    // page count, an empty station list, or no matching station shows "无数据".
                    // Otherwise, the first station whose name contains 公交站 triggers one server
                    // request. Each failing branch hides ll_progress_bar and calls
                    // showRefreshFailure, so two toasts appear.
                    @Override
                    public void onBusStationSearched(BusStationResult busStationResult, int rCode) {
                        // 返回码
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            // 搜索成功
                            if (busStationResult != null && busStationResult.getPageCount() >= 0) {
                                // 遍历
                                if (busStationResult.getBusStations() != null && busStationResult.getBusStations().size() > 0) {
                                    // Records whether any station matched. If none did, the same
                                    // "无数据" path runs as for an empty list.
                                    boolean requested = false;
                                    for (BusStationItem busStationItem : busStationResult.getBusStations()) {
                                        // Only the first matching station is queried. The break
                                        // after subscribing makes the loop ignore later matches.
                                        if (busStationItem.getBusStationName().contains("公交站")) {
                                            requested = true;
                                            final String params = buildQueryParams(busStationItem);
                                            ServiceHolder.mainService
                                                    .getBusLinesByLocation(params)
                                                    .compose(ServiceHolder.applySchedulers())
                                                    .subscribe(new DialogSubscriber() {

                                                        @Override
                                                        public void onNext(Object o) {
                                                            bindLocation((BusLinesByBusLocation) o);
                                                        }

                                                        // Grouping must finish before updateBusLineList,
                                                        // which builds its adapter over pairedBusLines. The
                                                        // response object is cast to BusLinesByBusLocation
                                                        // without a check.
                                                        public void bindLocation(BusLinesByBusLocation result) {
                                                            groupBusLines(result);
                                                            updateBusLineList();
                                                            ll_progress_bar.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onCompleted() {
                                                            super.onCompleted();

                                                        }

                                                        // A failed request hides the progress bar and shows
                                                        // both the refresh-failure toast and "请求网络失败".
                                                        @Override
                                                        public void onError(Throwable e) {
                                                            super.onError(e);
                                                            ll_progress_bar.setVisibility(View.GONE);
                                                            showRefreshFailure();
                                                            Toast.makeText(getApplicationContext(), "请求网络失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                            break;
                                        }
                                    }
                                    if (!requested) {
                                        ll_progress_bar.setVisibility(View.GONE);
                                        showRefreshFailure();
                                        Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    ll_progress_bar.setVisibility(View.GONE);
                                    showRefreshFailure();
                                    Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ll_progress_bar.setVisibility(View.GONE);
                                showRefreshFailure();
                                Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ll_progress_bar.setVisibility(View.GONE);
                            showRefreshFailure();
                            Toast.makeText(getApplicationContext(), "未找到", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                // The listener is registered before searchBusStationAsyn starts the search, so the
                // result has a receiver.
                busStationSearch.setOnBusStationSearchListener(listener);
                //异步查询公交站信息
                busStationSearch.searchBusStationAsyn();
            }
        }).start();

    }

    /**
     * Shared by every failure branch. It also runs after the initial load, when no pull is active.
     */
    private void showRefreshFailure() {
        Toast.makeText(this, "数据刷新失败", Toast.LENGTH_SHORT).show();
        srl_refresh.setRefreshing(false);
    }

    /**
     * Builds "act=getallbusinfo&city=<city>&buslines=" followed by one record per line serving the
     * station, in the form full|short|start|lat,lon|end|;. The whole string is then encrypted to
     * hex with PrefKeys.ENCRYPT_PREFIX and ENCRYPT_KEY. For example, line "K5(A--B)" with terminal
     * "B", keyword "X" and city "Y市" at 30.1,120.2 adds "K5(A--B)|K5|X|30.1,120.2|B|;" after
     * "city=Y&buslines=".
     */
    private String buildQueryParams(BusStationItem busStationItem) {
        List<BusLineItem> busLineItems = busStationItem.getBusLineItems();
        double latitude = busStationItem.getLatLonPoint().getLatitude();
        double longitude = busStationItem.getLatLonPoint().getLongitude();

        StringBuilder param = new StringBuilder();
        // The city value is cityName up to its first 市. If 市 is absent, indexOf returns -1 and
        // substring throws.
        param.append("act=getallbusinfo&city=" + cityName.substring(0, cityName.indexOf("市")) + "&buslines=");
        for (BusLineItem item : busLineItems) {
            // Line names are read as name(start--end). The short name is everything before the
            // first '(', and substring throws if there is none.
            String busLineName = item.getBusLineName()
                    .substring(0, item.getBusLineName().indexOf("("));

            // Every line uses the searched keyword as its start station. The fallback below runs
            // only when the keyword is empty.
            String startStation = this.searchKeyword;
            String endStation = item.getTerminalStation();
            param.append(item.getBusLineName());
            param.append("|");
            param.append(busLineName);
            param.append("|");
            // An empty start falls back to the text between '(' and "--" in the line name, and to
            // "未知" if that is empty too. For example, "K5(--B)" gives 未知.
            if (TextUtils.isEmpty(startStation))
                if (TextUtils.isEmpty(startStation = item.getBusLineName().
                        substring(item.getBusLineName().indexOf("(") + 1, item.getBusLineName().indexOf("--"))))
                    startStation = "未知";
            // Same fallback for the terminal: the text from after "--" up to the last character.
            // For example, "K5(A--B)" gives "B".
            if (TextUtils.isEmpty(endStation))
                if (TextUtils.isEmpty(endStation = item.getBusLineName().
                        substring(item.getBusLineName().indexOf("--") + 2, item.getBusLineName().length() - 1)))
                    endStation = "未知";
            param.append(startStation);
            param.append("|");
            param.append(latitude + ",");
            param.append(longitude);
            param.append("|");
            param.append(endStation);
            param.append("|");

            // Each record ends in "|;" because the field separator after the end station is kept
            // before the record separator.
            param.append(";");
        }
        // The caller passes this hex string as the only argument to getBusLinesByLocation.
        return AesCrypto.encryptToHex(param.toString(), PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
    }


    /**
     * Creates a new adapter over pairedBusLines on every response rather than updating an existing
     * one. It then ends a running pull with a success toast. On the first load, isRefreshing is
     * false, so no toast shows.
     */
    private void updateBusLineList() {
        CommonAdapter<PairedBusLines> adapter = new CommonAdapter<PairedBusLines>(pairedBusLines, R.layout.item_lv_bus_route_by_station) {
            @Override
            public void convert(CommonViewHolder holder, final PairedBusLines resultBean) {
                // buses always has at least one entry, because groupBusLines creates each group
                // together with its first bus.
                final ArrayList<BusLinesByBusLocation.BuslistBeanByBusLocation> buses = resultBean.pairedbusline;
                final BusLinesByBusLocation.BuslistBeanByBusLocation firstBus = buses.get(0);
                // busid is parsed as name(start--end). For example, "K5(A--B)" gives name K5,
                // start A, and end B, taken from the part after "--" up to ')'.
                String busLineName = firstBus.busid.substring(0, firstBus.busid.indexOf("("));
                final String preStartStation = firstBus.busid.substring(firstBus.busid.indexOf("(") + 1, firstBus.busid.indexOf("--"));
                String[] ends = firstBus.busid.split("--");
                final String preEndStation = ends[1].substring(0, ends[1].indexOf(")"));
                holder.setText(R.id.tv_bus_line_name, busLineName);
                holder.setText(R.id.pre_start_station, preStartStation);
                holder.setText(R.id.pre_end_station, preEndStation);

                // Both branches set the icon's visibility and animation explicitly: isinstall 1
                // shows and runs it, and any other value stops and hides it.
                if (firstBus.isinstall == 1) {
                    ImageView iv_bus_wifi = (ImageView) holder.findView(R.id.iv_bus_wifi);
                    iv_bus_wifi.setVisibility(View.VISIBLE);
                    AnimationDrawable anim = (AnimationDrawable) iv_bus_wifi.getDrawable();
                    anim.start();
                } else {
                    ImageView iv_bus_wifi = (ImageView) holder.findView(R.id.iv_bus_wifi);
                    AnimationDrawable anim = (AnimationDrawable) iv_bus_wifi.getDrawable();
                    anim.stop();
                    iv_bus_wifi.setVisibility(View.INVISIBLE);
                }
                // The first row opens BusHelper.openTwinMap with the first bus's line id and its
                // parsed end station.
                holder.setOnClickListener(R.id.ll_first_bus_info, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusHelper.openTwinMap(BusRouteShowActivity.this,
                                buses.get(0).buslineid, busLineName, preEndStation);
                    }
                });
                // This handler is installed even when the group has one bus, and that row is then
                // hidden below. It passes buses.get(1)'s line id together with preStartStation,
                // the first bus's start station.
                holder.setOnClickListener(R.id.ll_second_bus_info, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusHelper.openTwinMap(BusRouteShowActivity.this,
                                buses.get(1).buslineid, busLineName, preStartStation);
                    }
                });
                // A stationnum of -1 shows errormsg alone, coloured 0xFFFF9900 if it contains 等候发车
                // and 0xFF333333 otherwise. A value of 0 shows 即将到站. Any other value n shows n
                // followed by " 站后到达", with n coloured 0xFF00ABE3 when above 3 and 0xFFFF9900
                // otherwise. For example, 5 shows "5 站后到达" in 0xFF00ABE3, and -2 falls into the
                // last branch in 0xFFFF9900.
                if (firstBus.stationnum == -1) {
                    holder.setText(R.id.pre_pre_help_text, "");
                    holder.setText(R.id.pre_help_text, firstBus.errormsg);
                    if (firstBus.errormsg.contains("等候发车"))
                        holder.setTextColor(R.id.pre_help_text, 0xFFFF9900);
                    else
                        holder.setTextColor(R.id.pre_help_text, 0xFF333333);
                } else if (firstBus.stationnum == 0) {
                    holder.setText(R.id.pre_pre_help_text, "");
                    holder.setText(R.id.pre_help_text, "即将到站");
                    holder.setTextColor(R.id.pre_help_text, 0xFFFF9900);
                } else {
                    if (firstBus.stationnum > 3)
                        holder.setTextColor(R.id.pre_pre_help_text, 0xFF00ABE3);
                    else
                        holder.setTextColor(R.id.pre_pre_help_text, 0xFFFF9900);
                    holder.setText(R.id.pre_pre_help_text, firstBus.stationnum + "");
                    holder.setText(R.id.pre_help_text, " 站后到达");
                    holder.setTextColor(R.id.pre_help_text, 0xFF333333);
                }

                // Only the first two buses of a group are displayed; a third or later entry stays
                // in the list unseen.
                if (buses.size() > 1) {
                    BusLinesByBusLocation.BuslistBeanByBusLocation secondBus = buses.get(1);
                    String secondLineName = secondBus.busid.substring(0, secondBus.busid.indexOf("("));
                    String endStartStation = secondBus.busid.substring(secondBus.busid.indexOf("(") + 1, secondBus.busid.indexOf("--"));
                    String[] endends = secondBus.busid.split("--");
                    String endEndStation = endends[1].substring(0, endends[1].indexOf(")"));
                    holder.setText(R.id.end_start_station, endStartStation);
                    holder.setText(R.id.end_end_station, endEndStation);
                    holder.setVisibility(R.id.ll_second_bus_info, View.VISIBLE);
                    // Applies the same station-count rules as the first bus, to the end_* views.
                    if (buses.get(1).stationnum == -1) {
                        holder.setText(R.id.end_pre_help_text, "");
                        holder.setText(R.id.end_help_text, buses.get(1).errormsg);
                        if (buses.get(1).errormsg.contains("等候发车"))
                            holder.setTextColor(R.id.end_help_text, 0xFFFF9900);
                        else
                            holder.setTextColor(R.id.end_help_text, 0xFF333333);
                    } else if (buses.get(1).stationnum == 0) {
                        holder.setText(R.id.end_pre_help_text, "");
                        holder.setText(R.id.end_help_text, "即将到站");
                        holder.setTextColor(R.id.end_help_text, 0xFFFF9900);
                    } else {
                        holder.setTextColor(R.id.end_help_text, 0xFF333333);
                        if (buses.get(1).stationnum > 3)
                            holder.setTextColor(R.id.end_pre_help_text, 0xFF00ABE3);
                        else
                            holder.setTextColor(R.id.end_pre_help_text, 0xFFFF9900);
                        holder.setText(R.id.end_pre_help_text, buses.get(1).stationnum + "");
                        holder.setText(R.id.end_help_text, " 站后到达");
                    }
                } else {
                    // The second row is hidden with GONE so a single-bus group shows one row.
                    holder.setVisibility(R.id.ll_second_bus_info, View.GONE);
                }
            }
        };

        lv_busroute_show.setAdapter(adapter);
        // Only a pull-triggered load ends with the success toast.
        if (srl_refresh.isRefreshing()) {
            Toast.makeText(this, "数据刷新成功", Toast.LENGTH_SHORT).show();
            srl_refresh.setRefreshing(false);
        }
    }

    /**
     * Groups buses by the part of busid before the first '(', keeping first-seen order within each
     * group, then sorts the groups. For example, busids K5(A--B), K7(C--D) and K5(B--A) give
     * [K5(A--B), K5(B--A)] and [K7(C--D)].
     */
    private void groupBusLines(BusLinesByBusLocation result) {
        busList = result.buslist;
        // Cleared and rebuilt on every response, so a refresh replaces the groups instead of
        // appending to them.
        pairedBusLines.clear();
        for (int busIndex = 0; busIndex < busList.size(); busIndex++) {
            boolean pair = false;
            for (int pairIndex = 0; pairIndex < pairedBusLines.size(); pairIndex++) {
                // Any exception while comparing, such as from a null busid, is swallowed and that
                // group is treated as not matching this bus.
                try {
                    String[] split = pairedBusLines.get(pairIndex).pairedbusline.get(0).busid.split("\\(");
                    if (busList.get(busIndex).busid.split("\\(")[0].equals(split[0])) {
                        pair = true;
                        pairedBusLines.get(pairIndex).pairedbusline.add(busList.get(busIndex));
                        break;
                    }
                } catch (Exception ignore) {
                }
            }
            // An unmatched bus starts a new group, so no group is ever empty.
            if (pair)
                continue;
            else {
                PairedBusLines newPair = new PairedBusLines();
                newPair.pairedbusline = new ArrayList<>();
                newPair.pairedbusline.add(busList.get(busIndex));
                pairedBusLines.add(newPair);
            }
        }
        // The displayed order of the groups comes from PairedBusLines' natural ordering.
        Collections.sort(pairedBusLines);
    }
}

/*
 * Backs a list of bus route plans from one AMap BusRouteResult, with one row per BusPath. Each row
 * shows a title view, a description and a duration built by BusPathRenderer, and a badge that is
 * visible only on the first row. While binding a row, the adapter also sends an encrypted
 * nearest-bus query for the bus lines of the path's first step that has any, and the reply is not
 * used. Tapping a row opens RoutePlanMapActivity with the chosen path, the whole result, the row
 * position and the start and end names.
 */
package com.belmelix.colourmedia.ui.bus.amap;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.data.response.NearestBusInfo;
import com.belmelix.colourmedia.ui.bus.RoutePlanMapActivity;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AesCrypto;
import com.ixberix.colourmedia.R;

import java.util.List;

/**
 * 路线列表项适配器。
 */
public class BusPathAdapter extends BaseAdapter {
    private Context context;
    private BusRouteResult routeResult;
    /**
     * Taken from routeResult at construction; getCount, getItem and getView all index into this
     * list.
     */
    private List<BusPath> paths;
    /**
     * startName and endName are only passed on to the detail screen through the click intent.
     */
    private String startName;
    private String endName;

    /**
     *
     * @param context activity对象实例。
     * @param busRouteResult 公交路线规划结果。
     */
    public BusPathAdapter(Context context, BusRouteResult busRouteResult, String start, String end) {
        super();
        this.context = context;
        this.routeResult = busRouteResult;
        this.paths = busRouteResult.getPaths();
        startName = start;
        endName = end;
    }

    @Override
    public int getCount() {
        return this.paths.size();
    }

    @Override
    public Object getItem(int position) {
        return this.paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Standard row recycling: a new row is inflated and its child views are cached in a
        // ViewHolder tag, while a reused row gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(this.context, R.layout.item_listview_busroute, null);
            holder.pathTitle = (LinearLayout) convertView.findViewById(R.id.bus_path_title);
            holder.pathDes = (TextView) convertView.findViewById(R.id.bus_path_des);
            holder.minutesView = (TextView) convertView.findViewById(R.id.tv_minutes);
            holder.fastView = (TextView) convertView.findViewById(R.id.tv_fast);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 当前list item数据
        holder.pathTitle.removeAllViews();
        // The old title of a recycled row was cleared just above, so the title added below is the
        // only one in the row.
        final BusPath path = this.paths.get(position);

        List<BusStep> steps = path.getSteps();
        // Only the first step with at least one bus line is queried: each line of that step gets
        // its own request, and the break then ends the loop. Steps whose line list is empty are
        // passed over.
        for (int i = 0; i < steps.size(); i++) {

            final List<RouteBusLineItem> buslines = steps.get(i).getBusLines();
            if (buslines.size() > 0) {
                for (RouteBusLineItem item : buslines) {
                    LocationService.getInstance();
                    // Line names are split as in "5路(A站--B站)". bus is the text before the first
                    // "(", which gives "5路". endstationname is the text after "--" without its
                    // last character, which gives "B站"; a name without "--" sends it empty.
                    String[] ends = item.getBusLineName().split("--");
                    // The query carries the city, the line name, the destination stop, the
                    // departure stop and the current coordinates. It is then encrypted to hex by
                    // AesCrypto with the prefix and key from PrefKeys.
                    String params = AesCrypto.encryptToHex("act=getallbusinfobybusline&city=" + LocationService.city + "&bus=" + item.getBusLineName().split("\\(")[0] + "&endstationname=" + (ends.length > 1 ? ends[1].substring(0, ends[1].length() - 1) : "") +
                            "&mystationname=" + item.getDepartureBusStation().getBusStationName() + "&lat=" + LocationService.getInstance().getLatitudeText() + "&lng=" + LocationService.getInstance().getLongitudeText(), PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);

                    // A fresh request goes out every time getView binds this row, so scrolling a
                    // row back into view sends the queries again.
                    ServiceHolder.mainService.getNearestBusInfo(params).compose(ServiceHolder.applySchedulers()).subscribe(new DialogSubscriber() {
                        @Override
                        public void onNext(Object nearestBusInfo) {
                            applyNearestBus((NearestBusInfo)nearestBusInfo);

                        }
                        public void applyNearestBus(NearestBusInfo nearestBusInfo) {
                            // 暂不处理返回的数据
                        }
                    });
                }
                break;
            }

        }

        // The title view fills the row width and wraps its content height.
        holder.pathTitle.addView(
                BusPathRenderer.createBusPathTitle(this.context, path),
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.pathDes.setText(BusPathRenderer.getBusPathDes(path));
        holder.minutesView.setText(BusPathRenderer.getBusPathDuration(path));

        // Setting a new listener on each bind replaces the one from a recycled row, so the
        // captured path and position always match the row shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 地图路线详情页面
                Intent intent = new Intent(
                        context.getApplicationContext(),
                        RoutePlanMapActivity.class);
                intent.putExtra("bus_path", path);
                // The whole result goes along with the chosen path and its index in the list.
                intent.putExtra("bus_result", routeResult);
                intent.putExtra("position", position);
                intent.putExtra("startName", startName);
                intent.putExtra("endName", endName);
                context.startActivity(intent);

            }
        });

        // Both branches set visibility, so a recycled view cannot keep the badge from an earlier
        // first row. INVISIBLE keeps the badge's space, so every row has the same layout.
        if (position==0){
            holder.fastView.setVisibility(View.VISIBLE);
        }else {
            holder.fastView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so they are looked up only when the row is first inflated.
     */
    private class ViewHolder {
        LinearLayout pathTitle;
        TextView pathDes;
        TextView minutesView;
        TextView fastView;

    }
}

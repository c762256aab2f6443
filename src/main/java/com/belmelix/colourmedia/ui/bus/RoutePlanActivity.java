/*
 * Plans public-transit routes from the device's last known position to a destination passed in
 * through launch, and lists them sorted by duration. onCreate reads the destination from the
 * intent, builds a bus-route query and starts it asynchronously. AMap's RouteSearch then calls
 * onBusRouteSearched, which fills the list or shows the empty view. startPoint and endPoint are
 * the shared state: tapping either position text opens BusRouteSearchActivity to replace one of
 * them, the reverse icon swaps them, and each change reruns searchRoute. A progress dialog is
 * shown while a query is pending, and the callback dismisses it.
 */
package com.belmelix.colourmedia.ui.bus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.belmelix.colourmedia.ui.bus.amap.BusPathAdapter;
import com.belmelix.common.location.LocationService;
import com.ixberix.colourmedia.R;

import java.util.Collections;
import java.util.Comparator;

public class RoutePlanActivity extends AppCompatActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {

    @BindView(R.id.tv_start_position)
    TextView tv_start_position;
    @BindView(R.id.tv_end_position)
    TextView tv_end_position;
    @BindView(R.id.iv_route_reverse)
    ImageView iv_route_reverse;
    @BindView(R.id.ll_none)
    LinearLayout ll_none;
    @BindView(R.id.title_bar_left_fl)
    FrameLayout title_bar_left_fl;

    private RouteSearch routeSearch;
    private BusRouteResult busRouteResult;// 公交模式查询结果
    /**
     * Current origin. It is first copied from LocationService's last fix, and later replaced by a
     * picked place or swapped with endPoint.
     */
    LatLonPoint startPoint;
    LatLonPoint endPoint;
    private ProgressDialog progressDialog;
    private ListView resultList;
    /**
     * Rebuilt from startPoint and endPoint for every query and never changed in place.
     */
    RouteSearch.FromAndTo fromAndTo;

    /**
     * The "latlng" and "name" extras are read back in onCreate, with the point taken out again as
     * a Parcelable LatLonPoint.
     */
    public static void launch(Activity activity, String name, LatLonPoint point) {
        Intent intent = new Intent(activity, RoutePlanActivity.class);
        intent.putExtra("latlng", point);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_route_plan);
        LatLonPoint point = getIntent().getParcelableExtra("latlng");
        String name = getIntent().getStringExtra("name");
        // Binding must run after setContentView and before any @BindView field, such as
        // tv_end_position on the next line, is used.
        ButterKnife.bind(this);
        tv_end_position.setText(name);
        // The result list is not a @BindView field, so it is looked up by hand.
        resultList = (ListView) findViewById(R.id.bus_result_list);

        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        // The origin is copied from the location service's last fix; the start text view keeps
        // whatever text the layout gives it.
        startPoint = new LatLonPoint(LocationService.getInstance().lastLatLng.latitude, LocationService.getInstance().lastLatLng.longitude);
        endPoint = point;

        fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, 0, LocationService.getInstance().city, 1);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，1表示计算
        routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询

        iv_route_reverse.setOnClickListener(this);
        title_bar_left_fl.setOnClickListener(this);
        tv_start_position.setOnClickListener(this);
        tv_end_position.setOnClickListener(this);

        // The spinner appears after the asynchronous query has been started; onBusRouteSearched
        // dismisses it.
        showProgressDialog();
    }

    /**
     * 公交路线查询回调
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
        // Dismissing first removes the spinner on every outcome, success or error.
        dismissProgressDialog();
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Kept in a field; the adapter below is built from it.
                    busRouteResult = result;
                    //对路线按时间排序
                    Collections.sort(busRouteResult.getPaths(), new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByDuration((BusPath) o1, (BusPath) o2);
                        }

                        public int compareByDuration(BusPath o1, BusPath o2) {
                            // Each duration is cast to int before subtracting, and the sign gives
                            // the order: 900 minus 1800 is negative, so the 900 path comes first.
                            return (int) o1.getDuration() - (int) o2.getDuration();
                        }
                    });
                    // The adapter gets the displayed start and end names rather than the points,
                    // so its labels follow the text views.
                    BusPathAdapter adapter = new BusPathAdapter(this, busRouteResult, tv_start_position.getText().toString(), tv_end_position.getText().toString());
                    resultList.setAdapter(adapter);
                    resultList.setVisibility(View.VISIBLE);
                    ll_none.setVisibility(View.INVISIBLE);
                } else if (result != null && result.getPaths() == null) {
                    Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
                    ll_none.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.INVISIBLE);
                } else {
                    ll_none.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.INVISIBLE);
                }
            } else {
                ll_none.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
            }
        } else {
            ll_none.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.INVISIBLE);
            // On a failed query the toast shows the raw AMap error code as its text.
            Toast.makeText(this, errorCode + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 驾车路线查询回调
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

    }

    /**
     * 步行路线查询回调
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    /**
     * 骑行路线查询回调
     */
    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

    }

    private void showProgressDialog() {
        // The dialog is created once and reused; every call sets its style and message again and
        // shows it.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        // Cancelable, so the user can dismiss the spinner; the query keeps running and its
        // callback still updates the list.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在搜索");
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Request code 100 picks a new start and 200 a new end, and onActivityResult tells the two
        // apart by these codes.
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.tv_start_position:
                intent = new Intent(RoutePlanActivity.this, BusRouteSearchActivity.class);
                intent.putExtra("activity", "routePlan");
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_end_position:
                intent = new Intent(RoutePlanActivity.this, BusRouteSearchActivity.class);
                intent.putExtra("activity", "routePlan");
                startActivityForResult(intent, 200);
                break;
            case R.id.iv_route_reverse:
                // Swaps both the labels and the points so the text and the query stay in step,
                // then searches again at once.
                CharSequence text = tv_start_position.getText();
                tv_start_position.setText(tv_end_position.getText());
                tv_end_position.setText(text);
                LatLonPoint latLonPoint = startPoint;
                startPoint = endPoint;
                endPoint = latLonPoint;
                searchRoute();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A picked place comes back with result code 300 and the same "latlng" and "name" extras
        // that launch uses.
        if (requestCode == 100 && resultCode == 300) {
            LatLonPoint latLonPoint = intent.getParcelableExtra("latlng");
            String name = intent.getStringExtra("name");
            startPoint = latLonPoint;
            tv_start_position.setText(name);
        } else if (requestCode == 200 && resultCode == 300) {
            LatLonPoint latLonPoint = intent.getParcelableExtra("latlng");
            String name = intent.getStringExtra("name");
            endPoint = latLonPoint;
            tv_end_position.setText(name);
        }
        // Any result with code 300 reruns the search with the updated points; other result codes,
        // such as a cancelled pick, change nothing.
        if (resultCode == 300) {
            searchRoute();
        }
    }

    private void searchRoute() {
        // Same query as in onCreate, but built from the current startPoint and endPoint so that a
        // replaced or swapped point takes effect.
        fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, 0, LocationService.getInstance().city, 1);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，1表示计算
        routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
        showProgressDialog();
    }
}

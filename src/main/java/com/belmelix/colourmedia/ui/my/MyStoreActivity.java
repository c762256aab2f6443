/*
 * Lists the user's saved bus lines. onCreate hands the empty items list to StoreBuslineAdapter,
 * asks BusHelper.refreshFavorites to load favourites, and registers the adapter with BusUtil until
 * onDestroy. The result comes back through onStoreItemLoaded, which fills the list or shows the
 * empty cover.
 */
package com.belmelix.colourmedia.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.adapter.StoreBuslineAdapter;
import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.common.bus.ChickenCache;
import com.belmelix.colourmedia.data.response.BusLineStoreItem;
import com.belmelix.common.base.TitleBarActivity;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.List;

public class MyStoreActivity extends TitleBarActivity implements BusHelper.StoreRefreshCallback {

    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.cover)
    LinearLayout cover;

    StoreBuslineAdapter adapter;

    /**
     * Passed to the adapter at creation; rows change by appending here and then calling
     * notifyDataSetChanged.
     */
    List<BusLineStoreItem.DataEntity> items = new ArrayList<BusLineStoreItem.DataEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bus_store_activity);
        ButterKnife.bind(this);

        adapter = new StoreBuslineAdapter(items, mListView);
        centerText.setText("我的收藏");
        mListView.setAdapter(adapter);
        // Passes this activity as the StoreRefreshCallback, together with the current time from
        // ChickenCache.
        BusHelper.refreshFavorites(this, ChickenCache.currentTimeMillis());
        BusUtil.register(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusUtil.unregister(adapter);
    }

    @Override
    public void onStoreItemLoaded(BusLineStoreItem myLine) {
        // A non-success status shows the reply's detail text as a long toast. On success, null or
        // empty data shows the cover; otherwise data is appended to what items already holds, so a
        // second load adds to the list rather than replacing it.
        if (TextUtils.equals(myLine.status, "success")) {
            if (myLine.data == null || myLine.data.size() <= 0) {
                cover.setVisibility(View.VISIBLE);
            } else {
                cover.setVisibility(View.GONE);
                items.addAll(myLine.data);
                adapter.notifyDataSetChanged();
            }

        } else {
            UiUtils.showLongToast(myLine.detail);
        }

    }
}

/*
 * Shows the home and work addresses from the local store and lets the user set or delete each one.
 * Tapping a row opens HomeWorkActivity. The chosen place comes back as an EventHomeWork on the
 * main thread, where it is saved through BusHelper. A delete goes through BusHelper and reports
 * back through onHomeWorkRemoved. Each change re-reads both rows from BusHelper rather than
 * patching a single view.
 */
package com.belmelix.colourmedia.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.data.event.EventHomeWork;
import com.belmelix.colourmedia.data.local.HomeWorkInfo;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.ui.bus.HomeWorkActivity;
import com.belmelix.common.base.TitleBarActivity;
import com.ixberix.colourmedia.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 常用地址：家（type 1）和公司（type 0）。点一行用 HomeWorkActivity 选地址（结果以 EventHomeWork 回来），
 * 点"删除"去掉已设的地址。保存和删除都走 BusHelper，登录时同步到服务器。
 */
public class FrequentAddressActivity extends TitleBarActivity implements BusHelper.HomeWorkRemoveCallback {

    TextView tv_home_addr;
    TextView tv_work_addr;
    TextView tv_home_delete;
    TextView tv_work_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequent_address);
        centerText.setText("常用地址");
        tv_home_addr = (TextView) findViewById(R.id.tv_home_addr);
        tv_work_addr = (TextView) findViewById(R.id.tv_work_addr);
        tv_home_delete = (TextView) findViewById(R.id.tv_home_delete);
        tv_work_delete = (TextView) findViewById(R.id.tv_work_delete);
        // Both rows share one wiring method. The flag decides the type: home is 1, work is 0.
        setRowClicks(findViewById(R.id.ll_home_addr), tv_home_delete, true);
        setRowClicks(findViewById(R.id.ll_work_addr), tv_work_delete, false);
        showAddresses();
    }

    private void setRowClicks(View row, View deleteView, final boolean isHome) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeWorkActivity.start(FrequentAddressActivity.this, isHome);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is the removal callback, so onHomeWorkRemoved refreshes the rows
                // when the delete finishes.
                BusHelper.removeHomeWorkAddress(isHome ? 1 : 0, FrequentAddressActivity.this);
            }
        });
    }

    /**
     * 从本地缓存显示两行；未设的显示"未设置"且不显示删除
     */
    void showAddresses() {
        // If the store holds more than one entry of a type, the last one in the list is shown.
        // Entries whose type is neither 0 nor 1 are ignored.
        HomeWorkInfo home = null;
        HomeWorkInfo work = null;
        List<HomeWorkInfo> addresses = BusHelper.getHomeWorkAddresses();
        for (HomeWorkInfo addr : addresses) {
            if (addr.type == 1) {
                home = addr;
            } else if (addr.type == 0) {
                work = addr;
            }
        }
        showAddress(home, tv_home_addr, tv_home_delete);
        showAddress(work, tv_work_addr, tv_work_delete);
    }

    private void showAddress(HomeWorkInfo info, TextView addrView, TextView deleteView) {
        if (info != null) {
            addrView.setText(info.name);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            addrView.setText("未设置");
            deleteView.setVisibility(View.GONE);
        }
    }

    //HomeWorkActivity 选好地址后
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventHomeWork event) {
        NearBusEntity.NearBusBean poiItem = event.bean;
        // The new entry is built from the chosen bus bean's coordinates and busline field.
        HomeWorkInfo info = new HomeWorkInfo(poiItem.lat, poiItem.lng, poiItem.busline);
        // type 1 is home and 0 is work; saveHomeWorkAddress replaces the entry of the same type.
        info.type = event.isHome ? 1 : 0;
        BusHelper.saveHomeWorkAddress(info, event.isHome);
        // Re-reads the store after saving instead of using event data directly, so the screen
        // shows what was actually kept.
        showAddresses();
    }

    @Override
    public void onHomeWorkRemoved(int type) {
        // The removed type is not used here. Both rows are refreshed from the store.
        showAddresses();
    }
}

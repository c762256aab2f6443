package com.belmelix.colourmedia.ui.my;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelix.colourmedia.common.bus.BusHelper;
import com.belmelix.colourmedia.data.event.EventHomeWork;
import com.belmelix.colourmedia.data.local.HomeWorkInfo;
import com.belmelix.colourmedia.data.response.NearBusEntity;
import com.belmelix.colourmedia.ui.bus.HomeWorkActivity;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 常用地址：家（type 1）和公司（type 0）。点一行用 HomeWorkActivity 选地址（结果以 EventHomeWork 回来），
 * 点"删除"去掉已设的地址。保存和删除都走 BusHelper，登录时同步到服务器。
 */
public class FrequentAddressActivity extends BaseActivity implements BusHelper.HomeWorkRemoveCallback {

    TextView tv_home_addr;
    TextView tv_work_addr;
    TextView tv_home_delete;
    TextView tv_work_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        View titleBar = getLayoutInflater().inflate(R.layout.title_bar_base, root, false);
        root.addView(titleBar);
        ((TextView) titleBar.findViewById(R.id.title_bar_center_tv)).setText("常用地址");
        titleBar.findViewById(R.id.title_bar_left_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_home_addr = new TextView(this);
        tv_home_delete = new TextView(this);
        root.addView(createRow("家", tv_home_addr, tv_home_delete, true));
        tv_work_addr = new TextView(this);
        tv_work_delete = new TextView(this);
        root.addView(createRow("公司", tv_work_addr, tv_work_delete, false));
        setContentView(root);

        showAddresses();
    }

    private LinearLayout createRow(String label, TextView addrView, TextView deleteView, final boolean isHome) {
        int padding = UiUtils.dpToPx(16);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);

        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextSize(16);
        row.addView(labelView, new LinearLayout.LayoutParams(UiUtils.dpToPx(56), LinearLayout.LayoutParams.WRAP_CONTENT));

        addrView.setTextSize(15);
        row.addView(addrView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        deleteView.setText("删除");
        deleteView.setTextColor(0xFFF43531);
        deleteView.setPadding(padding, 0, 0, 0);
        row.addView(deleteView);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeWorkActivity.start(FrequentAddressActivity.this, isHome);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusHelper.removeHomeWorkAddress(isHome ? 1 : 0, FrequentAddressActivity.this);
            }
        });
        return row;
    }

    /**
     * 从本地缓存显示两行；未设的显示"未设置"且不显示删除
     */
    void showAddresses() {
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
        HomeWorkInfo info = new HomeWorkInfo(poiItem.lat, poiItem.lng, poiItem.busline);
        // type 1 is home and 0 is work; saveHomeWorkAddress replaces the entry of the same type.
        info.type = event.isHome ? 1 : 0;
        BusHelper.saveHomeWorkAddress(info, event.isHome);
        showAddresses();
    }

    @Override
    public void onHomeWorkRemoved(int type) {
        showAddresses();
    }
}

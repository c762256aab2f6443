package com.belmelix.colourmedia.ui.my;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.data.response.AccountDetail;
import com.belmelix.common.base.BaseActivity;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AesCrypto;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 金币明细：bonus/detail 返回的收支记录，新的在前。看过之后保存 md5，MyGoldActivity 的红点就不再显示。
 */
public class GoldDetailInfoActivity extends BaseActivity {

    ListView lv_gold_detail;
    TextView tv_empty;
    GoldDetailAdapter adapter;
    List<AccountDetail.DataBean> items = new ArrayList<AccountDetail.DataBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        View titleBar = getLayoutInflater().inflate(R.layout.title_bar_base, root, false);
        root.addView(titleBar);
        ((TextView) titleBar.findViewById(R.id.title_bar_center_tv)).setText("金币明细");
        titleBar.findViewById(R.id.title_bar_left_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_empty = new TextView(this);
        tv_empty.setText("暂无金币明细");
        tv_empty.setGravity(Gravity.CENTER);
        tv_empty.setPadding(0, UiUtils.dpToPx(32), 0, 0);
        tv_empty.setVisibility(View.GONE);
        root.addView(tv_empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        lv_gold_detail = new ListView(this);
        adapter = new GoldDetailAdapter();
        lv_gold_detail.setAdapter(adapter);
        root.addView(lv_gold_detail, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        loadAccountDetail();
    }

    private void loadAccountDetail() {
        // Same request as MyGoldActivity.loadAccountDetail: the whole path with uid and token,
        // encrypted to hex.
        String param = "bonus/detail?uid=" + SharedPrefsHelper.getInstance().getUid(this) + "&token=" + SharedPrefsHelper.getInstance().getToken(this);
        String encryptParam = AesCrypto.encryptToHex(param, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
        addSubscription(ServiceHolder.deviceService.getAccountDetail(encryptParam).compose(ServiceHolder.<AccountDetail>ioScheduler()).subscribe(new DialogSubscriber<AccountDetail>() {

            @Override
            public void onNext(AccountDetail response) {
                showDetail(response);
            }
        }));
    }

    void showDetail(AccountDetail response) {
        items.clear();
        if (response.data != null) {
            for (AccountDetail.DataBean bean : response.data) {
                // compareTo needs a date on both sides
                if (bean.date != null) {
                    items.add(bean);
                }
            }
            Collections.sort(items, Collections.<AccountDetail.DataBean>reverseOrder());
        }
        adapter.notifyDataSetChanged();
        tv_empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (response.md5 != null) {
            SharedPrefsHelper.getInstance().setOrderMd5(response.md5);
        }
    }

    class GoldDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AccountDetail.DataBean getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            AccountDetail.DataBean bean = getItem(position);
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            TextView text2 = (TextView) view.findViewById(android.R.id.text2);
            text1.setText(bean.name + "    " + (bean.gold >= 0 ? "+" + bean.gold : String.valueOf(bean.gold)) + "金币");
            text2.setText(bean.date);
            return view;
        }
    }
}

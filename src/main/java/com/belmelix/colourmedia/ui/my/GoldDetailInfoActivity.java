/*
 * Loads the coin history with an encrypted bonus/detail request and lists it newest first. The
 * response's md5 is then stored through SharedPrefsHelper.setOrderMd5. The list holds only entries
 * that have a date, because sorting compares dates. The adapter reads the same items list that
 * showDetail fills, and an empty-state text is shown when no entries remain.
 */
package com.belmelix.colourmedia.ui.my;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.data.response.AccountDetail;
import com.belmelix.common.base.PrefKeys;
import com.belmelix.common.base.TitleBarActivity;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.AesCrypto;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 金币明细：bonus/detail 返回的收支记录，新的在前。看过之后保存 md5，MyGoldActivity 的红点就不再显示。
 */
public class GoldDetailInfoActivity extends TitleBarActivity {

    ListView lv_gold_detail;
    TextView tv_empty;
    GoldDetailAdapter adapter;
    /**
     * Shared between showDetail, which fills it, and the adapter, which reads it. Change it only
     * together with notifyDataSetChanged.
     */
    List<AccountDetail.DataBean> items = new ArrayList<AccountDetail.DataBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_detail_info);
        centerText.setText("金币明细");
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        lv_gold_detail = (ListView) findViewById(R.id.lv_gold_detail);
        adapter = new GoldDetailAdapter();
        lv_gold_detail.setAdapter(adapter);
        // The history is requested once, when the activity is created.
        loadAccountDetail();
    }

    private void loadAccountDetail() {
        // Same request as MyGoldActivity.loadAccountDetail: the whole path with uid and token,
        // encrypted to hex.
        String param = "bonus/detail?uid=" + SharedPrefsHelper.getInstance().getUid(this) + "&token=" + SharedPrefsHelper.getInstance().getToken(this);
        String encryptParam = AesCrypto.encryptToHex(param, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);
        // The subscription is registered with the activity through addSubscription. The result is
        // handled only in onNext, which calls showDetail.
        addSubscription(ServiceHolder.deviceService.getAccountDetail(encryptParam).compose(ServiceHolder.<AccountDetail>ioScheduler()).subscribe(new DialogSubscriber<AccountDetail>() {

            @Override
            public void onNext(AccountDetail response) {
                showDetail(response);
            }
        }));
    }

    void showDetail(AccountDetail response) {
        // Clearing first makes each response replace the list rather than add to it.
        items.clear();
        if (response.data != null) {
            for (AccountDetail.DataBean bean : response.data) {
                // compareTo needs a date on both sides
                if (bean.date != null) {
                    items.add(bean);
                }
            }
            // Sorts with the beans' own compareTo reversed, which puts the newest entries first.
            Collections.sort(items, Collections.<AccountDetail.DataBean>reverseOrder());
        }
        adapter.notifyDataSetChanged();
        // The empty text also shows when data is null or every entry lacks a date.
        tv_empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // The md5 is stored even when the list is empty. A null md5 leaves the earlier value in
        // place.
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
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused. Only its two texts are reset below.
            if (view == null) {
                view = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            AccountDetail.DataBean bean = getItem(position);
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            TextView text2 = (TextView) view.findViewById(android.R.id.text2);
            // Gains get an explicit plus sign and losses already carry a minus: gold 5 shows "+5",
            // -3 shows "-3", and 0 shows "+0".
            text1.setText(bean.name + "    " + (bean.gold >= 0 ? "+" + bean.gold : String.valueOf(bean.gold)) + "金币");
            text2.setText(bean.date);
            return view;
        }
    }
}

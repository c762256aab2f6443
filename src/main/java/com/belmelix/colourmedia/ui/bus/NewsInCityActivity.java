/*
 * Shows city headline news in a list with pull-to-refresh. loadHeadNews reads the last stored
 * response from preferences under HEAD_NEWS_CACHE and sends its md5, or "0" when there is none. A
 * reply with reuse "1" reuses the cached items. Any other successful reply is saved as the new
 * cache and displayed. The publish button opens SendNewsActivity only for users whose stored flag
 * is true, and otherwise posts a verify-dialog event.
 */
package com.belmelix.colourmedia.ui.bus;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmelix.colourmedia.adapter.RecentNewsAdapter;
import com.belmelix.colourmedia.common.bus.ServiceHolder;
import com.belmelix.colourmedia.common.bus.SharedPrefsHelper;
import com.belmelix.colourmedia.data.event.EventShowVerifyDialog;
import com.belmelix.colourmedia.data.response.RecentNews;
import com.belmelix.common.base.TitleBarActivity;
import com.belmelix.common.net.DialogSubscriber;
import com.belmelix.common.utils.ActivityStack;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.JsonUtils;
import com.belmelix.common.utils.SpUtils;
import com.belmelix.common.utils.UiUtils;
import com.belmelix.common.view.MySwipeRefreshLayout;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;
import java.util.List;

public class NewsInCityActivity extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.ad_list)
    ListView mAdList;
    @BindView(R.id.pulish_ad)
    TextView mPublishAd;
    @BindView(R.id.refresh)
    MySwipeRefreshLayout mRefresh;

    /**
     * The list that adapter draws. With isRefresh it is cleared before new items are added.
     */
    ArrayList<RecentNews.NewsItem> newsItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_in_city);
        centerText.setText("同城头条");
        ButterKnife.bind(this);
        mRefresh.setScrollUpChild(mAdList);
        adapter = new RecentNewsAdapter(newsItems);
        mAdList.setAdapter(adapter);
        mRefresh.setOnRefreshListener(this);
        loadHeadNews(true);
        // The spinner turns on once the first load has started. It is turned off in onNext or
        // onError.
        mRefresh.setRefreshing(true);
    }

    RecentNewsAdapter adapter;

    private void loadHeadNews(boolean isRefresh) {
        // When nothing is cached yet, "{}" is parsed. Its md5 is then empty, so the request sends
        // "0".
        final RecentNews cacheData = JsonUtils.fromJson(SpUtils.getString("HEAD_NEWS_CACHE","{}"), RecentNews.class);
        addSubscription(ServiceHolder.deviceService.getRecentNews("head/lines?",TextUtils.isEmpty(cacheData.md5) ? "0" : cacheData.md5)
               .compose(ServiceHolder.networkScheduling())
                .subscribe(new DialogSubscriber<RecentNews>() {
                    @Override
                    public void onNext(RecentNews news) {
                        // Replies whose status is not "success" leave the list unchanged but still
                        // stop the spinner at the end.
                        if (TextUtils.equals("success",news.status)){
                            List<RecentNews.NewsItem> dataList = null;
                            boolean isSaveNew = false;
                            // With reuse "1" the server confirms that the sent md5 is current, so
                            // the cached data is shown and the cache is not rewritten.
                            if (TextUtils.equals(news.reuse,"1")){
                                dataList = cacheData.data;
                            }else {
                                SpUtils.put("HEAD_NEWS_CACHE",JsonUtils.toJson(news));
                                dataList = news.data;
                                isSaveNew = true;
                            }
                            // An empty result keeps the current items. A toast with news.detail is
                            // shown only when the reply was freshly saved, not when the cache was
                            // reused.
                            if (dataList != null && dataList.size() > 0){
                                if (isRefresh){
                                    newsItems.clear();
                                }
                                newsItems.addAll(dataList);
                                adapter.notifyDataSetChanged();
                            }else if (isSaveNew){
                                UiUtils.showLongToast(news.detail);
                            }
                        }
                        mRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mRefresh.setRefreshing(false);
                    }
                }));
    }

    @OnClick(R.id.pulish_ad)
    public void onClick() {
        // The flag is stored under the phone number. When true, the user may publish; otherwise a
        // verify-dialog event is posted.
        if (SharedPrefsHelper.getInstance().getBoolean(this,SharedPrefsHelper.getInstance().getPhoneNumber(this))){
            ActivityStack.startActivity(this,SendNewsActivity.class);
        }else {
            BusUtil.post(new EventShowVerifyDialog(this));
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always replaces the items rather than appending to them.
        loadHeadNews(true);
    }
}

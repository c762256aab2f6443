/*
 * Binds each NewsItem to a row of item_recent_news: nickname and content go in as text, and the
 * avatar is loaded by Glide with a circular bordered transform.
 */
package com.belmelix.colourmedia.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belmelix.colourmedia.common.view.ShapeBitmapTransform;
import com.belmelix.colourmedia.data.response.RecentNews;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;

/**
 * 同城头条列表：每行显示发布者头像、昵称和头条内容
 */
public class RecentNewsAdapter extends CommonAdapter<RecentNews.NewsItem> {

    /**
     * The list is held by reference, so the caller refills it and calls notifyDataSetChanged.
     */
    public RecentNewsAdapter(ArrayList<RecentNews.NewsItem> newsItems) {
        // The list reference is handed to CommonAdapter, which draws each row with this layout.
        super(newsItems, R.layout.item_recent_news);
    }

    @Override
    public void convert(CommonViewHolder holder, RecentNews.NewsItem item) {
        holder.setText(R.id.tv_news_nick, item.nick);
        holder.setText(R.id.tv_news_content, item.content);
        // findView must return an ImageView here, because Glide takes both its context and its
        // load target from this view.
        ImageView headView = holder.findView(R.id.iv_news_head);
        // 头像与地图上头条滚动条里的一样：圆形加边框，没有时显示默认头像
        Glide.with(headView.getContext()).load(item.shead).transform(new ShapeBitmapTransform(headView
                .getContext(), ShapeBitmapTransform.SHAPE_CIRCLE_BORDER)).placeholder(R.mipmap
                .user_icon_tx).error(R.mipmap.user_icon_tx).into(headView);
    }
}

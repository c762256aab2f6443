/*
 * Provides a reusable BaseAdapter over an ArrayList, where a subclass supplies only convert, which
 * fills one row from one item. getView obtains a CommonViewHolder and hands it to convert. The
 * holder is either reused from the tag of a recycled row view or created by inflating layoutId and
 * tagging the new view with itself. The holder caches child views by id in a SparseArray, and its
 * chainable setters let convert fill a row in one expression. The add, insert, remove and clear
 * methods change the list in place and call notifyDataSetChanged; add and insert create the list
 * first when it is null.
 */
package com.belmelix.colourmedia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class CommonAdapter<T> extends BaseAdapter {
    /**
     * Shared with the caller by reference; it may be null, in which case getCount reports 0 and
     * add or insert create a new list.
     */
    private ArrayList<T> items;
    private int layoutId;

    public CommonAdapter(ArrayList<T> items, int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        // A position past the end of the list yields a blank View instead of throwing; for
        // example, position 5 on a 5-item list gets a blank View.
        if (position >= items.size()) {
            rootView = new View(parent.getContext());
        } else {
            CommonViewHolder viewHolder = CommonViewHolder.get(parent.getContext(),
                    convertView, parent, layoutId, position);
            convert(viewHolder, getItem(position));
            rootView = viewHolder.getRootView();
        }
        return rootView;
    }

    public void add(T object) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(object);
        notifyDataSetChanged();
    }

    public void insert(int index, T object) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(index, object);
        notifyDataSetChanged();
    }

    public void remove(T object) {
        if (items != null) {
            // remove(Object) drops only the first element equal to object; if none matches, the
            // list is unchanged but the listeners are still notified.
            items.remove(object);
        }
        notifyDataSetChanged();
    }

    public void removeAt(int index) {
        if (items != null) {
            // An index outside the list throws IndexOutOfBoundsException before
            // notifyDataSetChanged runs.
            items.remove(index);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public abstract void convert(CommonViewHolder holder, T item);

    public static class CommonViewHolder {

        private SparseArray<View> views;
        private Context context;
        private View rootView;
        private int position;

        private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
            this.views = new SparseArray<>();
            this.context = context;
            View itemView = LayoutInflater.from(context).inflate(layoutId,
                    parent, false);
            // Storing the holder as the view's tag is what lets get() find it again when ListView
            // passes this view back as convertView.
            itemView.setTag(this);
            rootView = itemView;
        }

        public static CommonViewHolder get(Context context, View convertView,
                                           ViewGroup parent, int layoutId, int position) {
            CommonViewHolder holder;
            // A convertView with no tag, such as the blank View that getView returns for
            // out-of-range positions, is not reused, and a fresh row is inflated instead.
            if (convertView != null && convertView.getTag() != null) {
                holder = (CommonViewHolder) convertView.getTag();
                // The cached views map is kept, so ids looked up earlier still resolve to children
                // of this same row.
                holder.rootView = convertView;
            } else {
                holder = new CommonViewHolder(context, parent, layoutId);
            }
            holder.position = position;
            return holder;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = rootView.findViewById(viewId);
                // A missing id stores null, which get also returns for absent keys, so such an id
                // is searched again on every call.
                views.put(viewId, view);
            }
            // Unchecked cast: the caller picks T, and a wrong type fails with ClassCastException
            // where the result is assigned.
            return (T) view;
        }

        public View getRootView() {
            return rootView;
        }

        public int getPosition() {
            return position;
        }

        public CommonViewHolder setText(int resid, CharSequence text) {
            View view = findView(resid);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }

        // 设置背景图片
        public CommonViewHolder setImageOrBackgroundResource(int resid, int value) {
            View view = findView(resid);
            // An ImageView gets the resource as its image source; any other view gets it as its
            // background.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(value);
            } else {
                view.setBackgroundResource(value);
            }
            return this;
        }

        // 设置Click点击事件
        public CommonViewHolder setOnClickListener(int resid, View.OnClickListener listener) {
            View view = findView(resid);
            view.setOnClickListener(listener);
            return this;
        }

        // 设置view的可视化类型
        public CommonViewHolder setVisibility(int resid, int visibility) {
            View view = findView(resid);
            view.setVisibility(visibility);
            return this;
        }

        // 设置Tag标签
        public CommonViewHolder setTag(int viewId, Object tag) {
            View view = findView(viewId);
            view.setTag(tag);
            return this;
        }

        public CommonViewHolder setBackgroundResource(int viewId, int resId) {
            View view = findView(viewId);
            view.setBackgroundResource(resId);
            return this;
        }

        public CommonViewHolder setBackgroundColor(int viewId, int color) {
            View view = findView(viewId);
            view.setBackgroundColor(color);
            return this;
        }

        public CommonViewHolder setTextColor(int viewId, int color) {
            View view = findView(viewId);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
            return this;
        }

        public CharSequence getText(int viewId) {
            View view = findView(viewId);
            if (view instanceof TextView) {
                return ((TextView) view).getText();
            } else {
                // A view that is not a TextView yields an empty string rather than null.
                return "";
            }
        }
    }

}

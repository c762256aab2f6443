/*
 * Shows a list of bus line names in a RecyclerView and keeps one row selected, drawn in a darker
 * grey than the others. The selection can be set from outside with setSelectedPosition, which
 * redraws every row. It can also change when a row is tapped, which reports the tap to an
 * OnItemSelectListener and redraws only the old and new rows. The list is held by reference, so a
 * caller that changes it must then call refresh or setSelectedPosition to have it redrawn.
 */
package com.belmelix.colourmedia.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmelix.colourmedia.data.response.RemarkBusLineInfo.DataBean;
import com.belmelix.common.utils.AppContext;
import com.ixberix.colourmedia.R;

import java.util.ArrayList;

public class BusLineSelectAdapter extends RecyclerView.Adapter {
    /**
     * Index of the highlighted row; because it starts at 0, the first line shows as selected
     * before any tap or call.
     */
    private int selectedPosition = 0;
    /**
     * Row that was selected before the latest change; the click handler redraws it so its
     * highlight is cleared.
     */
    private int previousPosition = 0;
    /**
     * Becomes true at the first refresh(true) and then stays true, which is what makes later
     * refresh(false) calls do nothing.
     */
    private boolean selectionReady = false;
    private ArrayList<DataBean> busLines;
    private OnItemSelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BusLineViewHolder)holder, position);
    }

    public BusLineSelectAdapter(ArrayList<DataBean> busLines) {
        this.busLines = busLines;
    }

    /**
     * Until a refresh arrives with firstSelected true, every refresh calls notifyDataSetChanged(). After that, only
     * refreshes with firstSelected true do.
     */
    public void refresh(boolean firstSelected) {
        if (selectionReady) {
            if (firstSelected) {
                notifyDataSetChanged();
            }
        } else {
            if (firstSelected) {
                selectionReady = true;
            }
            notifyDataSetChanged();
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public BusLineViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates through the application-wide context rather than the parent's, with
        // attachToRoot false so that RecyclerView adds the row itself.
        View view = LayoutInflater.from(AppContext.context).inflate(R.layout.item_busitem_recycle, parent, false);
        return new BusLineViewHolder(view);
    }

    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void bindHolder(final BusLineViewHolder holder, final int position) {
        // Both branches set the same 16sp size and the same text; only the colour tells the
        // selected row apart.
        if (selectedPosition == position) {
            holder.nameView.setTextColor(0xFF333333);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.nameView.setText(busLines.get(position).busline);
        } else {
            holder.nameView.setTextColor(0xFF999999);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.nameView.setText(busLines.get(position).busline);
        }

        // The click handler is attached only if a listener was set before this row was bound; rows
        // bound earlier have no handler until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current adapter position instead of the captured
                    // parameter, which can be out of date once rows have moved.
                    int position = holder.getAdapterPosition();
                    // The selection moves before the listener runs, so the listener sees the new
                    // state. Afterwards the old and new positions are both passed to notifyItemChanged(int, Object).
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    listener.onItemSelected(holder.itemView, holder.nameView, position);
                    notifyItemChanged(previousPosition, null);
                    notifyItemChanged(selectedPosition, null);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return busLines.size();
    }

    public interface OnItemSelectListener {
        void onItemSelected(View itemView, TextView nameView, int position);
    }

    public class BusLineViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public BusLineViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_busline_name_item);
        }
    }
}

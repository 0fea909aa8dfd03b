/*
 * Shows a header row followed by one row per zone: position 0 is always the title, and each later
 * position p shows the zone at index p - 1. getItemCount adds one for the header, so a null or
 * empty list still yields the single title row. Zone rows get the click listener, while the title
 * row is inflated and never bound to data.
 */
package com.lorviria.loco.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.Zone;
import com.lorviria.loco.ui.viewholders.ZoneItemVH;
import com.lorviria.loco.ui.viewholders.ZoneTitleVH;

import java.util.List;

public class ZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TITLE = 0;
    private static final int ITEM_1 = 1;

    private List<Zone> zoneList;
    private OnZoneListClickListener listener;

    public ZoneAdapter(List<Zone> zoneList, OnZoneListClickListener listener) {
        this.zoneList = zoneList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType is applied to the view type code itself. Code 0 gives TITLE and any
        // other code gives ITEM_1, which matches the two codes getItemViewType produces.
        switch (getItemViewType(viewType)) {
            case TITLE:
                return new ZoneTitleVH(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_zones, parent, false));
            case ITEM_1:
                return new ZoneItemVH(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_zone_item, parent, false), listener);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TITLE:
                break;
            case ITEM_1:
                ((ZoneItemVH) holder).bindData(getZone(position - 1));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return zoneList == null ? 1 : zoneList.size() + 1;
    }

    private Zone getZone(int position) {
        return position < 0 || zoneList == null || position >= zoneList.size() ? null : zoneList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TITLE;
        return ITEM_1;
    }

    public interface OnZoneListClickListener {
        void onClickZone(Zone zone);
    }
}

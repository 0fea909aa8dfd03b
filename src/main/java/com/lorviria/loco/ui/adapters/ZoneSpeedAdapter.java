/*
 * Lists History entries in rows inflated from following_user_zone_speed_list, one holder per
 * entry. The adapter keeps a reference to the caller's list, and a null list shows no rows. For
 * any position outside the list, getHistory hands the holder null instead of throwing.
 */
package com.lorviria.loco.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.History;
import com.lorviria.loco.ui.viewholders.ZoneSpeedVH;

import java.util.List;

public class ZoneSpeedAdapter extends RecyclerView.Adapter<ZoneSpeedVH> {
    private List<History> histories;

    public ZoneSpeedAdapter(List<History> histories) {
        this.histories = histories;
    }

    @NonNull
    @Override
    public ZoneSpeedVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ZoneSpeedVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.following_user_zone_speed_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ZoneSpeedVH holder, int position) {
        holder.bind(getHistory(position));
    }

    private History getHistory(int position) {
        if (position < 0 || histories == null || position >= histories.size()) return null;
        return histories.get(position);
    }

    /**
     * The row count equals the entry count, with no header or footer rows.
     */
    @Override
    public int getItemCount() {
        if (histories == null) return 0;
        return histories.size();
    }

}

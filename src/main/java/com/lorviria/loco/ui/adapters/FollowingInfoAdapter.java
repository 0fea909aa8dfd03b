/*
 * Lists user previews in rows inflated from following_info_list_content and hands each holder the
 * user at its position. The constructor copies the given entries into a list of its own, so later
 * additions or removals on the caller's list do not change what this adapter shows. A null
 * argument leaves the adapter empty.
 */
package com.lorviria.loco.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.ui.viewholders.FollowingInfoVH;

import java.util.ArrayList;
import java.util.List;

public class FollowingInfoAdapter extends RecyclerView.Adapter<FollowingInfoVH> {
    private List<User> previews;

    public FollowingInfoAdapter(List<User> previewList) {
        // Starting from an empty list keeps previews non-null from the start.
        this.previews = new ArrayList<>();
        if (previewList != null) this.previews.addAll(previewList);
    }

    @NonNull
    @Override
    public FollowingInfoVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FollowingInfoVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.following_info_list_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FollowingInfoVH holder, int position) {
        holder.bind(getUser(position));
    }

    /**
     * A negative or too-large position returns null instead of throwing.
     */
    public User getUser(int position) {
        if (position < 0 || previews == null) return null;
        if (position < 0 || position >= previews.size()) return null;
        return previews.get(position);
    }

    @Override
    public int getItemCount() {
        if (previews == null) return 0;
        return previews.size();
    }

}

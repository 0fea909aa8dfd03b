/*
 * Shows a list of users in a RecyclerView, one row per user, each inflated from
 * expand_content_layout. Every view holder gets the same action listener, and every bind passes
 * the same type value along with the row's user, so the holder can vary its display by type. The
 * adapter keeps a reference to the caller's list and does not copy it.
 */
package com.lorviria.loco.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.ui.interfaces.OnExpandListActionListener;
import com.lorviria.loco.ui.viewholders.ExpandContentVH;

import java.util.List;

public class ExpandContentAdapter extends RecyclerView.Adapter<ExpandContentVH> {
    private List<User> userList;
    private int type;
    private OnExpandListActionListener listActionListener;

    public ExpandContentAdapter(List<User> userList, int type, OnExpandListActionListener listActionListener) {
        this.userList = userList;
        this.type = type;
        this.listActionListener = listActionListener;
    }

    @NonNull
    @Override
    public ExpandContentVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExpandContentVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expand_content_layout, parent, false), listActionListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpandContentVH holder, int position) {
        holder.bind(getUser(position), type);
    }

    /**
     * Returns null for a null list or an out-of-range position instead of throwing, so bind
     * receives null in those cases.
     */
    public User getUser(int position) {
        if (userList == null) return null;
        if (position < 0 || position >= userList.size()) return null;
        return userList.get(position);
    }

    @Override
    public int getItemCount() {
        if (userList == null) return 0;
        return userList.size();
    }

}

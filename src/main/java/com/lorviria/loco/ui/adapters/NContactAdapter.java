/*
 * Lists contacts in rows that reuse the following_info_list_content layout and binds each
 * NContactVH to the user at its position. The adapter keeps the caller's list itself, so changes
 * to that list show up once the adapter is notified.
 */
package com.lorviria.loco.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.ui.viewholders.NContactVH;

import java.util.List;

public class NContactAdapter extends RecyclerView.Adapter<NContactVH> {
    private List<User> userList;

    public NContactAdapter(List<User> userList) {
        this.userList = userList;
    }

    @NonNull
    @Override
    public NContactVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NContactVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.following_info_list_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NContactVH holder, int position) {
        holder.bind(getUser(position));
    }

    /**
     * A null list or an out-of-range position gives null, and bind receives that null.
     */
    private User getUser(int position) {
        if (userList == null || position < 0 || position >= userList.size()) return null;
        return userList.get(position);
    }

    @Override
    public int getItemCount() {
        if (userList == null) return 0;
        return userList.size();
    }
}

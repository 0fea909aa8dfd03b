/*
 * Builds a list of expandable sections: each row pairs a title from titleList with the user list
 * stored in the map under the same position, plus a state number derived from type. The row count
 * comes from titleList alone, so map entries whose keys are at or beyond that count are never
 * shown. A position with no map entry binds a null list. Every section holder shares the one
 * action listener.
 */
package com.lorviria.loco.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.ui.interfaces.OnExpandListActionListener;
import com.lorviria.loco.ui.viewholders.ExpandVH;

import java.util.HashMap;
import java.util.List;

public class ExpandRecyclerViewAdapter extends RecyclerView.Adapter<ExpandVH> {
    private List<String> titleList;
    private HashMap<Integer, List<User>> list;
    private int type;
    private OnExpandListActionListener listActionListener;

    public ExpandRecyclerViewAdapter(List<String> titleList, HashMap<Integer, List<User>> list, int type, OnExpandListActionListener listActionListener) {
        this.titleList = titleList;
        this.list = list;
        this.type = type;
        this.listActionListener = listActionListener;
    }

    @NonNull
    @Override
    public ExpandVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExpandVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expand_recylerview_content, parent, false), listActionListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpandVH holder, int position) {
        holder.bind(getTitle(position), getList(position), getListState(position));
    }

    /**
     * Maps a row to a state number: type 0 passes the position through, type 1 shifts it by 8
     * (position 2 gives 10), and any other type gives -1 for every row.
     */
    private int getListState(int position) {
        switch (type) {
            case 0:
                return position;
            case 1:
                return position + 8;
            default:
                return -1;
        }
    }

    /**
     * The int position is boxed to an Integer key, so a position missing from the map yields null.
     */
    private List<User> getList(int position) {
        if (list == null) return null;
        try {
            return list.get(position);
        } catch (Exception ex) {
            return null;
        }
    }

    private String getTitle(int position) {
        if (titleList == null) return null;
        if (position < 0 || position >= titleList.size()) return null;
        return titleList.get(position);
    }

    @Override
    public int getItemCount() {
        if (titleList == null) return 0;
        return titleList.size();
    }

}

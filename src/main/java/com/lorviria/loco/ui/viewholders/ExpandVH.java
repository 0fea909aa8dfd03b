/*
 * Shows one collapsible section of user lists: a title line with a count above a nested vertical
 * RecyclerView of rows built by ExpandContentAdapter. bind() formats the title and installs a new
 * adapter. Tapping anywhere on the item toggles the list between open and closed by swapping its
 * layout params, and the arrow icon's rotation records which state it is in.
 */
package com.lorviria.loco.ui.viewholders;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.ui.adapters.ExpandContentAdapter;
import com.lorviria.loco.ui.interfaces.OnExpandListActionListener;

import java.util.List;
import java.util.Locale;

public class ExpandVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ExpandContentAdapter adapter;
    private TextView tvTitle;
    private ImageView ivIcon;
    private RecyclerView recyclerView;
    private OnExpandListActionListener listActionListener;

    public ExpandVH(View itemView, OnExpandListActionListener listActionListener) {
        super(itemView);
        this.listActionListener = listActionListener;
        tvTitle = itemView.findViewById(R.id.tv_expand_rv_title);
        ivIcon = itemView.findViewById(R.id.iv_expand_rv_icon);
        recyclerView = itemView.findViewById(R.id.rv_expand_list);

        ivIcon.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.blue));
        itemView.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
        // Each section starts expanded.
        expand(true);
    }

    public void bind(String title, List<User> list, int status) {
        // title is a format string taking one integer; for example, "Following (%d)" with 3 users
        // becomes "Following (3)", and a null list counts as 0.
        int count = (list != null) ? list.size() : 0;
        tvTitle.setText(String.format(Locale.UK, title, count));
        // A fresh adapter per bind carries the status on to every row, and the same listener
        // receives all their actions.
        adapter = new ExpandContentAdapter(list, status, listActionListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The icon's rotation holds the open or closed state: 270 means open, 180 means closed.
        if (ivIcon.getRotation() == 180) {
            expand(true);
        } else {
            expand(false);
        }
    }

    /**
     * Passing true opens the section by setting fresh wrap-content params below the title; false
     * closes it by setting the existing params' height to 0.
     */
    private void expand(boolean open) {
        ivIcon.setRotation((open) ? 270 : 180);
        RelativeLayout.LayoutParams layoutParams;
        if (open) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // New params carry no rules, so BELOW is added again to keep the list under the title
            // instead of overlapping it.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_expand_rv_title);
        } else {
            // The cast assumes the list's parent is a RelativeLayout.
            layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.height = 0;
        }
        recyclerView.setLayoutParams(layoutParams);
    }
}

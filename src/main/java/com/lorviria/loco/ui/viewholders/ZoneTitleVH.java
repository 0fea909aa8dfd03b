/*
 * Header row of the zone list whose only behaviour is starting the AddZones activity when its add
 * label is tapped, building the Intent from the item view's context.
 */
package com.lorviria.loco.ui.viewholders;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.ui.activities.AddZones;

public class ZoneTitleVH extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView tvAddZone;

    public ZoneTitleVH(@NonNull View itemView) {
        super(itemView);
        tvAddZone = itemView.findViewById(R.id.tv_rv_add_zone);
        tvAddZone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_rv_add_zone) {
            itemView.getContext().startActivity(new Intent(itemView.getContext(), AddZones.class));
        }
    }
}

/*
 * Holds one zone row in a list: the constructor finds the name label and the im_rv_zone_item
 * image, bindData stores a Zone and shows its name, and a tap on the image hands the last bound
 * Zone to the ZoneAdapter listener.
 */
package com.lorviria.loco.ui.viewholders;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.Zone;
import com.lorviria.loco.ui.adapters.ZoneAdapter;
import com.lorviria.loco.utils.Log;

public class ZoneItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView tvZoneName;
    private Zone zone;
    private ZoneAdapter.OnZoneListClickListener listener;

    public ZoneItemVH(@NonNull View itemView, ZoneAdapter.OnZoneListClickListener listener) {
        super(itemView);
        this.listener = listener;

        ImageView imDelete = itemView.findViewById(R.id.im_rv_zone_item);
        tvZoneName = itemView.findViewById(R.id.tv_rv_zone_item);
        imDelete.setColorFilter(itemView.getContext().getResources().getColor(R.color.im_rv_zone_item_delete));

        // Only the image gets this holder as click listener, so taps on the name label never reach
        // onClick.
        imDelete.setOnClickListener(this);
    }

    public void bindData(Zone zone) {
        try {
            // Stored before the null check, so binding null also clears the zone that onClick
            // later reports.
            this.zone = zone;
            if(zone != null) {
                tvZoneName.setText(zone.getName());
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.im_rv_zone_item && listener != null) {
            listener.onClickZone(zone);
        }
    }
}

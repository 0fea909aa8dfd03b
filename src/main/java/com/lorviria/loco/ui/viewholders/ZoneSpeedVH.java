/*
 * Binds one History entry to a row with a time label, a status icon and a text line. bind writes
 * createdAt into the time label, then chooses the icon and text from the history type and state. A
 * null entry leaves the row untouched. A type or state not handled below changes only the time
 * label.
 */
package com.lorviria.loco.ui.viewholders;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.History;

import java.util.Locale;

public class ZoneSpeedVH extends RecyclerView.ViewHolder {
    private TextView tvZoneName;
    private TextView tvZoneTime;
    private ImageView imZoneStatus;

    public ZoneSpeedVH(@NonNull View itemView) {
        super(itemView);

        tvZoneName = itemView.findViewById(R.id.tv_zone_name);
        tvZoneTime = itemView.findViewById(R.id.tv_zone_time);
        imZoneStatus = itemView.findViewById(R.id.im_zone_status);
    }

    public void bind(History data) {
        if (data != null) {
            tvZoneTime.setText(data.getCreatedAt());

            // History type 1: zone entry/exit, state 1: entered, state 2: exited
            if (data.getHistoryType() == 1) {
                if (data.getState() == 1) {
                    imZoneStatus.setBackgroundResource(R.drawable.zone_alert_icon_green);
                    // The string resource acts as a format pattern whose placeholder receives the
                    // zone name, formatted under the device's default locale.
                    tvZoneName.setText(String.format(Locale.getDefault(), itemView.getContext().getString(R.string.tv_zone_enter_namee), data.getZoneName()));
                }

                if (data.getState() == 2) {
                    imZoneStatus.setBackgroundResource(R.drawable.zone_alert_icon_red);
                    tvZoneName.setText(String.format(Locale.getDefault(), itemView.getContext().getString(R.string.tv_zone_exit_namee), data.getZoneName()));
                }
            }

            // History type 2: speeding
            if (data.getHistoryType() == 2) {
                imZoneStatus.setBackgroundResource(R.drawable.speed_alert_icon_orange);
                // Same pattern approach, but the placeholder receives the entry's speed value
                // instead of a zone name.
                tvZoneName.setText(String.format(Locale.getDefault(), itemView.getContext().getString(R.string.tv_zone_limited), data.getSpeed()));
            }
        }
    }
}

package com.lorviria.loco.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.History;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.ui.adapters.ZoneSpeedAdapter;

import java.util.List;

/**
 * Lists the zone entries and exits and the over-speed alerts that the server recorded for the user.
 */
public class ZoneSpeedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_speed);
        setTitle(R.string.zone_speed_title);

        final RecyclerView recyclerView = findViewById(R.id.rv_zone_speed);
        final TextView tvEmpty = findViewById(R.id.tv_zone_speed_empty);
        final ProgressBar progressBar = findViewById(R.id.pb_zone_speed);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Hidden while loading so the empty text does not show under the progress bar.
        tvEmpty.setVisibility(View.GONE);
        LocoApiManager.getInstance().getHistoryFromService(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<List<History>>() {
            @Override
            public void onDone(List<History> histories, LocoException e) {
                progressBar.setVisibility(View.GONE);
                if (e != null) {
                    // The error message goes into the empty view. That view becomes visible only
                    // when histories is also null or empty, so an error that comes with a
                    // non-empty list stays hidden.
                    tvEmpty.setText(e.getMessage());
                }
                tvEmpty.setVisibility(histories == null || histories.isEmpty() ? View.VISIBLE : View.GONE);
                // The adapter is set even when histories is null. ZoneSpeedAdapter receives it
                // exactly as given.
                recyclerView.setAdapter(new ZoneSpeedAdapter(histories));
            }
        });
    }
}

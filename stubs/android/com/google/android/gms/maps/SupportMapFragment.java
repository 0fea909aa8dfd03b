/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps). The
 * pre-AndroidX maps library is not served and Play services cannot run here. This fragment shows
 * a plain light panel with the word "Map" in place of map tiles, and hands out the GoogleMap
 * stand-in that keeps what the app adds.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText("Map");
        view.setTextSize(24);
        view.setTextColor(Color.rgb(0x80, 0x8a, 0x80));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xe8, 0xf0, 0xe4));
        if (map == null) {
            map = new GoogleMap(inflater.getContext(), view);
        } else {
            map.setView(view);
        }
        deliver();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null) {
            map.stopMyLocation();
            map.setView(null);
        }
    }

    /**
     * Hands the map to the callback on the main thread, once this fragment has its view.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Unlike the real fragment, this one does not check that it is called on the main thread.
        pending.add(callback);
        if (map != null) {
            deliver();
        }
    }

    private void deliver() {
        final List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (final OnMapReadyCallback callback : callbacks) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
    }
}

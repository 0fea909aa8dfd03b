/*
 * Replays a path by moving a map marker through a list of locations on a background thread. After
 * an initial delay it walks the list from last to first. Each position is posted to the handler so
 * the marker moves on the handler's thread, and the thread sleeps duration ms between points.
 * halt() stops both further posting and any moves already queued.
 */
package com.lorviria.loco.ui.tasks;

import android.os.Handler;

import com.lorviria.loco.api.datas.Location;
import com.lorviria.loco.utils.Log;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MoveMarkerThread extends Thread {

    private List<Location> list;
    private Handler handler;
    private Marker marker;
    private int loopCount;
    private long startDelay = 1500, duration;
    private boolean animate = true;

    public MoveMarkerThread(Handler handler, Marker marker, List<Location> list, int loopCount, long duration, boolean animate) {
        this.handler = handler;
        this.marker = marker;
        this.list = list;
        this.loopCount = loopCount;
        this.duration = duration;
        this.animate = animate;
    }

    /**
     * The posted runnables read this field when they run, so a marker set here also receives moves
     * already queued.
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void halt() {
        animate = false;
    }

    @Override
    public void run() {
        try {
            try {
                sleep(startDelay);
            } catch (Exception ex) {
                Log.w(ex);
            }
            // The first pass always runs; loopCount is the number of repeats after it
            int l = 0;
            // Number of passes is loopCount + 1; for example, 3 locations, loopCount 1 and
            // duration 500 give 6 moves over about 3 s after the 1.5 s start delay.
            do {
                if (list == null || list.size() <= 0) {
                    // A null or empty list ends the run at once and also marks the thread as
                    // halted.
                    animate = false;
                    break;
                }
                for (int i = list.size() - 1; i >= 0; i--) {
                    final Location location = list.get(i);
                    try {
                        if (animate) {
                            if (marker != null && handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Checked again here so a halt() after posting drops
                                            // moves still waiting in the handler's queue.
                                            if (animate) {
                                                marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                                            }
                                        } catch (Exception e) {
                                            Log.w(e);
                                        }
                                    }
                                });
                            }
                        } else {
                            break;
                        }
                    } catch (Exception ex) {
                        Log.w(ex);
                    }
                    try {
                        // The sleep follows each post, so the marker stays duration ms at every
                        // point, including the last one of a pass.
                        sleep(duration);
                    } catch (Exception ex) {
                        Log.w(ex);
                    }
                }
                if (!animate) {
                    break;
                }
            } while (l++ < loopCount);
        } catch (Exception ex) {
            Log.w(ex);
        }
        // Dropping these references when finished lets the handler and list be released while the
        // Thread object is still held.
        handler = null;
        list = null;
    }
}

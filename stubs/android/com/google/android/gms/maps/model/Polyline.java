/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps). The
 * pre-AndroidX maps library is not served and Play services cannot run here; this is a plain
 * model class of the map stand-in, with the members the app calls.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through points on a map, kept in the polyline list of the map that added it; remove()
 * takes it out of that list.
 */
public final class Polyline {

    private final List<Polyline> map;
    private final List<LatLng> points;

    /**
     * Called by GoogleMap.addPolyline with the map's own polyline list.
     */
    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        synchronized (map) {
            map.remove(this);
        }
    }
}

/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps). The
 * pre-AndroidX maps library is not served and Play services cannot run here; this is a plain
 * model class of the map stand-in, with the members the app calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map. It lives in the list of markers of the map that added it: remove() takes it
 * out of that list, and showInfoWindow() closes the info window of every other marker there.
 */
public final class Marker {

    private final List<Marker> map;
    private LatLng position;
    private boolean visible;
    private BitmapDescriptor icon;
    private final String title;
    private Object tag;
    private boolean infoWindowShown;

    /**
     * Called by GoogleMap.addMarker with the map's own marker list.
     */
    public Marker(List<Marker> map, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("Position is required in MarkerOptions");
        }
        this.map = map;
        this.position = options.position;
        this.visible = options.visible;
        this.icon = options.icon;
        // Anchor, draggable, flat and rotation from the options are not kept, unlike on the real
        // marker.
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Opens this marker's info window and closes any other; a marker without a title has no info
     * window.
     */
    public void showInfoWindow() {
        synchronized (map) {
            for (Marker other : map) {
                other.infoWindowShown = false;
            }
        }
        infoWindowShown = title != null && visible;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        synchronized (map) {
            map.remove(this);
        }
        infoWindowShown = false;
    }
}

/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps). The
 * pre-AndroidX maps library is not served and Play services cannot run here; this is a plain
 * model class of the map stand-in, with the members the app calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A circle on a map (centre and radius in metres), kept in the circle list of the map that added
 * it; remove() takes it out of that list.
 */
public final class Circle {

    private final List<Circle> map;
    private LatLng center;
    private double radius;

    /**
     * Called by GoogleMap.addCircle with the map's own circle list.
     */
    public Circle(List<Circle> map, CircleOptions options) {
        if (options.center == null) {
            throw new IllegalArgumentException("center must not be null.");
        }
        this.map = map;
        this.center = options.center;
        // Stroke, fill, visibility and clickability from the options are not kept.
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        if (center == null) {
            throw new IllegalArgumentException("center must not be null.");
        }
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        if (radius < 0) {
            throw new IllegalArgumentException("radius is negative");
        }
        this.radius = radius;
    }

    public void remove() {
        synchronized (map) {
            map.remove(this);
        }
    }
}

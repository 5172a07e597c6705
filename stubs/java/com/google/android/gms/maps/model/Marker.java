// Stand-in for Google Maps' Marker (Google Play services client).
package com.google.android.gms.maps.model;

/**
 * Unlike the real Maps Marker, which has setters, its title and position never change.
 */
public class Marker {
    private final String id;
    private final MarkerOptions options;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }
}

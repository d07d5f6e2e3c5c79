// Stand-in for Google Maps (the real map only relays to Google Play services and its map servers, which no machine here has):
// what a new marker is to be.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}

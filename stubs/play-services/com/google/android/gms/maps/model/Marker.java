// Stand-in for Google Maps (the real map only relays to Google Play services and its map servers, which no machine here has):
// a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }
}

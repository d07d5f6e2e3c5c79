// Stand-in for Google Maps (the real map only relays to Google Play services and its map servers, which no machine here has):
// a point.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

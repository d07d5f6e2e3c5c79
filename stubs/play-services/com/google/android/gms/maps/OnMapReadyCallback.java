// Stand-in for Google Maps (the real map only relays to Google Play services and its map servers, which no machine here has):
// told when a MapView's GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}

// Stand-in for Google Maps (the real map only relays to Google Play services and its map servers, which no machine here has):
// a map that keeps its camera and its markers, and reports taps to its click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener clicklistener;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    GoogleMap() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clicklistener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target == null ? camera.target : update.target, update.zoom == null ? camera.zoom : update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    void click(LatLng point) {
        if (clicklistener != null) {
            clicklistener.onMapClick(point);
        }
    }
}

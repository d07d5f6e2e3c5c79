// Stand-in for Google Maps (the real map only relays to Google Play services and its map servers, which no machine here has):
// a plain view holding one GoogleMap; a tap on it reports the point under the finger, measured from the camera
// target at the centre of the view in the Web Mercator scale of the camera's zoom.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float density = getResources().getDisplayMetrics().density;
            double degrees = 360 / (256 * Math.pow(2, map.getCameraPosition().zoom) * density);
            LatLng centre = map.getCameraPosition().target;
            map.click(new LatLng(centre.latitude - (event.getY() - getHeight() / 2f) * degrees, centre.longitude + (event.getX() - getWidth() / 2f) * degrees));
        }
        return true;
    }

    public void onCreate(Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle state) {
    }
}

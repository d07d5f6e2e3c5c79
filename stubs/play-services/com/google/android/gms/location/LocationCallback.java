// Stand-in for Google Play services location (its real classes only relay to the Play services app, which no machine here has):
// receives every fix of the platform's location manager.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}

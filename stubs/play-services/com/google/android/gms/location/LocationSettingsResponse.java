// Stand-in for Google Play services location (its real classes only relay to the Play services app, which no machine here has):
// the answer of a settings check that passed.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}

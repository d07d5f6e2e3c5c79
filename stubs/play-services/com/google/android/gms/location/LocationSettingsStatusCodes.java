// Stand-in for Google Play services location (its real classes only relay to the Play services app, which no machine here has):
// the status codes of a settings check (RESOLUTION_REQUIRED comes from CommonStatusCodes).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    private LocationSettingsStatusCodes() {
    }
}

/*
 * Drives LaunchActivity under Robolectric through its location paths. With permission granted and
 * location on, it plays the launch video, stores a pushed fix in the "userinfo" preferences and
 * opens HomeActivity once the video completes. With permission denied, it shows a blocking message
 * and starts nothing more. A stored "granted" flag still leads to a fresh request, and location
 * switched off starts the location settings screen for a result. The first test also checks that
 * pause and resume keep exactly one location listener, that destroy removes it, and that a second
 * launch skips the video.
 */
package net.ixvotia.alaaeldeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

public class LaunchTest extends Base {

    /**
     * Robolectric's shadow of the application's LocationManager, through which the tests switch
     * location on or off, push fixes and count registered listeners.
     */
    private ShadowLocationManager location() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void grantedstoresthepositionplaysthevideoandopenshome() throws Exception {
        // Both permissions are granted before setup, so the activity's own check finds them and
        // goes on to location instead of requesting them as in the denied test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location().setLocationEnabled(true);
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity launch = controller.get();
        VideoView video = launch.findViewById(R.id.launchvideo);
        // The completion listener is set once the video has been prepared, so the test waits for
        // it before reading the video URI.
        waitfor(() -> shadowOf(video).getOnCompletionListener() != null);
        assertEquals("android.resource://net.ixvotia.alaaeldeen/2131623936", shadowOf(video).getVideoURIString());

        // A fix at 30.0444, 31.2357 is pushed through the shadow to whatever listener the activity
        // registered, and the test then waits until the latitude key appears.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.0444);
        fix.setLongitude(31.2357);
        location().simulateLocation(fix);
        waitfor(() -> launch.getSharedPreferences("userinfo", 0).contains("latitude"));
        SharedPreferences userinfo = launch.getSharedPreferences("userinfo", 0);
        // Coordinates are stored as floats, so the expectations are float literals compared with a
        // zero delta; 30.0444 written as a float literal matches the narrowed stored value
        // exactly.
        assertEquals(30.0444f, userinfo.getFloat("latitude", 0), 0);
        assertEquals(31.2357f, userinfo.getFloat("longitude", 0), 0);

        // resumed again, as after a dialog, it keeps a single subscription
        controller.pause().resume();
        // The count must still be one after the second resume; registering again on each resume
        // would make it two.
        waitfor(() -> true);
        assertEquals(1, location().getLocationUpdateListeners().size());

        // Invoking the completion listener by hand ends playback, which must start HomeActivity.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(HomeActivity.class.getName(), next(launch).getComponent().getClassName());
        controller.pause().stop().destroy();
        // Destroying the activity must unregister its location listener, leaving none on the
        // manager.
        assertEquals(0, location().getLocationUpdateListeners().size());

        // the next launch skips the video
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The second launch starts HomeActivity without playing anything, so the test waits for
        // that start to be queued.
        waitfor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), next(again).getComponent().getClassName());
        // No completion listener on the fresh video view shows the video was never set up.
        assertNull(shadowOf((VideoView) again.findViewById(R.id.launchvideo)).getOnCompletionListener());
    }

    @Test
    public void deniedshowstheblockingmessage() throws Exception {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity launch = controller.get();
        // The permission request uses request code 0, and the same code is used to answer it
        // below.
        assertEquals(0, shadowOf(launch).getLastRequestedPermission().requestCode);
        // Both requested permissions are answered as denied, in the order they were requested.
        launch.onRequestPermissionsResult(0, shadowOf(launch).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("التطبيق يتطلب احداثياتك", alert());
        next(launch); // the permission request itself
        // Beyond the permission request nothing else is started, so the app stays on the message.
        assertNull(next(launch));
    }

    @Test
    public void revokedpermissionisaskedforagain() throws Exception {
        // Preferences claim an earlier launch with permission granted, yet the shadow application
        // holds no permissions, so the activity must check again instead of relying on the flags.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putBoolean("launched", true).putBoolean("granted", true).apply();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitfor(() -> true);
        assertEquals(0, shadowOf(launch).getLastRequestedPermission().requestCode);
        // Asking again is the only response; no alert is shown.
        assertNull(alert());
    }

    @Test
    public void locationoffstartsthesettingsresolution() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permission is granted but location is off, which must lead to the settings screen rather
        // than to a fix.
        location().setLocationEnabled(false);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitfor(() -> shadowOf(launch).peekNextStartedActivityForResult() != null);
        // The settings screen is started for a result, with the location source settings action.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(launch).getNextStartedActivityForResult().intent.getAction());
    }
}

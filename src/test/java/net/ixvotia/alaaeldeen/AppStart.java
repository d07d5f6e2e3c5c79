/*
 * Drives the real launch under Robolectric. It grants the location permissions, builds
 * LaunchActivity and waits until its video has a completion listener. It then feeds one GPS fix
 * and waits until that fix is stored in the userinfo preferences. Only after that does it end the
 * video by hand, take the intent that follows and open HomeActivity from it. Once the banners have
 * arrived, it prints the categories and the banners.
 */
package net.ixvotia.alaaeldeen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start (README): launches the app as Android would, with the backend stand-in running, and prints the home screen. */
public class AppStart extends Base {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the activity is built, so they are already held when
        // it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        VideoView video = launch.findViewById(R.id.launchvideo);
        // The video can only be finished by hand once the activity has set its listener.
        waitfor(() -> shadowOf(video).getOnCompletionListener() != null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.0444);
        fix.setLongitude(31.2357);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waiting for the stored latitude makes sure the fix has been handled before the video
        // ends and the next screen opens.
        waitfor(() -> launch.getSharedPreferences("userinfo", 0).contains("latitude"));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent home = next(launch);
        HomeActivity activity = open(HomeActivity.class, home);
        // This reads the private banners list through two reflective reads. The list fills in the
        // background, so the loop below waits for it first.
        java.util.ArrayList<MainArrays> banners = field(field(activity, "mainbanners"), "banners");
        waitfor(() -> banners.size() > 0);
        RecyclerView grid = activity.findViewById(R.id.categorieslist);
        System.out.println("Home screen (" + home.getComponent().getShortClassName() + "), categories:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(i);
            // Child 1 of each cell is read as its name. Only the cells the grid has laid out are
            // counted by getChildCount.
            System.out.println("  " + ((TextView) cell.getChildAt(1)).getText());
        }
        for (MainArrays banner : banners) {
            System.out.println("Banner: " + banner.getname() + " (" + banner.getdistance() + " km)");
        }
    }
}

/*
 * Decides whether the user may enter the app, based on location permissions and device location
 * settings, and keeps the user's last known coordinates in the "userinfo" preferences. On each
 * resume it checks both location permissions and the "launched" and "granted" flags. With all four
 * present it goes straight to HomeActivity. With only the permissions it plays the intro video,
 * and the video's end opens home. Without the permissions it asks for them. In both granted cases
 * getlocation first confirms the location settings, then starts the single update subscription and
 * takes one of those routes. Denials and subscription errors show an alert with its buttons
 * hidden.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.VideoView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class LaunchActivity extends Activity implements MediaPlayer.OnCompletionListener{

    /**
     * Created once in onCreate, so it exists before onResume or a callback can show it; onResume
     * cancels it once both permissions are held.
     */
    private MainDialogs alertdialog;
    /**
     * Set to true only on the fast path in onResume and never reset here; getlocation's success
     * listener reads it to choose openhome over the intro video.
     */
    private Boolean valid = false;
    /** The one location subscription, ended before another starts and when this screen is destroyed. */
    private LocationCallback locationcallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.launchscreen);
        // Fonts are loaded before setfont walks the content view tree, since setfont applies them.
        MainFonts.loadfont(this);
        MainFonts.setfont(findViewById(android.R.id.content));
        alertdialog = new MainDialogs(this,R.layout.alertdialog);
    }


    @Override
    protected void onResume() {

        super.onResume();
        int finepermission = ActivityCompat.checkSelfPermission(this,"android.permission.ACCESS_FINE_LOCATION");
        int coarsepermission = ActivityCompat.checkSelfPermission(this,"android.permission.ACCESS_COARSE_LOCATION");

        // Both flags are written only by openhome, so this path skips the video. A permission revoked
        // since then clears "granted" below and is asked for again.
        if(getSharedPreferences("userinfo",MODE_PRIVATE).getBoolean("launched",false) && getSharedPreferences("userinfo",MODE_PRIVATE).getBoolean("granted",false) && finepermission == PackageManager.PERMISSION_GRANTED && coarsepermission == PackageManager.PERMISSION_GRANTED){
   
            valid = true;
            getlocation();
        }
        else if(finepermission == PackageManager.PERMISSION_GRANTED && coarsepermission == PackageManager.PERMISSION_GRANTED) {

            // This branch covers a first run, or a run where the flags were cleared after a
            // revocation. If the user denied earlier and then granted from system settings, the
            // denial dialog is still up and is dismissed here.
            if(alertdialog != null && alertdialog.isShowing()){
    
                alertdialog.cancel();
            }

            getlocation();
        }
        else{

            // Clearing "granted" means the fast path is skipped until openhome sets it again.
            // Request code 0 is not checked in onRequestPermissionsResult.
            getSharedPreferences("userinfo",MODE_PRIVATE).edit().putBoolean("granted", false).apply();
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 0);
        }
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        if(locationcallback != null){

            // Without this the callback would keep writing coordinates after the screen is gone.
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationcallback);
        }
    }


    @Override
    public void onCompletion(MediaPlayer player) {

        // Permissions are checked again because they can be revoked while the video plays.
        int finepermission = ActivityCompat.checkSelfPermission(this,"android.permission.ACCESS_FINE_LOCATION");
        int coarsepermission = ActivityCompat.checkSelfPermission(this,"android.permission.ACCESS_COARSE_LOCATION");

        if(finepermission == PackageManager.PERMISSION_GRANTED && coarsepermission == PackageManager.PERMISSION_GRANTED){

            openhome();
        }
        else{

            stopdialog();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grantresults) {

        // Results arrive in the order requested: index 0 is fine location and index 1 is coarse.
        // An empty array means the request was interrupted, which counts as a denial.
        if(grantresults.length == 0 || grantresults[0] != PackageManager.PERMISSION_GRANTED || grantresults[1] != PackageManager.PERMISSION_GRANTED){

            stopdialog();
        }
        else{

            getlocation();
        }
    }


    public void openhome() {

        // Both flags are written before home starts, so the next resume with permissions held
        // takes the fast path; apply() writes asynchronously.
        getSharedPreferences("userinfo",MODE_PRIVATE).edit().putBoolean("launched", true).putBoolean("granted", true).apply();

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }


    public void stopdialog() {

        // The dialog is shown only when it isn't already showing, so repeated denials don't
        // re-show it.
        if(alertdialog == null || !alertdialog.isShowing()){

            alertdialog.getalertbuttons().setVisibility(View.GONE);
            alertdialog.getalertmessage().setText("التطبيق يتطلب احداثياتك");
            alertdialog.show();
        }
    }


    public void playvideo() {

        // An android.resource URI built from the package name and the raw resource id, so the
        // video plays from inside the package.
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.intro;
        VideoView videoview = findViewById(R.id.launchvideo);

        videoview.setVideoURI(Uri.parse(uriPath));
        videoview.setOnCompletionListener(this);
        videoview.requestFocus();
        videoview.start();
    }


    public void getlocation(){

        // The request asks for high accuracy at a 3000 ms interval. The same request feeds both
        // the settings check and the subscription, so the check covers exactly what is subscribed.
        final LocationRequest locationrequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(3000);
        final FusedLocationProviderClient fusedlocationclient = LocationServices.getFusedLocationProviderClient(this);
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationrequest);
	final Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        // Listeners registered with the activity are removed when it stops, so a check that
        // finishes after stop runs neither branch.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                try {
                    // Each result overwrites the stored position. The values are cast to float,
                    // which keeps about 7 significant digits, so 30.0444196 is stored as about
                    // 30.04442. A subscription from an earlier resume is ended first.
                    if (locationcallback != null) {
                        fusedlocationclient.removeLocationUpdates(locationcallback);
                    }
                    // With a null looper, callbacks arrive on the calling thread, here the main
                    // thread that runs the success listener.
                    fusedlocationclient.requestLocationUpdates(locationrequest, locationcallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
                            editor.putFloat("latitude", (float) locationResult.getLastLocation().getLatitude());
                            editor.putFloat("longitude", (float) locationResult.getLastLocation().getLongitude());
                            editor.apply();
                        }
                    }, null);
                    // The subscription starts before navigation, so coordinates keep arriving
                    // whichever screen opens.
                    if (valid){
                        openhome();
                    }
                    else{
                        playvideo();
                    }
                }
                catch (SecurityException security) {
                    stopdialog();
                }
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // only resolvable failures carry a resolution the user can accept
                if(!(exception instanceof ResolvableApiException)) {
                    return;
                }
                int statuscode = ((ResolvableApiException) exception).getStatusCode();
                // The status code doubles as the request code. When the system settings dialog
                // closes, this activity resumes, and onResume runs the settings check again.
                if(statuscode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                        resolvable.startResolutionForResult(LaunchActivity.this, statuscode);
                    }
                    catch(IntentSender.SendIntentException sendexception) {
                        // Reached only when the resolution screen cannot be launched.
                        alertdialog.getalertbuttons().setVisibility(View.GONE);
                        alertdialog.getalertmessage().setText("خطا في تحديد إحداثياتك");
                        alertdialog.show();
                    }
                }
            }
        });
    }
}

/*
 * Runs one MainRequests call off the UI thread and delivers the outcome to a MainListeners
 * receiver on the UI thread. The three execute strings are page, type and data, in that order. On
 * success, "text" replies go to fetchtext and "images" or "album" replies go to fetchimage. On
 * failure, fetcherror receives the request's error code, but only when its retry counter is 0.
 */
package net.ixvotia.alaaeldeen;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;

//it's used to perform network operations in background and return results directly to the main thread(ui thread)

public class MainTasks extends AsyncTask<String,Void,MainRequests> {
    private MainListeners mainlisteners;
    public MainTasks(MainListeners sendingactivity) {
        mainlisteners = sendingactivity;
        // When the listener is a Context, the static MainRequests.resources is switched to the
        // app's resources so the placeholder drawable can be decoded; the task built last sets it
        // for every request.
        if (sendingactivity instanceof Context) {
            MainRequests.resources = ((Context) sendingactivity).getApplicationContext().getResources();
        }
    }

    @Override
    protected MainRequests doInBackground(String... requestdata) {
        // Needs three strings; passing fewer throws ArrayIndexOutOfBoundsException in the
        // background.
        return new MainRequests(requestdata[0],requestdata[1],requestdata[2]);
    }

    @Override
    protected void onCancelled(MainRequests mainrequests) {
        super.onCancelled(mainrequests);

        // The result is null when cancelling happened before doInBackground produced one.
        if (mainrequests != null) {
            mainrequests.stoprequest();
        } //if: to stop valid requests safely
    } //onCancelled

    @Override
    protected void onPostExecute(MainRequests mainrequests) {
        if (mainrequests.checkresponse()) {
            try {
                if (mainrequests.checktype().equals("text")) {
                    mainlisteners.fetchtext(mainrequests.passdata());
                } else if (mainrequests.checktype().equals("images") || mainrequests.checktype().equals("album")) {
                    mainlisteners.fetchimage(mainrequests.passimage(),mainrequests.passimagedata());
                }

            } catch (JSONException error) {
                // A JSON failure inside a listener is reported as code "4", the same index
                // MainRequests uses.
                mainlisteners.fetcherror("4");//jsonexception
            } //try
        } else {
            if (mainrequests.checkretries() == 0) {
                mainlisteners.fetcherror(mainrequests.passerror());
            }

        } //if
    } //onPostExecute
} //MainTasks

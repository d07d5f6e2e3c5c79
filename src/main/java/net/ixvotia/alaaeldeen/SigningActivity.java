/*
 * Runs the sign-in and sign-up screen: each form sits on a page of a tabbed ViewPager, and the
 * selected tab index in position decides which fields are read and which request is sent.
 * checkfields and resetpassword build a URL-encoded parameter string and start a MainTasks
 * request, cancelling any earlier one first. Results come back through fetchtext and fetcherror,
 * which hide the page loader and show a dialog. On successful sign-in or sign-up, fetchtext stores
 * the user in the "userinfo" preferences and moves on to OwnerActivity. For an expired account it
 * moves on to FawryActivity instead.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MainListeners so it can pass itself to MainTasks as the receiver of fetchtext,
 * fetchimage and fetcherror.
 */
public class SigningActivity extends Activity implements MainListeners {

    private ViewPager formspager;
    private MainTasks signingtask;
    private MainDialogs alertdialog;
    /**
     * Index of the selected tab, changed only by tablistener: 0 means the sign-in form and 1 the
     * sign-up form, and checkfields and fetcherror both read it.
     */
    private Integer position = 0;
    /**
     * Tab label views in tab order, filled once in onCreate, so a tab position can index straight
     * into this list.
     */
    private ArrayList<TextView> tabstext = new ArrayList<>();
    /**
     * Read once in onCreate; if no "deviceid" was stored it is null, and string concatenation then
     * sends the text "null" as the deviceid value.
     */
    private String deviceid;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.signingscreen);

        MainFonts.setfont(findViewById(android.R.id.content));

        deviceid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("deviceid", null);

        alertdialog = new MainDialogs(this, R.layout.alertdialog);

        // initializing elements

        ((TextView) findViewById(R.id.menutitle)).setText("ادخال البيانات");

        // getting signing arrays
        ArrayList<MainArrays> signingpages = new ArrayList<>();
        // Each entry is split on commas into an id and a name, e.g. "a,b" gives id "a" and name
        // "b"; an entry without a comma throws ArrayIndexOutOfBoundsException at pagedata[1].
        String[] pages = getResources().getStringArray(R.array.signingpages);

        // split pages
        for (int i = 0; i < pages.length; i++) {
            String[] pagedata = pages[i].split(",");
            MainArrays arrays = new MainArrays();
            arrays.setid(pagedata[0]);
            arrays.setname(pagedata[1]);
            signingpages.add(arrays);
        }

        formspager = (ViewPager) findViewById(R.id.ownerpager);

        TabLayout tabstitles = (TabLayout) findViewById(R.id.ownertab);

        // creating signing pages
        MainPagers signingformspager = new MainPagers(this, signingpages, "signing");

        // The adapter must be set before setupWithViewPager, which builds one tab per adapter
        // page; the loop below depends on those tabs existing.
        formspager.setAdapter(signingformspager);

        tabstitles.setupWithViewPager(formspager, true);
        tabstitles.addOnTabSelectedListener(tablistener);

        // Relies on the TabLayout's first child being the strip that holds the tab views, and on
        // each tab view holding its text label at child index 1.
        ViewGroup slidingtabs = (ViewGroup) tabstitles.getChildAt(0);

        // loop through tabs to set scale x,y and typeface
        for (int i = 0; i < tabstitles.getTabCount(); i++) {

            TextView tabtext = (TextView) ((ViewGroup) slidingtabs.getChildAt(i)).getChildAt(1);
            // Tab 0 starts selected, so only the other labels are shrunk to 75%, with duration 0
            // so they start small instead of animating.
            if (i != 0) {
                tabtext.animate().scaleX(0.75f).setDuration(0);
                tabtext.animate().scaleY(0.75f).setDuration(0);
            }
            tabtext.setTypeface(MainFonts.boldfont);

            tabstext.add(tabtext);

        }

    }

    @Override
    protected void onDestroy() {
        // Cancels the request still in flight so it stops once the screen is destroyed.
        super.onDestroy();

        // cancelling fetching task
        if (signingtask != null)
            signingtask.cancel(true);

    }

    // send form when press enter in focused field
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Reacts only to the key release, so one Enter press submits once instead of on both down
        // and up; the event still goes on to super for normal handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

            View focusedview = getCurrentFocus();
            checkfields(focusedview);

        }

        return super.dispatchKeyEvent(event);
    }

    // OnClick for buttons
    public void mainbutton(View view) {
        MainButtons.buttonaction(SigningActivity.this, view);
    }

    // user tabs listener
    public TabLayout.OnTabSelectedListener tablistener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // Stored before the animation so a later Enter press or error lookup uses the page
            // that is now visible.
            position = tab.getPosition();

            // animate selected tab scale x and y
            tabstext.get(tab.getPosition()).animate().scaleX(1f).setDuration(100);
            tabstext.get(tab.getPosition()).animate().scaleY(1f).setDuration(100);

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

            // animate unselected tab scale x and y
            tabstext.get(tab.getPosition()).animate().scaleX(0.75f).setDuration(100);
            tabstext.get(tab.getPosition()).animate().scaleY(0.75f).setDuration(100);

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    @Override
    public void onClick(View view) {
    }

    /**
     * Branches on the "action" string in element 0 of results; element 1 carries the user object
     * for the sign-in, sign-up and expired cases, and any other action does nothing.
     */
    public void fetchtext(JSONArray results) throws JSONException {

        // fetching sign in and sign up results
        if (results.getJSONObject(0).get("action").equals("signintext") || results.getJSONObject(0).get("action").equals("signuptext")) {

            JSONObject jsonuser = results.getJSONObject(1);

            SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
            editor.putString("ownerid", jsonuser.getString("id"));
            editor.putString("username", jsonuser.getString("username"));
            editor.putString("useremail", jsonuser.getString("useremail"));
            editor.putString("userphone", jsonuser.getString("userphone"));
            editor.putString("password", jsonuser.getString("password"));

            // Any stored subscriptionid is dropped when a fresh sign-in or sign-up result is
            // saved.
            if (getSharedPreferences("userinfo", MODE_PRIVATE).getString("subscriptionid", null) != null) {
                editor.remove("subscriptionid");
            }

            // apply writes to disk in the background, but the new values are visible at once to
            // later reads of "userinfo" in this process.
            editor.apply();

            Intent ownerintent = new Intent(this, OwnerActivity.class);
            ownerintent.putExtra("ownerid", jsonuser.getString("id"));
            startActivity(ownerintent);

            // Finishing removes the signing screen from the back stack, so Back from OwnerActivity
            // does not return to the forms.
            finish();

        } else if (results.getJSONObject(0).get("action").equals("resettext")) {

            // The reset button belongs to page 0, so that page's loader is hidden, 500 ms later to
            // match the delay used when it was shown.
            final ViewGroup loaderframe = (ViewGroup) formspager.getChildAt(0).findViewById(R.id.formloader);

            loaderframe.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loaderframe.setVisibility(View.INVISIBLE);
                }
            }, 500);

            alertdialog.getalertbuttons().setVisibility(View.GONE);
            alertdialog.getalerticon().setTextColor(getResources().getColor(R.color.greencolor));
            alertdialog.getalerticon().setText(Html.fromHtml("&#xe92b;"));
            alertdialog.getalertmessage().setText("تم ارسال الرسالة");
            alertdialog.show();

        } else if (results.getJSONObject(0).get("action").equals("expiredtext")) {

            // fetching expired results
            JSONObject jsonuser = results.getJSONObject(1);

            SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
            editor.putString("ownerid", jsonuser.getString("id"));
            editor.putString("username", jsonuser.getString("username"));
            editor.putString("useremail", jsonuser.getString("useremail"));
            editor.putString("userphone", jsonuser.getString("userphone"));
            editor.putString("password", jsonuser.getString("password"));

            editor.apply();

            // Opens FawryActivity with typeid 1 after saving the same user fields as sign-in, but
            // keeps any stored subscriptionid.
            Intent fawryintent = new Intent(this, FawryActivity.class);
            fawryintent.putExtra("typeid", 1);
            startActivity(fawryintent);

            finish();

        }

    }

    public void fetchimage(Bitmap image, JSONObject results) {
    }

    /**
     * Called with a numeric code that indexes the errorcodes array; a non-numeric code throws
     * NumberFormatException, and an out-of-range one throws ArrayIndexOutOfBoundsException.
     */
    public void fetcherror(String errorcode) {

        // hiding form loader
        final ViewGroup loaderframe = (ViewGroup) formspager.getChildAt(position).findViewById(R.id.formloader);

        loaderframe.postDelayed(new Runnable() {
            @Override
            public void run() {
                loaderframe.setVisibility(View.INVISIBLE);
            }
        }, 500);

        // The loader is hidden before this check, so it still goes away while an open dialog is
        // left alone and not overwritten.
        if (alertdialog != null && alertdialog.isShowing()) return;

        int errorcodeindex = Integer.parseInt(errorcode);

        String[] errorcodes = getResources().getStringArray(R.array.errorcodes);

        // split errorcodes
        String error = errorcodes[errorcodeindex];

        // Entries look like "code,message", and only the part after the first comma is shown, e.g.
        // errorcode "3" shows the second field of errorcodes[3].
        String[] errorcodedetails = error.split(",");

        alertdialog.getalertbuttons().setVisibility(View.GONE);
        alertdialog.getalerticon().setTextColor(getResources().getColor(R.color.redcolor));
        alertdialog.getalerticon().setText(Html.fromHtml("&#xe92e;"));
        alertdialog.getalertmessage().setText(errorcodedetails[1]);
        alertdialog.show();

    }

    // checking fields and task
    public void checkfields(View view) {

        // The field order here sets the order of the parameters in the request string.
        ArrayList<EditText> fields = new ArrayList<>();

        // check fields
        if (position == 0) {
            EditText username = (EditText) formspager.getChildAt(0).findViewById(R.id.username);
            EditText password = (EditText) formspager.getChildAt(0).findViewById(R.id.password);
            fields.add(username);
            fields.add(password);
        } else if (position == 1) {
            EditText username = (EditText) formspager.getChildAt(1).findViewById(R.id.username);
            EditText useremail = (EditText) formspager.getChildAt(1).findViewById(R.id.useremail);
            EditText userphone = (EditText) formspager.getChildAt(1).findViewById(R.id.userphone);
            EditText password = (EditText) formspager.getChildAt(1).findViewById(R.id.password);
            EditText salescode = (EditText) formspager.getChildAt(1).findViewById(R.id.salescode);
            fields.add(username);
            fields.add(useremail);
            fields.add(userphone);
            fields.add(password);
            fields.add(salescode);
        }

        // Stays false when no fields were collected, i.e. when position is neither 0 nor 1.
        Boolean emptyfields = false;

        // adding deviceid parameter
        String params = "deviceid=" + deviceid;

        // loop through fields
        for (int i = 0; i < fields.size(); i++) {

            // The first field that is empty after trimming stops the loop, and then nothing is
            // sent and no message is shown.
            if (fields.get(i).getText().toString().trim().isEmpty()) {
                emptyfields = true;
                break;
            } else {
                // Each field's content description is used as the parameter name, with the trimmed
                // value URL-encoded, e.g. username "ali b" adds "&username=ali%20b" after
                // "deviceid=...".
                params += "&" + fields.get(i).getContentDescription().toString() + "=" + Uri.encode(fields.get(i).getText().toString().trim());
            }

        }

        if (!emptyfields) {

            // Shows the loader on the page that currently holds focus, which is normally the form
            // being submitted.
            final ViewGroup loaderframe = (ViewGroup) formspager.getFocusedChild().findViewById(R.id.formloader);
            final VideoView loadervideo = (VideoView) loaderframe.getChildAt(0);
            loaderframe.setVisibility(View.VISIBLE);
            // Points the VideoView at the raw loader clip packaged in this app.
            loadervideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.loader));
            loadervideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    // Playback starts as soon as the clip is prepared and loops until the frame is
                    // hidden.
                    mediaPlayer.setLooping(true);
                }
            });
            // After 500 ms the clip rewinds to its start and the frame is made visible again.
            loadervideo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadervideo.seekTo(0);
                    loaderframe.setVisibility(View.VISIBLE);
                }
            }, 500);

            // hiding keyboard
            InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the window token of the focused view, so there must be a focused view at this
            // point.
            inputmanager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            // cancelling fetching task
            if (signingtask != null)
                signingtask.cancel(true);

            // A new MainTasks is made for every request because the previous one was just
            // cancelled.
            signingtask = new MainTasks(this);

            // The same parameter string goes to the "signin" or "signup" request, depending on the
            // selected tab.
            if (position == 0) {
                // running task
                signingtask.execute("signin", "text", params);
            } else if (position == 1) {
                // running task
                signingtask.execute("signup", "text", params);
            }

        }

    }

    // reset password
    public void resetpassword(View view) {

        // Reads the email field of page 0 only, whichever tab is selected; an email that is blank
        // after trimming sends nothing.
        EditText useremail = (EditText) formspager.getChildAt(0).findViewById(R.id.useremail);

        if (!useremail.getText().toString().trim().isEmpty()) {

            final ViewGroup loaderframe = (ViewGroup) formspager.getFocusedChild().findViewById(R.id.formloader);
            final VideoView loadervideo = (VideoView) loaderframe.getChildAt(0);
            loaderframe.setVisibility(View.VISIBLE);
            loadervideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.loader));
            loadervideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            });
            loadervideo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadervideo.seekTo(0);
                    loaderframe.setVisibility(View.VISIBLE);
                }
            }, 500);

            // hiding keyboard
            InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            // cancelling fetching task
            if (signingtask != null)
                signingtask.cancel(true);

            // The email is sent URL-encoded but untrimmed, and fetchtext answers the "resettext"
            // action with a confirmation dialog.
            signingtask = new MainTasks(this);

            // running task
            signingtask.execute("reset", "text", "useremail=" + Uri.encode(useremail.getText().toString()));

        }

    }

}

/*
 * Routes the shared header and side-menu buttons of the activities that call it to their actions
 * by view id. The menu is the R.id.menuscreen group, whose first child is a backdrop that fades
 * and whose second child is a panel slid in from the right by its own width; buttonaction animates
 * it over 250 ms, while closemenu hides it at once after a screen switch.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public class MainButtons {

    public static void buttonaction(Activity activity, View view) {
        if (view.getId() == R.id.backward) {
            activity.finish();
        }
        else if (view.getId() == R.id.openmenu) {
            ViewGroup menuscreen = activity.findViewById(R.id.menuscreen);
            menuscreen.setVisibility(View.VISIBLE);
            // Starts the panel one full width to the right so the slide-in begins off screen.
            menuscreen.getChildAt(1).setTranslationX(menuscreen.getWidth());
            menuscreen.getChildAt(0).animate().alpha(1f).setDuration(250).setListener(null);
            menuscreen.getChildAt(1).animate().translationX(0).setDuration(250).setListener(null);
        }
        else if (view.getId() == R.id.closemenu) {
            ViewGroup menuscreen = activity.findViewById(R.id.menuscreen);
            // Only the fade carries the listener, which receives the end of the close animation;
            // the slide uses none.
            AnimationListener listener = new AnimationListener(menuscreen);
            menuscreen.getChildAt(0).animate().alpha(0f).setDuration(250).setListener(listener);
            menuscreen.getChildAt(1).animate().translationX(menuscreen.getWidth()).setDuration(250).setListener(null);
        }
        else if (view.getId() == R.id.homescreen) {
            activity.startActivity(new Intent(activity, HomeActivity.class));
            closemenu(activity);
        }
        else if (view.getId() == R.id.signingcreen && !(activity instanceof SigningActivity) && !(activity instanceof OwnerActivity) && !(activity instanceof FawryActivity)) {
            activity.startActivity(new Intent(activity, SigningActivity.class));
            closemenu(activity);
        }
        else if (view.getId() == R.id.aboutscreen && !(activity instanceof AboutActivity)) {
            activity.startActivity(new Intent(activity, AboutActivity.class));
            closemenu(activity);
        }
    }

    public static void closemenu(Activity activity) {
        ViewGroup menuscreen = activity.findViewById(R.id.menuscreen);
        menuscreen.setVisibility(View.INVISIBLE);
        menuscreen.getChildAt(0).setAlpha(0f);
        // Duration 0 puts the panel back off screen at once, ready for the next open.
        menuscreen.getChildAt(1).animate().translationX(menuscreen.getWidth()).setDuration(0).setListener(null);
    }
}

package net.ixvotia.alaaeldeen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import marketplace.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs each job under Robolectric against the backend stand-in, started inside the sandbox and reseeded per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

    @Before
    public void startbackend() throws Exception {
        Backend.start();
        Backend.reset();
        MainFonts.loadfont(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the condition holds, while the app's requests run on their own threads. */
    public static void waitfor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) ((MainDialogs) dialog).getalertmessage()).getText().toString() : null;
    }
}

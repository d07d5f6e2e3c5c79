package net.ixvotia.alaaeldeen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import marketplace.Backend;

import org.junit.After;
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

    /**
     * Lets the requests that a test started reply inside it: a reply posted after the test has ended would run in the
     * next test, on an activity that is gone. The app's tasks run one at a time, so a task queued after them ends last.
     */
    @After
    public void settle() throws Exception {
        while (true) {
            FutureTask<Void> last = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(last);
            last.get(15, TimeUnit.SECONDS);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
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

    /** The view of one row of a list, once the list has laid it out. */
    public static ViewGroup row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitfor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows of a list once its adapter has left the loader. */
    public static RecyclerView.Adapter loaded(RecyclerView list) throws InterruptedException {
        waitfor(() -> list.getAdapter() != null && list.getAdapter().getItemViewType(0) != 1);
        return list.getAdapter();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    public static void located(double latitude, double longitude) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putFloat("latitude", (float) latitude).putFloat("longitude", (float) longitude).apply();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static MainDialogs dialog() {
        return (MainDialogs) ShadowDialog.getLatestDialog();
    }

    /** The message of the alert on screen, if one is. */
    public static String alert() {
        return dialog() != null && dialog().isShowing() ? dialog().getalertmessage().getText().toString() : null;
    }

    /** The name and count of a dialog list row. */
    public static String listrow(RecyclerView list, int position) throws InterruptedException {
        ViewGroup frame = (ViewGroup) row(list, position).getChildAt(1);
        return ((TextView) frame.getChildAt(2)).getText() + ":" + ((TextView) frame.getChildAt(1)).getText();
    }
}

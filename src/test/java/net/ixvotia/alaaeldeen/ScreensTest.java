/*
 * Checks parts that several screens share: the banner strip on HomeActivity and ShopsActivity,
 * AboutActivity's links, and the side menu, tried on AboutActivity. Banners load from Backend and
 * advance every three seconds of main-looper time, with the image's tag recording the shown index;
 * a tap opens the banner's shop in ItemsActivity. When Backend is stopped, the placeholder stays,
 * a tap starts nothing and a connection alert shows. The menu opens and closes, navigates to other
 * screens while hiding itself, ignores the entry for the current screen, and its back control
 * finishes the activity.
 */
package net.ixvotia.alaaeldeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;

import marketplace.Backend;

import org.junit.Test;

/** Banners (job 5), About (job 24) and the menu of every screen (job 25). */
public class ScreensTest extends Base {

    @Test
    public void bannersrotateevery3secondsandopentheirshop() throws Exception {
        located(30.0444, 31.2357);
        HomeActivity home = open(HomeActivity.class, new Intent());
        // The banners list held inside the mainbanners field is read directly.
        ArrayList<MainArrays> banners = field(field(home, "mainbanners"), "banners");
        // The clock is advanced only once both banners and their images are loaded.
        waitfor(() -> banners.size() == 2 && banners.get(0).getimage() != null && banners.get(1).getimage() != null);
        ImageView image = home.findViewById(R.id.bannerimage);
        // No tag is set until the first three-second tick.
        assertNull(image.getTag());
        // Three seconds of looper time show index 0 and three more show index 1; each tag is
        // "banners," followed by the index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("banners,0", image.getTag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("banners,1", image.getTag());

        // A tap opens the shown banner's shop, here shop 4.
        image.performClick();
        Intent shop = next(home);
        assertEquals(ItemsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("4", shop.getStringExtra("shopid"));
        assertEquals("بيتزا روما", shop.getStringExtra("shopname"));
    }

    @Test
    public void bannererrorleavestheplaceholderandtapsdonothing() throws Exception {
        // Stopping Backend makes the banner load fail.
        Backend.stop();
        ShopsActivity shops = open(ShopsActivity.class, new Intent().putExtra("subcategoryid", "1").putExtra("subcategoryname", "مشويات"));
        ImageView image = shops.findViewById(R.id.bannerimage);
        // CENTER_INSIDE marks the placeholder left after the failure.
        waitfor(() -> image.getScaleType() == ImageView.ScaleType.CENTER_INSIDE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        image.performClick();
        // With no banner loaded, the tap starts nothing.
        assertNull(next(shops));
        assertEquals("تعذر الاتصال بالخادم", alert());
    }

    @Test
    public void aboutopensthepageandtheemail() {
        AboutActivity about = open(AboutActivity.class, new Intent());
        // The handlers take the clicked view as their argument, and null is passed in its place.
        about.openpage(null);
        Intent page = next(about);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("fb", page.getData().getScheme());
        about.sendemail(null);
        Intent email = next(about);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
    }

    @Test
    public void menuopensclosesandnavigates() {
        AboutActivity about = open(AboutActivity.class, new Intent());
        View menu = about.findViewById(R.id.menuscreen);
        about.findViewById(R.id.openmenu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        about.findViewById(R.id.closemenu).performClick();
        // Closing takes effect only after main-looper time passes, so one second is idled before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, menu.getVisibility());

        about.findViewById(R.id.openmenu).performClick();
        about.findViewById(R.id.homescreen).performClick();
        assertEquals(HomeActivity.class.getName(), next(about).getComponent().getClassName());
        // Navigating to another screen also hides the menu.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        about.findViewById(R.id.signingcreen).performClick();
        assertEquals(SigningActivity.class.getName(), next(about).getComponent().getClassName());
        // the about entry does nothing on the about screen itself
        about.findViewById(R.id.aboutscreen).performClick();
        assertNull(next(about));
        about.findViewById(R.id.backward).performClick();
        // The back control finishes the screen.
        assertTrue(about.isFinishing());
    }
}

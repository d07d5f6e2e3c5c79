/*
 * Exercises the category grid, the subcategory popup and the search overlay of HomeActivity, and
 * then the shop list in ShopsActivity, all against the seeded Backend data. Views are found by
 * their child positions, and asynchronous replies are awaited with waitfor and loaded. The intent
 * that a click starts is taken with next and opened as the following activity, so each test walks
 * the same path a user would.
 */
package net.ixvotia.alaaeldeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends Base {

    /**
     * The child at that index must be a TextView, or the cast throws.
     */
    private static String text(ViewGroup row, int child) {
        return ((TextView) row.getChildAt(child)).getText().toString();
    }

    @Test
    public void categoryopensitssubcategoriesandasecondreplacesthem() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent());
        RecyclerView grid = home.findViewById(R.id.categorieslist);
        // The 18 cells include the blank cell at position 16.
        assertEquals(18, grid.getAdapter().getItemCount());
        // Child 0 of a grid cell is the part that takes the click.
        row(grid, 0).getChildAt(0).performClick();
        MainDialogs box = (MainDialogs) ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        ViewGroup frame = box.findViewById(R.id.categoryframe);
        assertTrue(frame.getBackground() instanceof RoundImage);
        assertEquals("مطاعم", text(frame, 2));
        RecyclerView list = box.findViewById(R.id.subcategorieslist);
        // loaded waits until the first row is no longer the loader type, 1.
        assertEquals(3, loaded(list).getItemCount());
        // listrow gives "name:count" for a row.
        assertEquals("مشويات:3", listrow(list, 0));

        // The same frame and list objects are checked again below, which shows that the popup is
        // reused and not rebuilt.
        frame.getChildAt(0).performClick();
        row(grid, 2).getChildAt(0).performClick();
        assertEquals("الكترونيات", text(frame, 2));
        // loaded would pass at once on the old three rows, so this waits for the new count
        // together with the row type 2.
        waitfor(() -> list.getAdapter().getItemCount() == 2 && list.getAdapter().getItemViewType(0) == 2);
        assertEquals("موبايلات:2", listrow(list, 0));
    }

    @Test
    public void blankcellisnotacategory() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent());
        ViewGroup blank = row(home.findViewById(R.id.categorieslist), 16);
        assertEquals("", text(blank, 1));
        // The blank cell takes no clicks, so it opens nothing.
        assertTrue(!blank.getChildAt(0).isClickable());
    }

    @Test
    public void subcategoryopensitsshopsnearestfirst() throws Exception {
        // The location is stored as floats in userinfo before the activity opens.
        located(30.0444, 31.2357);
        HomeActivity home = open(HomeActivity.class, new Intent());
        row(home.findViewById(R.id.categorieslist), 0).getChildAt(0).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.subcategorieslist);
        loaded(list);
        // Child 1 of a subcategory row opens its shops.
        row(list, 0).getChildAt(1).performClick();
        Intent intent = next(home);
        assertEquals("1", intent.getStringExtra("subcategoryid"));
        // The stored floats are widened to double here, so the expected text carries the float
        // rounding and not the literal digits.
        assertEquals((double) 30.0444f + "," + (double) 31.2357f, intent.getStringExtra("latitude") + "," + intent.getStringExtra("longitude"));
        assertEquals("مشويات", intent.getStringExtra("subcategoryname"));

        ShopsActivity shops = open(ShopsActivity.class, intent);
        assertEquals("مشويات", ((TextView) shops.findViewById(R.id.menutitle)).getText().toString());
        RecyclerView shopslist = shops.findViewById(R.id.shopslist);
        assertEquals(3, loaded(shopslist).getItemCount());
        ViewGroup first = (ViewGroup) row(shopslist, 0).getChildAt(0);
        assertEquals("مشويات الريس", text((ViewGroup) first.getChildAt(0), 0));
        // The distance is 0.00 because the stored location is the first shop's own point, as the
        // shoplatitude check below shows.
        assertEquals("0.00 كم", text((ViewGroup) first.getChildAt(2), 0));
        java.util.ArrayList<MainArrays> loadedshops = field(shops, "shops");
        // The shop images load separately from the list, and this waits until the first one is set
        // on its data.
        waitfor(() -> loadedshops.get(0).getimage() != null);

        first.performClick();
        Intent items = next(shops);
        assertEquals(ItemsActivity.class.getName(), items.getComponent().getClassName());
        assertEquals("1", items.getStringExtra("shopid"));
        assertEquals("مشويات الريس", items.getStringExtra("shopname"));
        // The distance extra is the bare number, without the unit shown on screen.
        assertEquals("0.00", items.getStringExtra("shopdistance"));
        assertEquals("30.0444", items.getStringExtra("shoplatitude"));
    }

    @Test
    public void subcategorywithnoshopshowstheemptyholder() throws Exception {
        ShopsActivity shops = open(ShopsActivity.class, new Intent().putExtra("subcategoryid", "3").putExtra("subcategoryname", "حلويات"));
        // View type 0 is the empty holder, shown when the subcategory has no shops.
        assertEquals(0, loaded(shops.findViewById(R.id.shopslist)).getItemViewType(0));
    }

    @Test
    public void searchrulesandsearchbystateandsubcategory() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent());
        View search = home.findViewById(R.id.searchscreen);
        home.searchbutton(search);
        assertEquals(View.VISIBLE, search.getVisibility());
        EditText keyword = home.findViewById(R.id.keyword);
        // Searching with no keyword, state or subcategory is refused with an alert.
        home.startsearch(search);
        assertEquals("اكتب كلمة للبحث بها او استعرض بالمحافظة والتصنيف", alert());
        // The alert is cancelled so that the next call to alert() reads the new one and not this
        // one.
        ShadowDialog.getLatestDialog().cancel();
        // A two-letter keyword is refused for being shorter than three letters.
        keyword.setText("بي");
        home.startsearch(search);
        assertEquals("كلمة البحث لا تقل عن ثلاثة احرف", alert());
        ShadowDialog.getLatestDialog().cancel();
        // Neither refused search started an activity.
        assertNull(next(home));

        home.showchoices(home.findViewById(R.id.states));
        // The same choices list is reused below for the subcategories.
        RecyclerView choices = ((MainDialogs) ShadowDialog.getLatestDialog()).getlistitems();
        row(choices, 1).getChildAt(1).performClick();
        assertEquals("الجيزة", text(home.findViewById(R.id.states), 0));
        home.showchoices(home.findViewById(R.id.subcategories));
        // The 17 entries match the 18 grid cells less the blank one.
        assertEquals(17, choices.getAdapter().getItemCount());
        row(choices, 0).getChildAt(1).performClick();
        // Choosing a category swaps the list, in place, to its three subcategories. Waiting on
        // both the count and the row type rules out the old list.
        waitfor(() -> choices.getAdapter().getItemCount() == 3 && choices.getAdapter().getItemViewType(0) == 2);
        row(choices, 1).getChildAt(1).performClick();
        assertEquals("بيتزا", text(home.findViewById(R.id.subcategories), 0));

        home.startsearch(search);
        Intent intent = next(home);
        // A search sends subcategoryid "0" and passes the chosen state and subcategory as separate
        // extras.
        assertEquals("0", intent.getStringExtra("subcategoryid"));
        assertEquals("2", intent.getStringExtra("searchstate"));
        assertEquals("2", intent.getStringExtra("searchsubcategory"));
        // closing resets the overlay and puts the blank cell back at 16
        assertEquals("اختيار المحافظة", text(home.findViewById(R.id.states), 0));
        RecyclerView grid = home.findViewById(R.id.categorieslist);
        assertEquals(18, grid.getAdapter().getItemCount());
        assertEquals("", text(row(grid, 16), 1));

        ShopsActivity shops = open(ShopsActivity.class, intent);
        RecyclerView shopslist = shops.findViewById(R.id.shopslist);
        // Only one shop matches state 2 and subcategory 2.
        assertEquals(1, loaded(shopslist).getItemCount());
        assertEquals("بيتزا الهرم", text((ViewGroup) ((ViewGroup) row(shopslist, 0).getChildAt(0)).getChildAt(0), 0));
    }

    @Test
    public void searchbykeyword() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent());
        View search = home.findViewById(R.id.searchscreen);
        home.searchbutton(search);
        ((EditText) home.findViewById(R.id.keyword)).setText("بيتزا");
        home.startsearch(search);
        Intent intent = next(home);
        // A search that starts hides the overlay.
        assertEquals(View.INVISIBLE, search.getVisibility());
        ShopsActivity shops = open(ShopsActivity.class, intent);
        assertEquals(2, loaded(shops.findViewById(R.id.shopslist)).getItemCount());
    }
}

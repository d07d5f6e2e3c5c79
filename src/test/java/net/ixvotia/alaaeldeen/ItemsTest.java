/*
 * Tests the shop page, ItemsActivity: its header, the item grid and its departments, and the item
 * dialog with its album pager and image viewer. It also covers the follow toggle kept in userinfo,
 * ratings, comments, reports, and the map and call intents. Pages come either from the real intent
 * that ShopsActivity sends or from the shop helper with fixed extras. Effects are checked in the
 * Backend tables and its request log through shopvalue, followers and lastrequest.
 */
package net.ixvotia.alaaeldeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import marketplace.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ItemsTest extends Base {

    /** The shop page opened with the extras ShopsActivity sends (point and phone of shop 1). */
    private static ItemsActivity shop(String id, int gridheight) {
        // Whatever the id, the extras carry shop 1's subcategory, point and phone. A gridheight of
        // 0 stands for an opener that sent no height.
        return open(ItemsActivity.class, new Intent().putExtra("shopid", id).putExtra("shopsubcategoryid", "1")
                .putExtra("shopname", "shop" + id).putExtra("shopstars", "&#xe922;").putExtra("shopdistance", "1.50")
                .putExtra("shopdescription", "desc" + id).putExtra("shopphone", "0222000001")
                .putExtra("shoplatitude", "30.0444").putExtra("shoplongitude", "31.2357").putExtra("gridheight", gridheight));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static ViewGroup frame(ItemsActivity page) {
        return page.findViewById(R.id.shopframe);
    }

    private static RecyclerView grid(ItemsActivity page) {
        return page.findViewById(R.id.itemslist);
    }

    private static String shopvalue(String id, String key) {
        // The Backend table is scanned in order, and null comes back when no row has that id.
        for (Map<String, String> r : Backend.table("shops")) if (r.get("id").equals(id)) return r.get(key);
        return null;
    }

    private static String lastrequest(String page) {
        String last = null;
        // The last logged request for the page wins, and the result is null when none was made.
        for (String r : Backend.requests()) if (r.startsWith(page + "?")) last = r;
        return last;
    }

    @Test
    public void shoppageshowstheshopitsitemsandcountsaview() throws Exception {
        located(30.0444, 31.2357);
        ShopsActivity shops = open(ShopsActivity.class, new Intent().putExtra("subcategoryid", "1").putExtra("subcategoryname", "مشويات"));
        RecyclerView shopslist = shops.findViewById(R.id.shopslist);
        loaded(shopslist);
        row(shopslist, 0).getChildAt(0).performClick();
        Intent intent = next(shops);
        // ShopsActivity works out the grid height and sends it, so it must be above zero.
        int height = intent.getIntExtra("gridheight", 0);
        assertTrue(height > 0);
        ItemsActivity page = open(ItemsActivity.class, intent);

        assertEquals("مشويات الريس", text(page.findViewById(R.id.menutitle)));
        assertEquals("0.00 كم", text(frame(page).getChildAt(3)));
        assertEquals("كباب وكفتة على الفحم", text(frame(page).getChildAt(6)));
        // The stars are compared as their raw glyph characters.
        assertEquals("\ue922\ue922\ue922\ue922\ue92a", text(frame(page).getChildAt(2)));
        ImageView image = (ImageView) frame(page).getChildAt(0);
        // The shop image loads on its own, so this waits until a bitmap replaces the first
        // drawable.
        waitfor(() -> image.getDrawable() instanceof BitmapDrawable);

        RecyclerView grid = grid(page);
        assertEquals(3, loaded(grid).getItemCount());
        // Two columns are used when the shop has items. The empty shop below uses one.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("كباب", text(row(grid, 0).getChildAt(1)));
        assertEquals("150", text(row(grid, 0).getChildAt(2)));
        // Opening the page sends a view count, and the shop row's views value changes once it is
        // handled.
        waitfor(() -> "121".equals(shopvalue("1", "views")));
        assertEquals(height, grid.getLayoutParams().height);
        // The height is both set on the grid and stored in userinfo for openers that send none.
        assertEquals(height, page.getSharedPreferences("userinfo", 0).getInt("gridheight", -1));

        // an opener that sends no height gets the stored one; a shop without items shows the empty holder in one column
        ItemsActivity empty = shop("3", 0);
        // Shop 3 was opened with 0, so it takes the height stored above.
        assertEquals(height, grid(empty).getLayoutParams().height);
        assertEquals(0, loaded(grid(empty)).getItemViewType(0));
        assertEquals(1, ((GridLayoutManager) grid(empty).getLayoutManager()).getSpanCount());
    }

    @Test
    public void departmentshowsonlyitsitemsandzerothewholeshop() throws Exception {
        ItemsActivity page = shop("1", 600);
        RecyclerView grid = grid(page);
        loaded(grid);
        TextView department = page.findViewById(R.id.department);
        department.performClick();
        RecyclerView list = dialog().getlistitems();
        assertEquals("اختيار القسم", text(dialog().getlisttitle()));
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is the whole-shop entry, and rows 1 and 2 are departments with their item counts.
        assertEquals("مشويات:2", listrow(list, 1));
        assertEquals("مشروبات:1", listrow(list, 2));

        // a second choice before the first reply cancels the first request
        View first = row(list, 1).getChildAt(1), second = row(list, 2).getChildAt(1);
        // Both row views were taken before any click, because the first choice closes the dialog.
        first.performClick();
        second.performClick();
        assertFalse(dialog().isShowing());
        assertEquals("مشروبات", text(department));
        assertEquals(1, loaded(grid).getItemCount());
        // The sleep and a single idle pass let any late reply to the first request land. The count
        // staying at 1 shows that reply was dropped.
        Thread.sleep(500);
        waitfor(() -> true);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("عصير مانجو", text(row(grid, 0).getChildAt(1)));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The last departments request names department 2, the second choice.
        assertEquals("departments?departmentid=2", lastrequest("departments"));

        department.performClick();
        // Row 0 returns to the whole shop, so the request goes back to shopid=1.
        row(list, 0).getChildAt(1).performClick();
        assertEquals("كل الاقسام", text(department));
        assertEquals(3, loaded(grid).getItemCount());
        assertEquals("departments?shopid=1", lastrequest("departments"));
    }

    @Test
    public void itemopensitsdialogandalbumandimagesshowoverit() throws Exception {
        ItemsActivity page = shop("1", 600);
        RecyclerView grid = grid(page);
        loaded(grid);
        // A click on the whole grid row opens the item dialog.
        row(grid, 0).performClick();
        MainDialogs item = dialog();
        assertTrue(item.isShowing());
        assertEquals("كباب", text(item.getitemname()));
        assertEquals("150", text(item.getitemprice()));
        assertEquals("كيلو كباب بلدي", text(item.getitemdescription()));
        MainPagers pages = (MainPagers) item.getitemalbum().getAdapter();
        // Item 1 has two album pages.
        assertEquals(2, pages.getCount());
        waitfor(() -> pages.getpages().get(0).getimage() != null && pages.getpages().get(1).getimage() != null);
        ImageView album = (ImageView) pages.getpages().get(0).getview();
        assertTrue(album.getDrawable() instanceof BitmapDrawable);

        ViewGroup decor = (ViewGroup) item.getWindow().getDecorView();
        int children = decor.getChildCount();
        // Tapping an album image adds a full-screen ImageView as the last child of the dialog's
        // decor view.
        album.performClick();
        assertEquals(children + 1, decor.getChildCount());
        ImageView viewer = (ImageView) decor.getChildAt(children);
        // The viewer shows the same bitmap object as the page.
        assertEquals(pages.getpages().get(0).getimage(), ((BitmapDrawable) viewer.getDrawable()).getBitmap());
        // Back removes only the viewer and leaves the dialog showing.
        item.onBackPressed();
        waitfor(() -> decor.getChildCount() == children);
        assertTrue(item.isShowing());
        album.performClick();
        // Tapping the viewer itself also closes it.
        decor.getChildAt(children).performClick();
        assertEquals(children, decor.getChildCount());
        assertTrue(item.isShowing());

        // the shop image opens the same way over the page, and back closes it
        item.cancel();
        ImageView image = (ImageView) frame(page).getChildAt(0);
        waitfor(() -> image.getDrawable() instanceof BitmapDrawable);
        ViewGroup screen = (ViewGroup) page.getWindow().getDecorView();
        int screenchildren = screen.getChildCount();
        image.performClick();
        assertEquals(screenchildren + 1, screen.getChildCount());
        // Back first closes the viewer on the page, and the activity does not finish.
        page.onBackPressed();
        assertEquals(screenchildren, screen.getChildCount());
        assertFalse(page.isFinishing());

        // an album page that the pager drops and makes again still shows its image
        ItemsActivity pizza = shop("4", 600);
        loaded(grid(pizza));
        row(grid(pizza), 0).performClick();
        ViewPager pager = dialog().getitemalbum();
        MainPagers three = (MainPagers) pager.getAdapter();
        waitfor(() -> three.getpages().get(0).getimage() != null && three.getpages().get(1).getimage() != null);
        // ViewPager keeps one page on each side by default, so moving to page 2 drops page 0 and
        // moving back makes it again. Every child still attached must then show a bitmap.
        pager.setCurrentItem(2, false);
        waitfor(() -> three.getpages().get(2).getimage() != null);
        pager.setCurrentItem(0, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(((ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        }
    }

    private static int followers(String id) {
        int n = 0;
        // Counts the followers rows for the shop.
        for (Map<String, String> r : Backend.table("followers")) if (r.get("shopid").equals(id)) n++;
        return n;
    }

    private static String follow(ItemsActivity page) {
        return text(frame(page).getChildAt(1));
    }

    @Test
    public void followtogglesandthelistsurvivesareopenedpage() throws Exception {
        SharedPreferences userinfo = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
        // The device id is stored before the page opens, so the follow request carries it.
        userinfo.edit().putString("deviceid", "dev1").apply();
        ItemsActivity page = shop("1", 600);
        View button = frame(page).getChildAt(1);
        assertEquals("متابعة المتجر", follow(page));
        button.performClick();
        assertEquals("الغاء المتابعة", follow(page));
        // A followed shop shows the button on the red colour.
        assertEquals(page.getResources().getColor(R.color.redcolor), ((ColorDrawable) button.getBackground()).getColor());
        // The seeded data has one follower for shop 1, so one follow makes two, and the new row is
        // at index 1.
        waitfor(() -> followers("1") == 2);
        assertEquals("dev1", Backend.table("followers").get(1).get("deviceid"));
        // Followed ids are kept as a comma list in userinfo, and a follow appends its id.
        assertEquals("0,1", userinfo.getString("shopslist", null));
        ItemsActivity other = shop("4", 600);
        frame(other).getChildAt(1).performClick();
        assertEquals("0,1,4", userinfo.getString("shopslist", null));

        // reopened, shop 1 is shown followed; unfollowing it keeps shop 4 in the list
        ItemsActivity again = shop("1", 600);
        assertEquals("الغاء المتابعة", follow(again));
        frame(again).getChildAt(1).performClick();
        assertEquals("متابعة المتجر", follow(again));
        assertEquals(page.getResources().getColor(R.color.greencolor), ((ColorDrawable) frame(again).getChildAt(1).getBackground()).getColor());
        waitfor(() -> followers("1") == 1);
        // Unfollowing removes only id 1, so 0 and 4 stay.
        assertEquals("0,4", userinfo.getString("shopslist", null));
        assertEquals("الغاء المتابعة", follow(shop("4", 600)));
        // Each newly opened page reads the stored list to set its label.
        assertEquals("متابعة المتجر", follow(shop("1", 600)));
    }

    @Test
    public void ratingchoiceissentandchangestheshopsrating() throws Exception {
        ItemsActivity page = shop("1", 600);
        ((ViewGroup) page.findViewById(R.id.department).getParent()).getChildAt(0).performClick();
        assertEquals("عمل تقييم", text(dialog().getlisttitle()));
        RecyclerView list = dialog().getlistitems();
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 0 is the top rating, with five star glyphs.
        assertEquals("ممتاز:\ue922\ue922\ue922\ue922\ue922", listrow(list, 0));
        // Row 4, the last choice, sends rating 1, as the logged request shows.
        row(list, 4).getChildAt(1).performClick();
        assertFalse(dialog().isShowing());
        // One vote adds one row, so the seeded table held four.
        waitfor(() -> Backend.table("ratings").size() == 5);
        // No device id is stored in this test, so string concatenation writes "null" into the
        // query.
        assertEquals("ratings?shopid=1&deviceid=null&rating=1", lastrequest("ratings"));
        ShopsActivity shops = open(ShopsActivity.class, new Intent().putExtra("subcategoryid", "1").putExtra("subcategoryname", "مشويات"));
        loaded(shops.findViewById(R.id.shopslist));
        List<MainArrays> listed = field(shops, "shops");
        // Only shop 1 is checked, and its listed rating now includes the new vote.
        for (MainArrays s : listed) if (s.getid().equals("1")) assertEquals("3.33", s.getrating());
    }

    @Test
    public void commentsshowanemptyoneisrefusedandasentonecomesback() throws Exception {
        ItemsActivity page = shop("1", 600);
        loaded(grid(page));
        // The second sibling of the department view opens the comments.
        View review = ((ViewGroup) page.findViewById(R.id.department).getParent()).getChildAt(1);
        review.performClick();
        MainDialogs box = dialog();
        assertEquals("كتابة تعليق", text(box.getlisttitle()));
        assertEquals(View.VISIBLE, box.getlistinput().getVisibility());
        RecyclerView list = box.getlistitems();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("اكل ممتاز", text(((ViewGroup) row(list, 0).getChildAt(1)).getChildAt(2)));

        // An empty comment is refused with an alert, and no request is logged.
        box.getlistbutton().performClick();
        assertEquals("اكتب تعليقك اولا", alert());
        assertNull(lastrequest("comments"));
        ShadowDialog.getLatestDialog().cancel();

        // The text contains & and =, so it must reach the backend intact and not be split as query
        // parameters.
        box.getlistfield().setText("محل جميل & نظيف = 10");
        box.getlistbutton().performClick();
        assertFalse(box.isShowing());
        List<MainArrays> comments = field(page, "comments");
        // The page's comments list grows to three once the reply is back, and reopening shows the
        // new one at row 2.
        waitfor(() -> comments.size() == 3);
        review.performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("محل جميل & نظيف = 10", text(((ViewGroup) row(list, 2).getChildAt(1)).getChildAt(2)));
        // Index 3 is the fourth row, so the seeded table held three comments.
        assertEquals("محل جميل & نظيف = 10", Backend.table("comments").get(3).get("description"));
    }

    @Test
    public void reportsendstheitemandthereason() throws Exception {
        ItemsActivity page = shop("1", 600);
        RecyclerView grid = grid(page);
        loaded(grid);
        // Grid row 1 is the item with id 2.
        row(grid, 1).performClick();
        MainDialogs item = dialog();
        // The report button opens the reasons list as a new dialog, which dialog() then returns.
        item.findViewById(R.id.reportitem).performClick();
        assertEquals("سبب الابلاغ", text(dialog().getlisttitle()));
        RecyclerView list = dialog().getlistitems();
        assertEquals(4, list.getAdapter().getItemCount());
        // The text of the chosen reason is stored as the report.
        row(list, 2).getChildAt(1).performClick();
        waitfor(() -> Backend.table("reports").size() == 1);
        Map<String, String> report = Backend.table("reports").get(0);
        assertEquals("2", report.get("itemid"));
        assertEquals("1", report.get("shopid"));
        assertEquals("سعر غير صحيح", report.get("report"));
    }

    @Test
    public void mapandcallcountandopenthegeoandtelintents() throws Exception {
        ItemsActivity page = shop("1", 600);
        // Child 4 of the frame opens the map with the shop's point, given both as the place and as
        // the query.
        frame(page).getChildAt(4).performClick();
        Intent map = next(page);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:30.0444,31.2357?q=30.0444,31.2357", map.getDataString());
        // Opening the map also sends a maps count for the shop.
        waitfor(() -> "15".equals(shopvalue("1", "maps")));
        // Child 5 dials the phone from the extras and sends a calls count.
        frame(page).getChildAt(5).performClick();
        Intent call = next(page);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0222000001", call.getDataString());
        waitfor(() -> "10".equals(shopvalue("1", "calls")));
    }
}

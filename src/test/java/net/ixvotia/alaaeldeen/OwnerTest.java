/*
 * Exercises OwnerActivity, the owner's panel, against Backend, whose tables and request log the
 * assertions read. The owner helper marks an owner paid or not, grants camera and storage, stores
 * the owner id and opens the activity while holding AsyncTask work until the activity exists.
 * Tests then drive the five tabs (shop, departments, items, comments, statistics and advertising),
 * check the Backend rows after each save or delete, and check that an unpaid owner is sent to
 * FawryActivity. MainMessages is checked for its token, banner and shop push messages. Rows are
 * read through fixed child indexes, so changing a row layout breaks helpers such as names, album
 * and choose.
 */
package net.ixvotia.alaaeldeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketplace.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class OwnerTest extends Base {

    /** The media provider a camera intent with a file asks to scan it; it answers with the file. */
    public static class Media extends ContentProvider {
        /**
         * The provider only needs to exist and answer call; creation always succeeds.
         */
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            // arg is taken as a file path, and Uri.fromFile turns it into a file Uri placed under
            // EXTRA_STREAM.
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }
        /**
         * Queries, inserts, updates and deletes all answer with null or 0.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A gallery that decodes the image itself (Robolectric's gives a blank 100x100 bitmap), so that its shape shows. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * Replaces MediaStore.Images.Media.getBitmap by decoding whatever stream the resolver
         * serves for the Uri, so the 100x80 JPEG registered by pickimage keeps its real size;
         * try-with-resources closes the stream.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Opens the panel as SigningActivity does, for an owner marked paid or not. On a device the first layout (pages 0, 1)
     * precedes the ownerpanel reply; Robolectric idles in between, so replies are held until the activity shows.
     */
    private OwnerActivity owner(String id, boolean paid) throws Exception {
        // Backend keeps paid status per owner id, and the panel reads it when it loads.
        Backend.setpaid(id, paid);
        // Granting both up front keeps the panel from asking when it resumes, except in the test
        // that denies them on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("ownerid", id).apply();
        // Tasks submitted while the activity opens are collected here instead of run, so no reply
        // can land before the first layout.
        List<Runnable> held = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        OwnerActivity owner = open(OwnerActivity.class, new Intent().putExtra("ownerid", id));
        // The normal executor is restored before the held tasks are replayed, so any task they
        // start runs as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Held tasks run in submission order on the serial executor.
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        // For a paid owner, the form loader hides once the panel reply has filled the page; an
        // unpaid owner is sent away, so there is nothing to wait for.
        if (paid) waitfor(() -> owner.findViewById(R.id.formloader).getVisibility() != View.VISIBLE);
        return owner;
    }

    /**
     * Selects a tab by position, then calls waitfor once so the work started by the selection can
     * run before the page is read.
     */
    private static void tab(OwnerActivity owner, int position) throws Exception {
        ((TabLayout) owner.findViewById(R.id.ownertab)).getTabAt(position).select();
        waitfor(() -> true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The save button is taken to be the last child of the form that holds shopdescription; adding
     * a view after it would change what gets clicked.
     */
    private static void save(OwnerActivity owner) {
        ViewGroup form = (ViewGroup) owner.findViewById(R.id.shopdescription).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    /** The activity started next, with its typeid. */
    private static String started(Activity activity) {
        // Returns the class name with the typeid appended, for example FawryActivity's name
        // followed by 1; the suffix is 0 when the extra is missing.
        Intent intent = next(activity);
        return intent.getComponent().getClassName() + intent.getIntExtra("typeid", 0);
    }

    /**
     * Clicks child 1 of the given row in the open dialog's list, the part of a list row that
     * reacts to taps.
     */
    private static void choose(int position) throws Exception {
        row(dialog().getlistitems(), position).getChildAt(1).performClick();
    }

    /** Row names, with the count where shown. */
    private static String names(RecyclerView list) throws Exception {
        // Rows are read only after the first row stops being view type 1, so the text comes from
        // the filled list rather than its earlier state.
        waitfor(() -> list.getAdapter().getItemViewType(0) != 1);
        String names = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ViewGroup frame = (ViewGroup) row(list, i).getChildAt(1);
            TextView count = (TextView) frame.getChildAt(1);
            // The name is child 2 of the row frame and the count is child 1; a visible count reads
            // as name:count; and a hidden one as name; so two departments holding 2 and 1 items
            // give "…:2;…:1;".
            names += ((TextView) frame.getChildAt(2)).getText() + (count.getVisibility() == View.VISIBLE ? ":" + count.getText() : "") + ";";
        }
        return names;
    }

    /** Per album row: "+" the add slot, "x" an image. */
    private static String album(RecyclerView album) throws Exception {
        String rows = "";
        for (int i = 0; i < album.getAdapter().getItemCount(); i++) {
            // Child 1 of a row is visible only in the add slot, so two images with room for a
            // third read xx+.
            rows += row(album, i).getChildAt(1).getVisibility() == View.VISIBLE ? "+" : "x";
        }
        return rows;
    }

    /** The add slot, then an image from the album given back as a content Uri. */
    private static void pickimage(OwnerActivity owner, RecyclerView album) throws Exception {
        // The add slot is the last row of the album.
        row(album, album.getAdapter().getItemCount() - 1).getChildAt(1).performClick();
        // Option 1 of the source dialog starts a pick; option 0 is the camera, as
        // newshopinformationissaved uses it.
        choose(1);
        var pick = shadowOf(owner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked content Uri is served by the resolver shadow as a 100x80 JPEG, compressed at
        // quality 90.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(owner.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // The pick result comes back with the Uri as its data, as a gallery returns it.
        shadowOf(owner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * Clicks a delete control, checks that the confirmation alert opened, then clicks the first
     * alert button, which these tests use as the confirming one.
     */
    private static void confirmdelete(View button) {
        button.performClick();
        assertTrue(alert().startsWith("هل انت متاكد"));
        dialog().getalertbuttons().getChildAt(0).performClick();
    }

    /**
     * Arguments come in key, value pairs, so their count must be even.
     */
    private static RemoteMessage message(String... keyvalues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyvalues.length; i += 2) data.put(keyvalues[i], keyvalues[i + 1]);
        // "to" only fills the recipient the builder requires; the tests read nothing but the data
        // map.
        return new RemoteMessage.Builder("to").setData(data).build();
    }

    /** Delivers a "shop" message: the stars and distance its notification opens the shop with. */
    private static String shopintent(MainMessages messages, String latitude, String longitude, String rating) {
        // Each call posts the notification that notification() then reads.
        messages.onMessageReceived(message("type", "shop", "title", "متجر جديد", "body", "افتتاح", "value", "4", "subcategoryid", "2", "name", "بيتزا روما",
                "phone", "0222000004", "latitude", latitude, "longitude", longitude, "rating", rating));
        // The intent inside the notification's PendingIntent is read through its shadow.
        Intent shop = shadowOf(notification().contentIntent).getSavedIntent();
        // Stars and distance are joined as stars|distance.
        return shop.getStringExtra("shopstars") + "|" + shop.getStringExtra("shopdistance");
    }

    /**
     * Reads notification id 0; the tests rely on every message being posted under that id, so each
     * one replaces the last.
     */
    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void paidownerpanelfillsthetabs() throws Exception {
        OwnerActivity owner = owner("1", true);
        assertEquals("مشويات الريس", text(owner, R.id.shopname));
        // For an existing shop, the name field's container and the states picker are both hidden.
        assertEquals(View.GONE, ((View) owner.findViewById(R.id.shopname).getParent()).getVisibility());
        assertEquals(View.GONE, owner.findViewById(R.id.states).getVisibility());
        TabLayout tabs = owner.findViewById(R.id.ownertab);
        // Each ownerpages entry is comma separated: field 1 is the tab title and field 2 the page
        // heading.
        String[] pages = owner.getResources().getStringArray(R.array.ownerpages);
        assertEquals(5, tabs.getTabCount());
        // Walking from tab 4 down to 0 ends on page 0, so the final check sees page 0 rebuilt
        // after the other pages were shown.
        for (int i = 4; i >= 0; i--) {
            tab(owner, i);
            assertEquals(pages[i].split(",")[1], tabs.getTabAt(i).getText().toString());
            assertEquals(pages[i].split(",")[2], text(owner, R.id.menutitle));
        }
        // page 0 built again from the loaded shop
        assertEquals("القاهرة مشويات", text(owner, R.id.shopstate) + " " + text(owner, R.id.shopsubcategory));
    }

    @Test
    public void unpaidowneristorenew() throws Exception {
        OwnerActivity owner = owner("1", false);
        // An unpaid owner's panel finishes and starts FawryActivity with typeid 1, and shows no
        // alert.
        waitfor(owner::isFinishing);
        assertEquals(FawryActivity.class.getName() + 1, started(owner));
        assertNull(alert());
    }

    @Test
    @Config(shadows = Gallery.class)
    public void newshopinformationissaved() throws Exception {
        // A stored device position of 30.05, 31.25; the map tap below must move the target away
        // from it.
        located(30.05, 31.25);
        // Owner 3 has no shop yet, so the states picker shows and the name is empty.
        OwnerActivity owner = owner("3", true);
        assertEquals(View.VISIBLE, owner.findViewById(R.id.states).getVisibility());
        assertEquals("", text(owner, R.id.shopname));
        owner.findViewById(R.id.states).performClick();
        choose(1);
        owner.findViewById(R.id.subcategories).performClick();
        // The first choice leads to a second list; its rows are picked once the first one reaches
        // view type 2.
        choose(0);
        waitfor(() -> dialog().getlistitems().getAdapter().getItemViewType(0) == 2);
        choose(1);
        assertEquals("الجيزة", text(owner, R.id.shopstate));
        assertEquals("بيتزا", text(owner, R.id.shopsubcategory));

        View map = ((ViewGroup) owner.findViewById(R.id.shopmap)).getChildAt(0);
        // A down and an up at the same point and time make one tap on the map view.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        LatLng point = ((GoogleMap) field(owner, "googlemap")).getCameraPosition().target;
        // The stored latitude reads back as the float 30.05 widened to double, so inequality shows
        // the tap moved the camera target.
        assertTrue(point.latitude != (double) 30.05f);
        ((EditText) owner.findViewById(R.id.shopname)).setText("متجر كريم");
        ((EditText) owner.findViewById(R.id.shopphone)).setText("0100");
        ((EditText) owner.findViewById(R.id.shopdescription)).setText("ادوات");
        save(owner); // refused: no image yet
        assertFalse(Backend.requests().stream().anyMatch(r -> r.startsWith("ownerpanelupdate")));

        // Registers Media under the MediaStore authority so the scan call on the camera path is
        // answered.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        View image = owner.findViewById(R.id.shopimage);
        // The blank background is kept to show it changes once an image is taken.
        Object blank = image.getBackground();
        image.performClick();
        choose(0);
        var camera = shadowOf(owner).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera by writing a 100x80 JPEG to the output path the intent asked for.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(output.getPath()); // the camera held the phone upright
        // ORIENTATION_ROTATE_90 requires the panel to turn the image a quarter, swapping width and
        // height.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(owner).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(image.getBackground() != blank);
        MainArrays taken = field(owner, "shop");
        // 100x80 turned a quarter becomes 80x100, and 800x1000 is ten times that, so the panel
        // both rotates and scales the taken image.
        assertEquals("800x1000", taken.getimage().getWidth() + "x" + taken.getimage().getHeight());
        save(owner);
        waitfor(() -> alert() != null);
        assertEquals("تم الحفظ بنجاح", alert());
        // Once the first save has created the shop, the states picker hides.
        assertEquals(View.GONE, owner.findViewById(R.id.states).getVisibility());
        // Row 7 of the shops table is the new shop, and both ids of 2 come from the choices above.
        Map<String, String> shop = Backend.table("shops").get(7);
        assertEquals("2 2 متجر كريم 0100", shop.get("stateid") + " " + shop.get("subcategoryid") + " " + shop.get("name") + " " + shop.get("phone"));
        // The saved coordinates are the full double values of the map target after the tap.
        assertEquals(point.latitude + "," + point.longitude, shop.get("latitude") + "," + shop.get("longitude"));
        // The last request carries the image as an image parameter.
        assertTrue(Backend.requests().get(Backend.requests().size() - 1).contains("&image="));
    }

    @Test
    public void refusedcameraandstoragearenotaskedagain() throws Exception {
        OwnerActivity owner = owner("1", true);
        // The permissions are withdrawn after the panel opened with them granted, so the next
        // resume asks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        owner.onResume();
        var asked = shadowOf(owner).getLastRequestedPermission();
        owner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        owner.onResume(); // back from the permission dialog
        // assertSame passes only if the second resume made no request, because a new request would
        // replace the last requested permission.
        assertSame(asked, shadowOf(owner).getLastRequestedPermission());
    }

    @Test
    public void updaterefusesanemptyfield() throws Exception {
        OwnerActivity owner = owner("1", true);
        // Waits for the shop image to load, since a missing image would also block the save.
        waitfor(() -> owner.getshop().getimage() != null);
        ((EditText) owner.findViewById(R.id.shopphone)).setText(" ");
        save(owner);
        assertFalse(Backend.requests().stream().anyMatch(r -> r.startsWith("ownerpanelupdate")));

        ((EditText) owner.findViewById(R.id.shopphone)).setText("0222000009");
        save(owner);
        waitfor(() -> alert() != null);
        assertEquals("تم الحفظ بنجاح", alert());
        // Row 0 of shops is owner 1's shop.
        assertEquals("0222000009", Backend.table("shops").get(0).get("phone"));
    }

    @Test
    public void departmentsaddrenamedelete() throws Exception {
        OwnerActivity owner = owner("1", true);
        tab(owner, 1);
        // The first child of the list's parent is the add control, and the dialog's field and
        // button create the department.
        RecyclerView list = owner.findViewById(R.id.departmentslist);
        ((ViewGroup) list.getParent()).getChildAt(0).performClick();
        dialog().getlistfield().setText("حلويات");
        dialog().getlistbutton().performClick();
        waitfor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("مشويات;مشروبات;حلويات;", names(list));

        // Department 0 is selected on the items page, so renaming it must also update that page's
        // department label.
        tab(owner, 2);
        owner.findViewById(R.id.departments).performClick();
        choose(0);
        tab(owner, 1);
        row(list, 0).getChildAt(1).performClick();
        dialog().getlistfield().setText("مشويات مصرية");
        dialog().getlistbutton().performClick();
        assertEquals("مشويات مصرية;مشروبات;حلويات;", names(list));
        assertEquals("مشويات مصرية", text(owner, R.id.department));

        // The delete control is the first child of row 0's frame; once the department is gone, the
        // items page falls back to all departments with one item left.
        confirmdelete(((ViewGroup) row(list, 0).getChildAt(1)).getChildAt(0));
        RecyclerView items = owner.findViewById(R.id.itemslist);
        assertEquals("مشروبات;حلويات;", names(list));
        waitfor(() -> items.getAdapter().getItemViewType(0) == 2);
        assertEquals("كل الاقسام", text(owner, R.id.department));
        assertEquals(1, items.getAdapter().getItemCount());
        // Owner 1's shop keeps two departments in the table.
        assertEquals(2, Backend.table("departments").stream().filter(d -> d.get("shopid").equals("1")).count());
    }

    @Test
    public void itemsfilteradddelete() throws Exception {
        OwnerActivity owner = owner("1", true);
        tab(owner, 2);
        RecyclerView items = owner.findViewById(R.id.itemslist);
        owner.findViewById(R.id.departments).performClick();
        // Item counts per department before any change: two in the first and one in the second.
        assertEquals("مشويات:2;مشروبات:1;", names(dialog().getlistitems()));
        choose(1);
        waitfor(() -> items.getAdapter().getItemViewType(0) == 2);
        assertEquals("مشروبات", text(owner, R.id.department));
        assertEquals("عصير مانجو", ((TextView) row(items, 0).getChildAt(1)).getText().toString());

        ((ViewGroup) ((ViewGroup) items.getParent()).getChildAt(0)).getChildAt(0).performClick();
        // The add control clicked above opens this edit dialog with an album for the new item.
        MainDialogs edit = dialog();
        RecyclerView album = edit.findViewById(R.id.itemalbum);
        // A new item's album holds only the add slot.
        assertEquals("+", album(album));
        pickimage(owner, album);
        assertEquals("x+", album(album));
        edit.findViewById(R.id.departments).performClick();
        choose(1);
        ((EditText) edit.findViewById(R.id.itemname)).setText("شاي");
        ((EditText) edit.findViewById(R.id.itemprice)).setText("10");
        ((EditText) edit.findViewById(R.id.itemdescription)).setText("شاي بالنعناع");
        edit.findViewById(R.id.itemupdate).performClick();
        waitfor(() -> items.getAdapter().getItemViewType(0) == 2);
        assertEquals("كل الاقسام", text(owner, R.id.department));
        assertEquals(4, items.getAdapter().getItemCount());
        // Row 8 of items is the new one, in department 2, with the picked image stored as
        // 1001.jpg.
        Map<String, String> added = Backend.table("items").get(8);
        assertEquals("1 2 شاي 1001.jpg", added.get("shopid") + " " + added.get("departmentid") + " " + added.get("name") + " " + added.get("album"));

        // Child 4 of an item row is its delete control; row 0 is item id 1.
        confirmdelete(row(items, 0).getChildAt(4));
        waitfor(() -> items.getAdapter().getItemViewType(0) == 2);
        assertEquals(3, items.getAdapter().getItemCount());
        assertFalse(Backend.table("items").stream().anyMatch(i -> i.get("id").equals("1")));
        owner.findViewById(R.id.departments).performClick();
        // One item left the first department and one joined the second.
        assertEquals("مشويات:1;مشروبات:2;", names(dialog().getlistitems()));
    }

    @Test
    public void albumaddslotonlybelowthree() throws Exception {
        OwnerActivity owner = owner("1", true);
        tab(owner, 2);
        RecyclerView items = owner.findViewById(R.id.itemslist);
        waitfor(() -> items.getAdapter().getItemViewType(0) == 2);
        // Child 3 of an item row opens its edit dialog; this item already has two images.
        row(items, 0).getChildAt(3).performClick();
        MainDialogs edit = dialog();
        RecyclerView album = edit.findViewById(R.id.itemalbum);
        assertEquals("xx+", album(album));
        pickimage(owner, album);
        // At three images the add slot is gone.
        assertEquals("xxx", album(album));
        edit.findViewById(R.id.itemupdate).performClick();
        waitfor(() -> items.getAdapter().getItemViewType(0) == 2);
        // The picked image is appended after the two stored ones.
        assertEquals("1.jpg,2.jpg,1001.jpg", Backend.table("items").get(0).get("album"));

        // the stored third image is an image, not the add slot
        row(items, 0).getChildAt(3).performClick();
        assertEquals("xxx", album(album));
        // The panel's album list for the dialog; its images load asynchronously and must all be
        // present before one is deleted.
        List<MainArrays> images = field(owner, "itemsalbums");
        waitfor(() -> images.stream().allMatch(image -> image.getimage() != null));
        // Child 2 of an album row deletes that image; removing the first leaves two and brings
        // back the add slot.
        row(album, 0).getChildAt(2).performClick();
        waitfor(() -> Backend.table("items").get(0).get("album").equals("2.jpg,1001.jpg"));
        assertEquals("xx+", album(album));
    }

    @Test
    public void commentdeleteafterconfirmation() throws Exception {
        OwnerActivity owner = owner("1", true);
        tab(owner, 3);
        RecyclerView list = owner.findViewById(R.id.commentslist);
        assertEquals("اكل ممتاز;خدمة سريعة;", names(list));
        // Deletes the second comment, which is id 2 in the table.
        confirmdelete(((ViewGroup) row(list, 1).getChildAt(1)).getChildAt(0));
        waitfor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("اكل ممتاز;", names(list));
        assertFalse(Backend.table("comments").stream().anyMatch(c -> c.get("id").equals("2")));
    }

    @Test
    public void statisticsandadvertisingrequestandpushedprice() throws Exception {
        OwnerActivity owner = owner("1", true);
        tab(owner, 4);
        // Each statistic reads as label:value.
        assertEquals("مشاهدات المتجر:120;مرات فتح الخريطة:14;مرات الاتصال:9;المتابعون:1;", names(owner.findViewById(R.id.statisticslist)));
        ViewGroup frame = owner.findViewById(R.id.advertisementframe);
        TextView message = (TextView) frame.getChildAt(0), button = (TextView) frame.getChildAt(1);
        assertTrue(message.getText().toString().startsWith("يمكنك طلب"));
        assertEquals("الطلب", button.getText().toString());
        // Requesting advertising sets the shop's advertisement column to 0, and the panel then
        // shows the pending text and hides the button.
        button.performClick();
        waitfor(() -> "0".equals(Backend.table("shops").get(0).get("advertisement")));
        assertTrue(Backend.requests().contains("request?ownerid=1&shopid=1"));
        assertTrue(message.getText().toString().startsWith("طلبك لحجز"));
        assertEquals(View.GONE, button.getVisibility());

        // Backend approves at price 500, and the banner message with value 500 must update the
        // already open panel to ask for payment.
        Backend.approveadvertisement("1", "500");
        Robolectric.buildService(MainMessages.class).create().get()
                .onMessageReceived(message("type", "banner", "title", "اعلان", "body", "موافقة", "value", "500"));
        waitfor(() -> true);
        assertTrue(message.getText().toString().contains("برجاء دفع 500 جنيه"));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("الدفع", button.getText().toString());
        button.performClick();
        // Paying for advertising opens FawryActivity with typeid 2, while renewal uses 1.
        assertEquals(FawryActivity.class.getName() + 2, started(owner));
    }

    @Test
    public void advertisementframestates() throws Exception {
        OwnerActivity first = owner("1", true);
        tab(first, 4);
        ((ViewGroup) first.findViewById(R.id.advertisementframe)).getChildAt(1).performClick();
        waitfor(() -> "0".equals(Backend.table("shops").get(0).get("advertisement")));

        // A freshly opened panel after the request shows it as pending, with no button.
        OwnerActivity pending = owner("1", true);
        tab(pending, 4);
        ViewGroup frame = pending.findViewById(R.id.advertisementframe);
        assertTrue(((TextView) frame.getChildAt(0)).getText().toString().startsWith("طلبك لحجز"));
        assertEquals(View.GONE, frame.getChildAt(1).getVisibility());

        Backend.approveadvertisement("1", "750");
        // After approval at 750, a fresh panel shows that price and the pay button.
        OwnerActivity approved = owner("1", true);
        tab(approved, 4);
        ViewGroup priced = approved.findViewById(R.id.advertisementframe);
        assertTrue(((TextView) priced.getChildAt(0)).getText().toString().endsWith("برجاء دفع 750 جنيه"));
        assertEquals("الدفع", ((TextView) priced.getChildAt(1)).getText().toString());
        priced.getChildAt(1).performClick();
        assertEquals(FawryActivity.class.getName() + 2, started(approved));
    }

    @Test
    public void pushmessagestokenbannerandshop() throws Exception {
        located(30.0444, 31.2357);
        MainMessages messages = Robolectric.buildService(MainMessages.class).create().get();
        // The new token is saved as deviceid in userinfo and later identifies the follower.
        messages.onNewToken("token7");
        assertEquals("token7", RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).getString("deviceid", null));

        messages.onMessageReceived(message("type", "banner", "title", "اعلان", "body", "موافقة", "value", "300"));
        // A banner message broadcasts advertisement with its value as price, and its notification
        // opens nothing.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("advertisement 300", broadcast.getAction() + " " + broadcast.getStringExtra("price"));
        assertEquals("اعلان", notification().extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification().contentIntent);

        // distance from the stored position, stars as MainArrays.getstars: whole, >= .8 one more, (.2, .8) a half
        String star = "&#xe922;";
        // Rating 2.1 has a whole part of 2 and a fraction of .1, not above .2, so two stars; the
        // shop lies 4.33 from the stored position.
        assertEquals(star + star + "|4.33", shopintent(messages, "30.0131", "31.2089", "2.1"));
        // The fraction .85 of 4.85 is at least .8, so four stars become five.
        assertEquals(star + star + star + star + star + "|4.33", shopintent(messages, "30.0131", "31.2089", "4.85"));
        // The fraction of 3.5 lies in (.2, .8), so the half glyph follows three stars; this shop
        // lies 0.75 away.
        assertEquals(star + star + star + "&#xe92a;|0.75", shopintent(messages, "30.0500", "31.2400", "3.5"));
        // The last shop message's notification has replaced the banner's.
        assertEquals("متجر جديد", notification().extras.getString(Notification.EXTRA_TITLE));
        Intent shop = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(ItemsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("4 بيتزا روما 30.0500", shop.getStringExtra("shopid") + " " + shop.getStringExtra("shopname") + " " + shop.getStringExtra("shoplatitude"));
        ItemsActivity items = open(ItemsActivity.class, shop);
        ((ViewGroup) items.findViewById(R.id.shopframe)).getChildAt(1).performClick();
        // Child 1 of the shop frame follows the shop, which adds a second follower row carrying
        // the saved token.
        waitfor(() -> Backend.table("followers").size() == 2);
        assertEquals("token7", Backend.table("followers").get(1).get("deviceid"));
    }
}

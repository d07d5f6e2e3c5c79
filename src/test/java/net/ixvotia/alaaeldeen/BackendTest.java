/*
 * Calls MainTasks directly, with a listener that appends every callback to one list, so each step
 * waits on the size of that list. A text reply adds one entry, and an image reply adds two: the
 * bitmap, then its descriptor. That is why the sizes step 1, 3, 5. The error test uses
 * HomeActivity as the listener and reads the alert it shows.
 */
package net.ixvotia.alaaeldeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The app's own MainTasks and MainRequests against the backend stand-in: a text page, an image, a missing one and an error reply. */
public class BackendTest extends Base {

    static class Replies implements MainListeners {
        final List<Object> replies = new ArrayList<>();

        public void fetchtext(JSONArray result) {
            replies.add(result);
        }

        /**
         * Each image reply adds two entries, which keeps the bitmap at an even index and its
         * descriptor right after it.
         */
        public void fetchimage(Bitmap image, JSONObject imageobject) {
            replies.add(image);
            replies.add(imageobject);
        }

        public void fetcherror(String error) {
            replies.add(error);
        }

        public void onClick(View view) {
        }
    }

    @Test
    public void textpageandimage() throws Exception {
        Replies replies = new Replies();
        // The reply's action joins the first two arguments, so this request comes back as
        // "subcategoriestext".
        new MainTasks(replies).execute("subcategories", "text", "categoryid=3");
        waitfor(() -> replies.replies.size() == 1);
        JSONArray text = (JSONArray) replies.replies.get(0);
        assertEquals("subcategoriestext", text.getJSONObject(0).getString("action"));
        // Element 0 of the reply is a header object, and element 1 is the array of rows.
        assertEquals("موبايلات", text.getJSONArray(1).getJSONObject(0).getString("name"));
        assertEquals("2", text.getJSONArray(1).getJSONObject(0).getString("count"));

        // The descriptor splits the path "4/3.jpg" into id 4 and name 3.jpg, and its type joins
        // the first two arguments.
        new MainTasks(replies).execute("items", "album", "4/3.jpg");
        waitfor(() -> replies.replies.size() == 3);
        assertNotNull(replies.replies.get(1));
        JSONObject image = (JSONObject) replies.replies.get(2);
        assertEquals("4", image.getString("id"));
        assertEquals("3.jpg", image.getString("name"));
        assertEquals("itemsalbum", image.getString("type"));

        // a missing image gives the app's blank image, once a screen has handed on the app's resources
        open(HomeActivity.class, new Intent());
        new MainTasks(replies).execute("items", "album", "4/9.jpg");
        waitfor(() -> replies.replies.size() == 5);
        // Index 3 is the bitmap of this third reply, and index 4 is its descriptor.
        assertNotNull(replies.replies.get(3));
    }

    @Test
    public void errorreplyisshownfromtheerrorcodes() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent());
        // The wrong password makes the backend send an error, which HomeActivity turns into the
        // alert text checked below.
        new MainTasks(home).execute("signin", "text", "deviceid=x&username=ahmed&password=wrong");
        waitfor(() -> alert() != null);
        assertEquals("اسم المستخدم او كلمة المرور غير صحيحة", alert());
    }
}

/*
 * Rotates banner images in one ImageView and opens the item screen for a banner tied to a shop.
 * fetchtext receives the banner list, starts one MainTasks image download per banner and records
 * it, and fetchimage attaches each arriving bitmap to the banner whose icon matches its id. Being
 * a Handler, it reposts a runnable every 3000 ms once startbanners is called, and each tick shows
 * the next banner whose image has arrived. The view tag written by switchbanners is what onClick
 * reads to find the banner, while fetcherror clears it; cleartasks stops the timer and cancels
 * pending downloads.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBanners extends Handler implements MainListeners {

    private Activity activity;
    private ImageView bannerimage;
    /**
     * Position of the banner shown on the next tick; wraps back to 0 after the last one.
     */
    private Integer bannerindex = 0;
    private ArrayList<MainArrays> banners = new ArrayList<>();
    private Runnable runnable;

    public MainBanners(Activity activity, ImageView bannerimage) {
        this.activity = activity;
        this.bannerimage = bannerimage;
        bannerimage.setOnClickListener(this);
        // Stores the application resources in the static MainRequests.resources field whenever a
        // banner rotator is built.
        MainRequests.resources = activity.getApplicationContext().getResources();

        // Reposts itself after each switch, so the cycle keeps going until stopbanners removes it.
        runnable = new Runnable() {
            @Override
            public void run() {
                switchbanners();
                postDelayed(this, 3000);
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            // The tag has the form "banners,<index>", so tag[1] is the position in the banners
            // list.
            String[] tag = ((String) view.getTag()).split(",");
            Integer index = Integer.valueOf(tag[1]);

            if (tag[0].equals("banners")) {
                Intent intent = new Intent(activity, ItemsActivity.class);
                // Passes five banner heights minus 50 dp in pixels; with a 300 px banner at
                // density 2 that is 1500 - 100 = 1400.
                intent.putExtra("gridheight", (int) (5 * bannerimage.getHeight() - 50 * activity.getResources().getDisplayMetrics().density));
                intent.putExtra("shopid", banners.get(index).getid());
                intent.putExtra("shopsubcategoryid", banners.get(index).getsubcategoryid());
                intent.putExtra("shopname", banners.get(index).getname());
                intent.putExtra("shopstars", banners.get(index).getstars());
                intent.putExtra("shopdistance", banners.get(index).getdistance());
                intent.putExtra("shopdescription", banners.get(index).getdescription());
                intent.putExtra("shopphone", banners.get(index).getphone());
                intent.putExtra("shoplatitude", banners.get(index).getlatitude());
                intent.putExtra("shoplongitude", banners.get(index).getlongitude());
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void fetchtext(JSONArray result) throws JSONException {
        // The result array holds the action object at index 0, the banner rows at 1 and a shop
        // marker array at 2.
        JSONObject actionobject = result.getJSONObject(0);
        JSONArray dataarray = result.getJSONArray(1);
        JSONArray shopid = result.getJSONArray(2);

        if (actionobject.get("action").equals("bannerstext")) {
            if (dataarray.length() > 0) {
                for (int x=0; x<dataarray.length(); x++) {
                    JSONObject bannersobject = dataarray.getJSONObject(x);

                    MainTasks task = new MainTasks(this);
                    // Each banner's image is requested as its id plus ".jpg", and fetchimage later
                    // matches the returned id against the icon stored below.
                    task.execute("banners", "images", bannersobject.getString("id") + ".jpg");

                    MainArrays array = new MainArrays();
                    array.seticon(bannersobject.getString("id"));

                    // A first marker element of "0" means the banners carry no shop data, so the
                    // shop fields and id stay null and switchbanners writes no tag for them.
                    if (!shopid.getString(0).equals("0")) {
                        array.setid(bannersobject.getString("shopid"));
                        array.setsubcategoryid(bannersobject.getString("subcategoryid"));
                        array.setname(bannersobject.getString("name"));
                        array.setdescription(bannersobject.getString("description"));
                        array.setdistance(bannersobject.getString("distance"));
                        array.setrating(bannersobject.getString("rating"));
                        array.setlatitude(bannersobject.getString("latitude"));
                        array.setlongitude(bannersobject.getString("longitude"));
                        array.setphone(bannersobject.getString("phone"));
                    }

                    array.settask(task);
                    banners.add(array);
                }
            }
        }
    }

    @Override
    public void fetchimage(Bitmap image, JSONObject imageobject) throws JSONException {
        String imageid = imageobject.getString("id");

        if (imageobject.getString("type").equals("bannersimages")) {
            for (int x=0; x<banners.size(); x++) {
                // Only the first banner whose icon equals the returned id receives the bitmap.
                if (banners.get(x).geticon().equals(imageid)) {
                    banners.get(x).setimage(image);
                    break;
                }
            }
        }
    }

    @Override
    public void fetcherror(String error) {
        // A null tag makes onClick ignore taps on the placeholder.
        bannerimage.setTag(null);
        bannerimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bannerimage.setBackgroundResource(R.color.hintcolor);
        bannerimage.setImageResource(R.drawable.blankimage);
    }

    public void switchbanners() {
        // A banner whose image has not arrived holds the rotation: the index is not advanced, so
        // the same banner is retried on the next tick.
        if (banners.size() > 0 && banners.get(bannerindex).getimage() != null) {
            if (banners.get(bannerindex).getid() != null) {
                bannerimage.setTag("banners," + bannerindex);
            }

            bannerimage.setImageBitmap(banners.get(bannerindex).getimage());
            bannerindex++;

            // With three banners the index runs 0, 1, 2 and wraps to 0 after showing the third.
            if (bannerindex == banners.size()) {
                bannerindex = 0;
            }
        }
    }

    public void startbanners() {
        // The first switch happens 3000 ms after this call, not immediately.
        postDelayed(runnable, 3000);
    }

    public void stopbanners() {
        removeCallbacks(runnable);
    }

    public void cleartasks() {
        stopbanners();
        for (int x=0; x<banners.size(); x++) {
            // Only tasks not yet finished are cancelled, with interruption allowed.
            if (banners.get(x).gettask() != null && banners.get(x).gettask().getStatus() != AsyncTask.Status.FINISHED) {
                banners.get(x).gettask().cancel(true);
            }
        }
    }
}

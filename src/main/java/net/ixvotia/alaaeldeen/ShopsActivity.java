/*
 * Shows a horizontal list of shops for a subcategory, or for a search when the subcategory id is
 * "0", with a banner slideshow above it. onCreate starts two MainTasks: one for the shop list that
 * reports to this activity, and one for banners that reports to MainBanners. fetchtext adds the
 * shops in the reply to the shops list, sorts it and ends the adapter's loading state. fetchimage
 * later attaches a bitmap to the shop with a matching id. A click on a view tagged
 * "shops,<position>" opens ItemsActivity with that shop's details, and onDestroy cancels the
 * tasks.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsActivity extends Activity implements MainListeners {
    private RecyclerView shopslist;
    /**
     * Given to the adapter in onCreate and filled by fetchtext; fetchimage and onClick look shops
     * up here by id and by position.
     */
    private ArrayList<MainArrays> shops = new ArrayList<>();
    private MainTasks shopstask,bannerstask;
    private MainDialogs alertdialog;
    private MainBanners mainbanners;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopsscreen);
        MainFonts.setfont(this.findViewById(android.R.id.content));

        Intent currentintent = getIntent();
        String intentsubcategoryid = currentintent.getStringExtra("subcategoryid");
        String intentsubcategoryname = currentintent.getStringExtra("subcategoryname");
        TextView menutitle = (TextView) findViewById(R.id.menutitle);
        menutitle.setText(intentsubcategoryname);

        shopslist = (RecyclerView) findViewById(R.id.shopslist);
        shopslist.setHasFixedSize(true);

        LinearLayoutManager mainlayoutmanager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        shopslist.setLayoutManager(mainlayoutmanager);

        alertdialog = new MainDialogs(this,R.layout.alertdialog);

        MainAdapters mainadapters = new MainAdapters(this,shops,"shops");
        // The adapter stays in its loading state until fetchtext clears it.
        mainadapters.isloading(true);
        shopslist.setAdapter(mainadapters);

        shopstask = new MainTasks(this);

        SharedPreferences shoppreferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        // Location is stored as floats and reads 0.0 when nothing was saved; e.g. 30.5 and 31.25
        // give "&latitude=30.5&longitude=31.25".
        double latitude = shoppreferences.getFloat("latitude", 0f);
        double longitude = shoppreferences.getFloat("longitude", 0f);
        String location = "&latitude=" + latitude + "&longitude=" + longitude;

        // Subcategory "0" means a search. The extra must be present, since a missing one is null
        // and equals would throw.
        if (intentsubcategoryid.equals("0")) {
            String intentsearchkeyword = currentintent.getStringExtra("searchkeyword");
            // encode the typed keyword so characters like & or + can't alter the request
            if (intentsearchkeyword != null) {
                try {
                    intentsearchkeyword = URLEncoder.encode(intentsearchkeyword, "UTF-8");
                } catch (UnsupportedEncodingException exception) {
                    // UTF-8 is always supported
                }
            }
            String intentsearchstate = currentintent.getStringExtra("searchstate");
            String intentsearchsubcategory = currentintent.getStringExtra("searchsubcategory");
            // A missing keyword, state or subcategory extra appears as the text "null" in this
            // query.
            String searchquery = "searchkeyword=" + intentsearchkeyword + "&searchstate=" + intentsearchstate + "&searchsubcategory=" + intentsearchsubcategory;

            // Both branches send a "text" request, with the location appended to the form data.
            shopstask.execute("search","text",searchquery + location);
        } else {
            shopstask.execute("shops","text","subcategoryid=" + intentsubcategoryid + location);
        } //if

        ImageView bannerimage = (ImageView) findViewById(R.id.bannerimage);
        mainbanners = new MainBanners(this,bannerimage);

        // Banner replies go to MainBanners instead of this activity, because it is this task's
        // listener.
        bannerstask = new MainTasks(mainbanners);
        bannerstask.execute("banners","text","subcategoryid=" + intentsubcategoryid + location);
    } //onCreate

    //to start the slideshow when the activity gets resumed
    protected void onResume() {
        super.onResume();
        // Paired with stopbanners in onPause, so the slideshow runs only while the activity is in
        // the foreground.
        mainbanners.startbanners();
    }

    //to stop the slideshow when the activity gets paused
    protected void onPause() {
        super.onPause();
        mainbanners.stopbanners();
    }

    //to cancel async tasks
    protected void onDestroy() {
        super.onDestroy();

        if (shopstask != null) {
            // A cancelled AsyncTask skips onPostExecute, so the list task and the adapter's image
            // tasks no longer report to this activity.
            shopstask.cancel(true);
            ((MainAdapters) shopslist.getAdapter()).cleartasks();
        }

        //to stop the banner tasks
        if (bannerstask != null) {
            bannerstask.cancel(true);
            mainbanners.cleartasks();
        }
    } //onDestroy


    //the click handler for the task buttons to get their tags
    public void onClick(View currentview) {
        //to make sure the view has a tag
        if (currentview.getTag() != null) {
            // Tags have the form "kind,position"; e.g. "shops,3" opens the fourth shop. A tag
            // without a comma throws at index 1.
            String[] clickeddata = ((String) currentview.getTag()).split(",");
            Integer dataposition = Integer.valueOf(clickeddata[1]);

            if (clickeddata[0].equals("shops")) {
                Intent items = new Intent(this,ItemsActivity.class);

                Float heightscale = this.getResources().getDisplayMetrics().density;
                // The list height less 50dp is passed on; e.g. 600 px at density 2 gives 600 - 100
                // = 500.
                Integer shopsheight = (int)(shopslist.getHeight()-(50*heightscale));
                items.putExtra("gridheight",shopsheight);

                items.putExtra("shopid",shops.get(dataposition).getid());
                items.putExtra("shopsubcategoryid",shops.get(dataposition).getsubcategoryid());
                items.putExtra("shopname",shops.get(dataposition).getname());
                items.putExtra("shopstars",shops.get(dataposition).getstars());
                items.putExtra("shopdistance",shops.get(dataposition).getdistance());
                items.putExtra("shopdescription",shops.get(dataposition).getdescription());
                items.putExtra("shopphone",shops.get(dataposition).getphone());
                items.putExtra("shoplatitude",shops.get(dataposition).getlatitude());
                items.putExtra("shoplongitude",shops.get(dataposition).getlongitude());

                this.startActivity(items);
            } //shops
        } //if
    } //onClick

    //----------------------------------------------------------------------------------------------

    //to receive text data from task
    public void fetchtext(JSONArray data) throws JSONException {
        // Element 0 of the reply holds the action and element 1 the shop array; if either is
        // missing this throws JSONException, which MainTasks reports as code "4".
        JSONObject jsonobject = data.getJSONObject(0);
        JSONArray jsondata = data.getJSONArray(1);

        if (jsonobject.get("action").equals("shopstext")) {
            if (jsondata.length() > 0) {
                for (int j = 0; j < jsondata.length(); j++) {
                    JSONObject jsonshop = jsondata.getJSONObject(j);

                    MainArrays shop = new MainArrays();
                    shop.setid(jsonshop.getString("id"));
                    shop.setsubcategoryid(jsonshop.getString("subcategoryid"));
                    shop.setname(jsonshop.getString("name"));
                    shop.setdescription(jsonshop.getString("description"));
                    shop.setdistance(jsonshop.getString("distance"));
                    shop.setrating(jsonshop.getString("rating"));
                    shop.setlatitude(jsonshop.getString("latitude"));
                    shop.setlongitude(jsonshop.getString("longitude"));
                    shop.setphone(jsonshop.getString("phone"));

                    // Shops are appended to whatever the list already holds.
                    shops.add(shop);
                } //for

                // Uses the natural ordering of MainArrays.
                Collections.sort(shops);
            } //if: jsondata.length>0

            MainAdapters shopsadapter = ((MainAdapters) shopslist.getAdapter());
            // Loading also ends when the reply holds no shops, so an empty list is shown.
            shopsadapter.isloading(false);
            shopsadapter.notifyDataSetChanged();
        } //if: jsonobject.get(action)
    } //fetchtext

    //to receive data image from task and its tag
    public void fetchimage(Bitmap data,JSONObject dataobject) throws JSONException {
        // The id is the image file name before ".jpg" and is compared with each shop id. Only
        // "shopsimages" replies are used, and only the first matching shop receives the bitmap.
        String imagename = dataobject.getString("id");

        if (dataobject.getString("type").equals("shopsimages")) {
            for (int i=0;i<shops.size();i++) {
                if (shops.get(i).getid().equals(imagename)) {
                    shops.get(i).setimage(data);
                    ((MainAdapters) shopslist.getAdapter()).notifyDataSetChanged();

                    return;
                } //if
            } //for
        } //if
    } //fetchimage

    //to receive error code from task and present it
    public void fetcherror(String errorcode) {
        //to show the dialog only when it isn't already showing
        if (alertdialog == null || !alertdialog.isShowing()) {
            // Error dialogs hide the action buttons and show only the message.
            alertdialog.getalertbuttons().setVisibility(View.GONE);
            String[] errormessages = getResources().getStringArray(R.array.errorcodes);
            // The code indexes the errorcodes array, and the text after the first comma of that
            // item is shown; e.g. code "1" shows the second field of item 1. A code that is not a
            // number throws NumberFormatException.
            String errormessage = errormessages[Integer.parseInt(errorcode)];
            errormessage = errormessage.split(",")[1];

            alertdialog.getalertmessage().setText(errormessage);
            alertdialog.show();
        } //if
    }

    public void mainbutton(View buttonobject) {
        // Button handling is passed to MainButtons along with this activity.
        MainButtons.buttonaction(this,buttonobject);
    }
}

/*
 * Start screen that lists shop categories from a string resource in a three-column grid, shows
 * banners and offers a search panel. Tapping a category opens a dialog whose subcategory list is
 * fetched through MainTasks. Results return through fetchtext and fetcherror, and list taps come
 * back to onClick as view tags of the form action,position. The states, categories and
 * subcategories lists are shared with the adapters, so they are changed in place and the adapters
 * are then told to refresh. A chosen subcategory or a search opens ShopsActivity.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements MainListeners {

    private MainBanners mainbanners;

    private MainDialogs alertdialog;
    /**
     * listdialog is reused for both the state choice and the subcategory choice, and its title and
     * adapter are replaced before each show.
     */
    private MainDialogs listdialog;

    /**
     * Dialog for a tapped category's subcategories. Its list adapter is attached once in onCreate
     * and keeps reading the subcategories list.
     */
    private MainDialogs subcategoriesbox;

    private MainTasks bannerstask;
    /**
     * Held so that a pending subcategory request can be cancelled before a new one starts and when
     * the activity is destroyed.
     */
    private MainTasks subcategoriestask;

    private ViewGroup searchscreen;
    /**
     * True while the search panel is open, so onBackPressed closes the panel instead of leaving.
     */
    private Boolean searchactive = false;
    /**
     * Index 0 holds the chosen state id and index 1 the chosen subcategory id. An empty string
     * means nothing is chosen.
     */
    private String[] searchparameters = new String[]{"", ""};

    /**
     * Static, so every instance and getlocation share the values last read from preferences. Both
     * start at 0.0.
     */
    private static Double latitude = 0.0;
    private static Double longitude = 0.0;

    private ArrayList<MainArrays> states = new ArrayList<>();
    private ArrayList<MainArrays> categories = new ArrayList<>();
    /**
     * Filled from network replies and cleared before each request. The category box adapter and
     * the choice dialog adapter both read this same list.
     */
    private ArrayList<MainArrays> subcategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homescreen);

        MainFonts.setfont(findViewById(android.R.id.content));
        searchscreen = (ViewGroup) findViewById(R.id.searchscreen);

        mainbanners = new MainBanners(this, (ImageView) findViewById(R.id.bannerimage));

        alertdialog = new MainDialogs(this, R.layout.alertdialog);
        listdialog = new MainDialogs(this, R.layout.listdialog);
        subcategoriesbox = new MainDialogs(this, R.layout.subcategoriesbox);
        RecyclerView subcategorieslist = (RecyclerView) subcategoriesbox.findViewById(R.id.subcategorieslist);
        RecyclerView.LayoutManager subcategorieslistmanager = new LinearLayoutManager(this);
        subcategorieslist.setLayoutManager(subcategorieslistmanager);
        subcategorieslist.setHasFixedSize(true);
        // The adapter is bound once to the shared list, so later changes only need
        // notifyDataSetChanged.
        subcategorieslist.setAdapter(new MainAdapters(this, subcategories, "subcategories"));

        RecyclerView categorieslist = (RecyclerView) findViewById(R.id.categorieslist);
        RecyclerView.LayoutManager categorieslistmanager = new GridLayoutManager(this, 3);
        categorieslist.setLayoutManager(categorieslistmanager);
        categorieslist.setHasFixedSize(true);

        String[] categorieslistsrc = getResources().getStringArray(R.array.categorieslist);
        String[] categorydetails = null;
        MainArrays category = null;

        // Each resource entry is id,icon,name split on commas. An entry with fewer than three
        // fields throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < categorieslistsrc.length; i++) {
            categorydetails = categorieslistsrc[i].split(",");
            category = new MainArrays();
            category.setid(categorydetails[0]);
            category.seticon(categorydetails[1]);
            category.setname(categorydetails[2]);
            categories.add(category);
        }
        // Inserts an empty item at index 16, so the resource needs at least 16 entries. With 17
        // entries the list grows to 18, the size that searchbutton and closesearch check before
        // removing and restoring this slot.
        categories.add(16, new MainArrays());

        categorieslist.setAdapter(new MainAdapters(this, categories, "categories"));

        String[] stateslistsrc = getResources().getStringArray(R.array.stateslist);
        String[] statedetails = null;
        MainArrays state = null;
        for (int i = 0; i < stateslistsrc.length; i++) {
            // State entries are id,name.
            statedetails = stateslistsrc[i].split(",");
            state = new MainArrays();
            state.setid(statedetails[0]);
            state.setname(statedetails[1]);
            states.add(state);
        }

        if (bannerstask == null) {
            bannerstask = new MainTasks(mainbanners);
            SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            // Sets the static latitude/longitude that the subcategory intents and getlocation read.
            // Missing preferences give 0.0. The banner request uses subcategoryid=0.
            latitude = (double) userinfo.getFloat("latitude", 0);
            longitude = (double) userinfo.getFloat("longitude", 0);
            String parameters = "subcategoryid=0" + "&latitude=" + latitude + "&longitude=" + longitude;
            bannerstask.execute("banners", "text", parameters);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Banner rotation runs only while the activity is in the foreground and is stopped again
        // in onPause.
        mainbanners.startbanners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainbanners.stopbanners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Outstanding requests are cancelled when the activity goes away. Cleanup of the banner
        // task also clears the MainBanners tasks.
        if (subcategoriestask != null) {
            subcategoriestask.cancel(true);
        }
        if (bannerstask != null) {
            bannerstask.cancel(true);
            mainbanners.cleartasks();
        }
    }

    @Override
    public void onBackPressed() {
        if (searchactive) {
            closesearch(searchscreen);
        } else {
            // Sends the whole task to the background rather than finishing this activity.
            moveTaskToBack(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            // Tags have the form action,position. For example, statechoice,3 picks states.get(3).
            // Views without a tag are ignored.
            String[] screenaction = ((String) view.getTag()).split(",");
            Integer viewposition = Integer.valueOf(screenaction[1]);
            if (screenaction[0].equals("subcategories")) {
                // The box is closed before the shop list opens. The stored coordinates are passed
                // as strings, along with the subcategory name and id.
                subcategoriesbox.cancel();
                Intent subcategoryshops = new Intent(HomeActivity.this, ShopsActivity.class);
                subcategoryshops.putExtra("latitude", latitude.toString());
                subcategoryshops.putExtra("longitude", longitude.toString());
                subcategoryshops.putExtra("subcategoryname", subcategories.get(viewposition).getname());
                subcategoryshops.putExtra("subcategoryid", subcategories.get(viewposition).getid());
                startActivity(subcategoryshops);
            } else if (screenaction[0].equals("statechoice")) {
                listdialog.cancel();
                // Records the state id for the search and writes its name into the first child of
                // the states spinner.
                searchparameters[0] = states.get(viewposition).getid();
                ViewGroup statesspinner = (ViewGroup) searchscreen.findViewById(R.id.states);
                ((TextView) statesspinner.getChildAt(0)).setText(states.get(viewposition).getname());
            } else if (screenaction[0].equals("categorychoice")) {
                // The new adapter is marked as loading, and the shared list is cleared before the
                // adapter is attached. The dialog therefore shows the loading state until
                // fetchtext fills the list, and it stays open for the second step.
                MainAdapters subcategoryadapter = new MainAdapters(this, subcategories, "subcategorychoice");
                subcategoryadapter.isloading(true);
                subcategoryadapter.notifyDataSetChanged();

                subcategories.clear();
                listdialog.getlisttitle().setText("اختيار الفئة");
                listdialog.getlistitems().setAdapter(subcategoryadapter);
                // As in categorybutton, a pending earlier request is cancelled so that its reply
                // does not join this category's list.
                if (subcategoriestask != null) {
                    subcategoriestask.cancel(true);
                }
                subcategoriestask = new MainTasks(this);
                subcategoriestask.execute("subcategories", "text", "categoryid=" + categories.get(viewposition).getid());
            } else if (screenaction[0].equals("subcategorychoice")) {
                listdialog.cancel();
                // Completes the two-step choice: the subcategory id is stored and the dialog
                // closes.
                searchparameters[1] = subcategories.get(viewposition).getid();
                ViewGroup categoriesspinner = (ViewGroup) searchscreen.findViewById(R.id.subcategories);
                ((TextView) categoriesspinner.getChildAt(0)).setText(subcategories.get(viewposition).getname());
            }
        }
    }

    @Override
    public void fetchtext(JSONArray results) throws JSONException {
        JSONObject action = results.getJSONObject(0);
        JSONArray data = results.getJSONArray(1);
        // Only subcategoriestext replies are handled, and each item is appended with its id, name
        // and count. An empty data array appends nothing but still ends the loading state below.
        if (action.get("action").equals("subcategoriestext")) {
            if (data.length() > 0) {
                JSONObject category;
                MainArrays item;
                for (int i = 0; i < data.length(); i++) {
                    category = data.getJSONObject(i);
                    item = new MainArrays();
                    item.setid(category.getString("id"));
                    item.setname(category.getString("name"));
                    item.setcount(category.getString("count"));
                    subcategories.add(item);
                }
            }

            RecyclerView.Adapter adapter;
            // The reply goes to whichever list is visible: the category box's list when it is
            // showing, otherwise the choice dialog's list.
            if (subcategoriesbox != null && subcategoriesbox.isShowing()) {
                adapter = ((RecyclerView) subcategoriesbox.findViewById(R.id.subcategorieslist)).getAdapter();
            } else {
                adapter = listdialog.getlistitems().getAdapter();
            }

            if (adapter != null) {
                ((MainAdapters) adapter).isloading(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void fetcherror(String error) {
        // Shows at most one alert at a time. The error string is a decimal index into errorcodes,
        // and the second comma-separated field of that entry is the message.
        if (alertdialog == null || !alertdialog.isShowing()) {
            alertdialog.getalertbuttons().setVisibility(View.GONE);
            String[] errorcodes = getResources().getStringArray(R.array.errorcodes);
            String errormessage = errorcodes[Integer.parseInt(error)].split(",")[1];
            alertdialog.getalertmessage().setText(errormessage);
            alertdialog.show();
        }
    }

    @Override
    public void fetchimage(Bitmap image, JSONObject imageproperties) {
    }

    public void categorybutton(View button) {
        // Ignored while the box is already open. The button tag is an Integer index into
        // categories.
        if (!subcategoriesbox.isShowing()) {
            subcategories.clear();
            MainArrays category = categories.get((Integer) button.getTag());

            ViewGroup categoryframe = (ViewGroup) subcategoriesbox.findViewById(R.id.categoryframe);
            // The header image is looked up by name among the drawables: category followed by the
            // category id.
            Integer id = getResources().getIdentifier("drawable/category" + category.getid(), null, getPackageName());
            Bitmap categoryicon = BitmapFactory.decodeResource(getResources(), id);
            categoryframe.setBackground(new RoundImage(categoryicon, getResources().getDisplayMetrics().density, 10, 240, 160, false));

            Button boxclose = (Button) categoryframe.getChildAt(0);
            TextView boxicon = (TextView) categoryframe.getChildAt(1);
            TextView boxname = (TextView) categoryframe.getChildAt(2);
            boxclose.setOnClickListener(subcategoriesbox.closeclick);
            boxicon.setText(category.geticon());
            boxname.setText(category.getname());

            RecyclerView subcategorieslist = (RecyclerView) subcategoriesbox.findViewById(R.id.subcategorieslist);
            ((MainAdapters) subcategorieslist.getAdapter()).isloading(true);
            subcategorieslist.getAdapter().notifyDataSetChanged();

            if (subcategoriestask != null) {
                subcategoriestask.cancel(true);
            }
            subcategoriestask = new MainTasks(this);
            subcategoriestask.execute("subcategories", "text", "categoryid=" + category.getid());

            subcategoriesbox.show();
        }
    }

    public void shopbutton(View button) {
        Intent signing = new Intent(this, SigningActivity.class);
        startActivity(signing);
    }

    public void aboutbutton(View button) {
        Intent about = new Intent(this, AboutActivity.class);
        startActivity(about);
    }

    public void searchbutton(View button) {
        // Removes the empty slot at index 16 only when it is still there (size 18), so the
        // category choice list, which reads this same list, shows no blank entry.
        if (categories.size() == 18) {
            categories.remove(16);
        }

        searchactive = true;
        searchscreen.setVisibility(View.VISIBLE);
        // Fades the first child in and moves the second by its own height. Listeners are cleared
        // because a ViewPropertyAnimator keeps its listener, so the hide listener from closesearch
        // would otherwise fire again.
        searchscreen.getChildAt(0).animate().alpha(1f).setDuration(250).setListener(null);
        searchscreen.getChildAt(1).animate().translationY(searchscreen.getChildAt(1).getHeight()).setDuration(250).setListener(null);
    }

    public void showchoices(View spinner) {
        // Fills the shared dialog for the tapped spinner. The state spinner gets states. The
        // subcategory spinner gets categories first, which then lead to subcategories through
        // onClick.
        if (spinner.getId() == R.id.states) {
            listdialog.getlisttitle().setText("اختيار المحافظة");
            listdialog.getlistitems().setAdapter(new MainAdapters(this, states, "statechoice"));
        } else if (spinner.getId() == R.id.subcategories) {
            listdialog.getlisttitle().setText("اختيار التصنيف");
            listdialog.getlistitems().setAdapter(new MainAdapters(this, categories, "categorychoice"));
        }
        listdialog.show();
    }

    public void closesearch(View closedialog) {
        searchactive = false;
        // Restores the empty slot at index 16 once searchbutton has removed it, bringing the grid
        // back to its onCreate form.
        if (categories.size() == 17) {
            categories.add(16, new MainArrays());
        }
        // Both choices are reset so the next search starts empty.
        searchparameters[0] = searchparameters[1] = "";

        InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanager.hideSoftInputFromWindow(closedialog.getWindowToken(), 0);

        ((TextView) searchscreen.findViewById(R.id.keyword)).setText("");
        ((TextView) ((ViewGroup) searchscreen.findViewById(R.id.states)).getChildAt(0)).setText("اختيار المحافظة");
        ((TextView) ((ViewGroup) searchscreen.findViewById(R.id.subcategories)).getChildAt(0)).setText("اختيار التصنيف");
        // When startsearch has already hidden the panel, the views are reset at once without
        // animation. Otherwise the panel animates out, and AnimationListener makes it INVISIBLE
        // 100 ms after the slide ends.
        if (searchscreen.getVisibility() == View.INVISIBLE) {
            searchscreen.getChildAt(0).setAlpha(0);
            searchscreen.getChildAt(1).animate().translationY(0).setDuration(0).setListener(null);
        } else {
            AnimationListener searchanimationlistener = new AnimationListener(searchscreen);
            searchscreen.getChildAt(0).animate().alpha(0f).setDuration(250).setListener(null);
            searchscreen.getChildAt(1).animate().translationY(0).setDuration(250).setListener(searchanimationlistener);
        }
    }

    public void startsearch(View searchdialog) {
        String searchkeyword = ((TextView) searchscreen.findViewById(R.id.keyword)).getText().toString();
        // With both a state and a subcategory chosen, the search runs with any keyword, even an
        // empty one. Otherwise the keyword needs at least three characters: for example, no
        // choices and the keyword ab shows the length alert.
        if (searchparameters[0].length() != 0 && searchparameters[1].length() != 0) {
            // Hiding the panel first makes closesearch take its instant-reset branch.
            searchscreen.setVisibility(View.INVISIBLE);
            Intent search = new Intent(searchdialog.getContext(), ShopsActivity.class);
            search.putExtra("subcategoryname", "نتائج البحث");
            search.putExtra("subcategoryid", "0");
            search.putExtra("searchkeyword", searchkeyword);
            search.putExtra("searchstate", searchparameters[0]);
            search.putExtra("searchsubcategory", searchparameters[1]);
            startActivity(search);
            closesearch(searchdialog);
        } else if (searchkeyword == null || searchkeyword.length() == 0) {
            alertdialog.getalertbuttons().setVisibility(View.GONE);
            alertdialog.getalertmessage().setText("اكتب كلمة للبحث بها او استعرض بالمحافظة والتصنيف");
            alertdialog.show();
        } else if (searchkeyword.length() < 3) {
            alertdialog.getalertbuttons().setVisibility(View.GONE);
            alertdialog.getalertmessage().setText("كلمة البحث لا تقل عن ثلاثة احرف");
            alertdialog.show();
        } else {
            searchscreen.setVisibility(View.INVISIBLE);
            Intent search = new Intent(searchdialog.getContext(), ShopsActivity.class);
            search.putExtra("subcategoryname", "نتائج البحث");
            search.putExtra("subcategoryid", "0");
            search.putExtra("searchkeyword", searchkeyword);
            search.putExtra("searchstate", searchparameters[0]);
            search.putExtra("searchsubcategory", searchparameters[1]);
            startActivity(search);
            closesearch(searchdialog);
        }
    }

    /**
     * Returns the coordinates last read in onCreate, or 0.0 for both before any instance has
     * loaded them.
     */
    public static Double[] getlocation() {
        return new Double[]{latitude, longitude};
    }

}

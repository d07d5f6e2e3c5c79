/*
 * Supplies ViewPager pages from a list of MainArrays entries, in a mode chosen by the type string
 * given at construction. In "item" mode each page is a mirrored image view. A MainTasks job
 * downloads the picture, and updateview later stores the finished bitmap on the matching entry and
 * shows it, so a page made again shows it at once. Other modes inflate a layout named by each
 * entry's id; "signing" refills saved login fields, and "owner" fills shop, department, item,
 * comment and statistics pages from OwnerActivity and hands the views to it. cleartasks cancels
 * any downloads that have not finished.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MainPagers extends PagerAdapter {
    /**
     * Each entry keeps its page's view, bitmap and download task; getpages returns this same list.
     */
    private ArrayList<MainArrays> pages;
    /**
     * Only "item", "owner" and "signing" are tested; any other value takes the layout-by-id path
     * with no extra filling and no page titles.
     */
    private String type;
    private Activity activity;
    /**
     * Screen density scale, passed to RoundImage with the placeholder sizes.
     */
    private Float density;
    /**
     * Placeholder shown until an image arrives; it stays null unless type is "item" or "owner".
     */
    private RoundImage blankimage;

    public MainPagers(Activity currentactivity, ArrayList<MainArrays> pagesslider, String pagertype) {
        pages = pagesslider;
        type = pagertype;
        activity = currentactivity;
        density = currentactivity.getResources().getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blankimage);
        // The placeholder size depends on the mode: 200 by 150 for item pages and 250 by 200 for
        // the owner's shop image.
        if (type.equals("item")) {
            blankimage = new RoundImage(bitmap,density,10f,200,150,true);
        } else if (type.equals("owner")) {
            blankimage = new RoundImage(bitmap,density,10f,250,200,true);
        }
    }

    /**
     * One page per list entry; the list is read live, so the pager needs notifyDataSetChanged
     * after it changes.
     */
    public int getCount() {
        return pages.size();
    }

    /**
     * instantiateItem returns the page view itself as its key, so an identity comparison is
     * enough.
     */
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup framelayout;
        LayoutInflater layoutinflater = LayoutInflater.from(container.getContext());

        if (type.equals("item")) {
            framelayout = (ViewGroup) layoutinflater.inflate(R.layout.itemimage, container, false);
            // The image view is mirrored around its vertical axis; this same child is the one
            // stored on the entry and filled later by updateview.
            framelayout.getChildAt(0).setRotationY(180f);

            // A download starts only when the page has no bitmap yet. The view is stored so
            // updateview can reach it, and the task so cleartasks can cancel it. A page made again
            // after the pager dropped it gets the stored bitmap at once.
            if (pages.get(position).getimage() == null) {
                pages.get(position).setview(framelayout.getChildAt(0));
                framelayout.getChildAt(0).setBackground(blankimage);

                // The activity must implement MainListeners or this cast throws; the task reports
                // to the activity, not to this adapter.
                MainTasks task = new MainTasks((MainListeners) activity);
                // The arguments are page "items", type "album" and data "id/name"; MainRequests
                // splits that data on "/" into the id and name that tag the returned image.
                task.execute("items","album",pages.get(position).getid() + "/" + pages.get(position).getname());
                pages.get(position).settask(task);
            } else {
                pages.get(position).setview(framelayout.getChildAt(0));
                // updateview matches by name, so every entry sharing this name receives the stored
                // bitmap.
                updateview(pages.get(position).getname(), pages.get(position).getimage());
            }
        } else {
            // The layout resource is named by the entry's id, e.g. id "shopinfo" resolves
            // layout/shopinfo; getIdentifier returns 0 when no such layout exists, and inflating 0
            // throws.
            int layoutid = activity.getResources().getIdentifier("layout/" + pages.get(position).getid(), null, activity.getPackageName());

            framelayout = (ViewGroup) layoutinflater.inflate(layoutid, container, false);
            MainFonts.setfont(framelayout);

            // Only the first signing page is prefilled from the "userinfo" preferences; a missing
            // key gives null, which setText shows as empty text.
            if (type.equals("signing") && position == 0) {
                EditText username = (EditText) framelayout.findViewById(R.id.username);
                EditText password = (EditText) framelayout.findViewById(R.id.password);
                SharedPreferences preferences = activity.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);

                username.setText(preferences.getString("username", null));
                password.setText(preferences.getString("password", null));
            } else if (type.equals("owner")) {
                // Owner mode needs the activity to be an OwnerActivity; positions 0 to 4 each get
                // their own setup, and any other position gets only the inflated layout.
                OwnerActivity owneractivity = (OwnerActivity) activity;

                if (position == 0) {
                    MainArrays shopinformation = owneractivity.getshop();

                    // The loader is hidden only when status is an explicit false; a null status
                    // leaves it visible.
                    if (shopinformation.getstatus() != null && !shopinformation.getstatus()) {
                        View formloader = framelayout.findViewById(R.id.formloader);
                        formloader.setVisibility(View.INVISIBLE);
                    }

                    // The placeholder is used while the shop has no bitmap; otherwise the shop's
                    // rounded drawable is shown.
                    if (shopinformation.getimage() == null) {
                        framelayout.findViewById(R.id.shopimage).setBackground(blankimage);
                    } else {
                        framelayout.findViewById(R.id.shopimage).setBackground(shopinformation.getrounded());
                    }

                    // A state that is neither null nor the text "null" makes the page show saved
                    // values: the name row, subcategory, map and state pickers are hidden, and the
                    // state and subcategory labels are filled. The name, phone and description
                    // fields are also filled, including the name field inside the hidden row.
                    if (shopinformation.getstate() != null && !shopinformation.getstate().equals("null")) {
                        View shopname = (View) framelayout.findViewById(R.id.shopname).getParent();
                        shopname.setVisibility(View.GONE);
                        framelayout.findViewById(R.id.subcategories).setVisibility(View.GONE);
                        framelayout.findViewById(R.id.shopmap).setVisibility(View.GONE);
                        framelayout.findViewById(R.id.states).setVisibility(View.GONE);

                        TextView shopstate = (TextView) framelayout.findViewById(R.id.shopstate);
                        shopstate.setText(shopinformation.getstate());

                        TextView shopsubcategory = (TextView) framelayout.findViewById(R.id.shopsubcategory);
                        shopsubcategory.setText(shopinformation.getsubcategory());

                        EditText shopnametext = (EditText) framelayout.findViewById(R.id.shopname);
                        shopnametext.setText(shopinformation.getname());

                        EditText shopphone = (EditText) framelayout.findViewById(R.id.shopphone);
                        shopphone.setText(shopinformation.getphone());

                        EditText shopdescription = (EditText) framelayout.findViewById(R.id.shopdescription);
                        shopdescription.setText(shopinformation.getdescription());
                    }

                    // Runs for page 0 whichever branch above was taken, after the page is filled.
                    owneractivity.setshopinformation(framelayout);
                } else if (position == 1) {
                    RecyclerView departmentslist = (RecyclerView) framelayout.findViewById(R.id.departmentslist);
                    departmentslist.setLayoutManager(new LinearLayoutManager(owneractivity));
                    departmentslist.setAdapter(new MainAdapters(owneractivity, owneractivity.getdepartments(), "editdepartments"));
                    // The list is handed to the activity only after it has a layout manager and an
                    // adapter.
                    owneractivity.setdepartmentslist(departmentslist);
                } else if (position == 2) {
                    // The department label keeps its layout text unless the shop's icon value is
                    // set.
                    if (owneractivity.getshop().geticon() != null) {
                        TextView department = (TextView) framelayout.findViewById(R.id.department);
                        department.setText(owneractivity.getshop().geticon());
                    }

                    RecyclerView itemslist = (RecyclerView) framelayout.findViewById(R.id.itemslist);

                    // Two columns are used when there are items, and a single column when the list
                    // is empty.
                    if (owneractivity.getitems().size() > 0) {
                        itemslist.setLayoutManager(new GridLayoutManager(owneractivity,2));
                    } else {
                        itemslist.setLayoutManager(new GridLayoutManager(owneractivity,1));
                    }

                    itemslist.setAdapter(new MainAdapters(owneractivity, owneractivity.getitems(), "edititems"));
                    owneractivity.setitemslist(itemslist);
                } else if (position == 3) {
                    RecyclerView commentslist = (RecyclerView) framelayout.findViewById(R.id.commentslist);
                    commentslist.setLayoutManager(new LinearLayoutManager(owneractivity));
                    commentslist.setAdapter(new MainAdapters(owneractivity, owneractivity.getcomments(), "editcomments"));
                    owneractivity.setcommentslist(commentslist);
                } else if (position == 4) {
                    RecyclerView statisticslist = (RecyclerView) framelayout.findViewById(R.id.statisticslist);
                    statisticslist.setLayoutManager(new LinearLayoutManager(owneractivity));
                    statisticslist.setAdapter(new MainAdapters(owneractivity, owneractivity.getstatistics(), "statistics"));

                    // The price string selects one of three states. "-1" offers a request button,
                    // and "0" shows a waiting message and hides the button. Any other value is
                    // shown as the amount to pay, e.g. "150" puts 150 into the payment message.
                    String advertisement = owneractivity.getadvertisementprice();
                    ViewGroup advertisementframe = (ViewGroup) framelayout.findViewById(R.id.advertisementframe);

                    if (advertisement.equals("-1")) {
                        // The frame's first child must be the message TextView and its second the
                        // Button; these casts depend on that order.
                        TextView advertisementmessage = (TextView) advertisementframe.getChildAt(0);
                        advertisementmessage.setText("يمكنك طلب حجز مساحة اعلانية مميزة لمدة شهر بارسال طلب وستقوم الادارة ببحث طلبك");

                        Button advertisementrequest = (Button) advertisementframe.getChildAt(1);
                        advertisementrequest.setText("الطلب");
                    } else if (advertisement.equals("0")) {
                        TextView advertisementmessage = (TextView) advertisementframe.getChildAt(0);
                        advertisementmessage.setText("طلبك لحجز مساحة اعلانية قيد الانتظار وعندما ياتي دورك سيظهر زر للدفع عن طريق خدمة فوري");

                        Button advertisementrequest = (Button) advertisementframe.getChildAt(1);
                        advertisementrequest.setVisibility(View.GONE);
                    } else {
                        TextView advertisementmessage = (TextView) advertisementframe.getChildAt(0);
                        advertisementmessage.setText("تم الموافقة على طلبك لحجز مساحة اعلانية لمدة شهر برجاء دفع " + advertisement + " جنيه");

                        Button advertisementrequest = (Button) advertisementframe.getChildAt(1);
                        advertisementrequest.setText("الدفع");
                    }
                }
            }
        }

        // PagerAdapter requires the page to be added here, and the returned view is the key later
        // matched in isViewFromObject and passed to destroyItem.
        container.addView(framelayout);

        return framelayout;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the entry keeps its stored view, bitmap and task.
        container.removeView((ViewGroup) object);
    }

    /**
     * Signing pages are titled by name and owner pages by the icon field; other modes have no
     * titles.
     */
    public CharSequence getPageTitle(int position) {
        if (type.equals("signing")) {
            return pages.get(position).getname();
        } else if (type.equals("owner")) {
            return pages.get(position).geticon();
        }

        return null;
    }

    /**
     * Every entry whose name matches receives the bitmap. Its stored view shows the image, loses
     * the placeholder background, sends clicks to the activity and is tagged with the name. Each
     * matching entry must already hold a view and the activity must implement
     * View.OnClickListener, or these calls throw.
     */
    public void updateview(String imagename, Bitmap image) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getname().equals(imagename)) {
                pages.get(i).setimage(image);
                ImageView imageview = (ImageView) pages.get(i).getview();
                imageview.setOnClickListener((View.OnClickListener) activity);
                imageview.setImageBitmap(image);
                imageview.setBackground(null);
                imageview.setTag(imagename);
            }
        }
    }

    /**
     * Cancels, with interruption, each stored task not yet FINISHED and skips entries that never
     * got a task; a cancelled AsyncTask calls onCancelled instead of onPostExecute.
     */
    public void cleartasks() {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).gettask() != null && pages.get(i).gettask().getStatus() != AsyncTask.Status.FINISHED) {
                pages.get(i).gettask().cancel(true);
            }
        } //for
    }

    /**
     * Returns the list this adapter reads, so changes made through it show in the pager after
     * notifyDataSetChanged.
     */
    public ArrayList<MainArrays> getpages() {
        return pages;
    }
}

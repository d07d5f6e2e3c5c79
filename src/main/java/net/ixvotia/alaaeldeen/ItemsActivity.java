/*
 * Shows one shop's page: header details read from the launching Intent, a grid of the shop's
 * items, rotating banners, and one reusable list dialog for departments, comments, ratings and
 * item reports. The activity passes itself to each MainTasks request and implements the
 * MainListeners callbacks. In those callbacks, fetchtext branches on the reply's action to fill
 * the items, departments and comments lists, and fetchimage routes bitmaps by their type. onClick
 * routes clicks by view id and by tags of the form "listname,position". Each kind of request keeps
 * one field, so a newer request cancels the older one and onDestroy can cancel them all.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsActivity extends Activity implements MainListeners {

	/**
	 * The grid whose adapter is built on items. It shows one column while loading and two columns
	 * once a reply holds at least one item.
	 */
	private RecyclerView itemslist;
	private ImageView shopimage;
	/**
	 * Full-screen overlay that is non-null only while it is attached; tapping it or pressing back
	 * detaches it and clears this field.
	 */
	private ImageView imageviewer;

	/**
	 * The three dialogs use different layouts; listdialog is reopened for several purposes, with
	 * its title and adapter replaced each time.
	 */
	private MainDialogs alertdialog;
	private MainDialogs listdialog;
	private MainDialogs itemdialog;

	/**
	 * Kept in fields so onDestroy can cancel them and so a repeated request can cancel the
	 * previous one.
	 */
	private MainTasks detailstask;
	private MainTasks departmentstask;
	private MainTasks commentstask;
	private MainTasks ratingstask;
	private MainTasks reportstask;

	private MainTasks bannerstask;
	private MainBanners mainbanners;

	private String shopid;
	private String shopphone;
	private String shoplatitude;
	private String shoplongitude;

	/**
	 * The grid adapter is created with this same list and is notified after each change, so the
	 * list is changed in place rather than reassigned.
	 */
	private ArrayList<MainArrays> items = new ArrayList<> ();
	private ArrayList<MainArrays> departments = new ArrayList<> ();
	private ArrayList<MainArrays> comments = new ArrayList<> ();
	private ArrayList<MainArrays> ratings = new ArrayList<> ();
	private ArrayList<MainArrays> reports = new ArrayList<> ();

	private String deviceid;
	/**
	 * True while shopid is in shopslist; following() flips it together with the button's text and
	 * colour.
	 */
	private Boolean follower = false;
	/**
	 * Followed shop ids, stored without the leading "0" that the saved preference string carries.
	 */
	private ArrayList<String> shopslist = new ArrayList<> ();


	@Override
	protected void onCreate (Bundle savedInstanceState) {

		super.onCreate (savedInstanceState);
		setContentView (R.layout.itemsscreen);

		// The font is loaded once into a static field and reused by later activities.
		if (MainFonts.iconfont == null) {
			MainFonts.loadfont (this);
		}
		MainFonts.setfont (findViewById (android.R.id.content));

		alertdialog = new MainDialogs (this, R.layout.alertdialog);
		listdialog = new MainDialogs (this, R.layout.listdialog);
		itemdialog = new MainDialogs (this, R.layout.itemdialog);

		Intent i = getIntent ();
		TextView menutitle = (TextView) findViewById (R.id.menutitle);
		ViewGroup shopframe = (ViewGroup) findViewById (R.id.shopframe);

		// The header views are taken by child index, so the shopframe layout must keep the image
		// at 0, the button at 1, stars at 2, distance at 3 and the description at 6, or these
		// casts fail.
		shopimage = (ImageView) shopframe.getChildAt (0);
		Button following = (Button) shopframe.getChildAt (1);
		TextView shopstars = (TextView) shopframe.getChildAt (2);
		TextView shopdistance = (TextView) shopframe.getChildAt (3);
		TextView shopdescription = (TextView) shopframe.getChildAt (6);

		menutitle.setText (i.getStringExtra ("shopname"));
		following.setBackgroundResource (R.color.greencolor);
		// The stars extra is rendered as HTML markup rather than plain text.
		shopstars.setText (Html.fromHtml (i.getStringExtra ("shopstars")));
		shopdistance.setText (i.getStringExtra ("shopdistance") + " كم");
		shopdescription.setText (i.getStringExtra ("shopdescription"));

		String shopsubcategoryid = i.getStringExtra ("shopsubcategoryid");
		shopid = i.getStringExtra ("shopid");
		shopphone = i.getStringExtra ("shopphone");
		shoplatitude = i.getStringExtra ("shoplatitude");
		shoplongitude = i.getStringExtra ("shoplongitude");

		// Requests the shop picture, whose file name is the shop id plus ".jpg".
		new MainTasks (this).execute ("shops", "images", i.getStringExtra ("shopid") + ".jpg");

		itemslist = (RecyclerView) findViewById (R.id.itemslist);
		itemslist.setLayoutManager (new GridLayoutManager (this, 1));

		ViewGroup.LayoutParams lp = itemslist.getLayoutParams ();
		// An extra of 0, or a missing extra, falls back to the saved height (default 0). A nonzero
		// extra is used and saved: a launch with 640 stores 640, and a later launch without the
		// extra reuses 640.
		if (i.getIntExtra ("gridheight", 0) == 0) {
			lp.height = getSharedPreferences ("userinfo", MODE_PRIVATE).getInt ("gridheight", 0);
		} else {
			lp.height = i.getIntExtra ("gridheight", 0);
			getSharedPreferences ("userinfo", MODE_PRIVATE).edit ().putInt ("gridheight", lp.height).apply ();
		}
		itemslist.setLayoutParams (lp);

		// The adapter starts in its loading state, and fetchtext switches it off once items
		// arrive.
		MainAdapters adapter = new MainAdapters (this, items, "items");
		adapter.isloading (true);
		itemslist.setAdapter (adapter);

		// Each ratingslist entry is "id,count,name"; an entry with fewer than three comma fields
		// throws ArrayIndexOutOfBoundsException here.
		String[] ratingslist = getResources ().getStringArray (R.array.ratingslist);
		for (int r = 0; r < ratingslist.length; r++) {
			String[] data = ratingslist[r].split (",");
			MainArrays rows = new MainArrays ();
			rows.setid (data[0]);
			rows.setcount (data[1]);
			rows.setname (data[2]);
			ratings.add (rows);
		}

		// Report entries are used whole as names, and the chosen name is later sent as the report
		// value.
		String[] reportslist = getResources ().getStringArray (R.array.reportslist);
		for (int r = 0; r < reportslist.length; r++) {
			MainArrays rows = new MainArrays ();
			rows.setname (reportslist[r]);
			reports.add (rows);
		}

		reportstask = new MainTasks (this);
		detailstask = new MainTasks (this);
		// A single details reply carries departments, items and comments. The views statistic that
		// follows is not stored, so it is never cancelled.
		detailstask.execute ("details", "text", "shopid=" + shopid);
		(new MainTasks (this)).execute ("statistics", "text", "shopid=" + shopid + "&type=views");

		// The banner query adds the stored location; the floats are widened to double, so a
		// missing value is sent as "0.0".
		String serverquery = "subcategoryid=" + shopsubcategoryid;
		serverquery += "&latitude=" + (double) getSharedPreferences ("userinfo", MODE_PRIVATE).getFloat ("latitude", 0f);
		serverquery += "&longitude=" + (double) getSharedPreferences ("userinfo", MODE_PRIVATE).getFloat ("longitude", 0f);

		// The banners rotate only between onResume and onPause.
		mainbanners = new MainBanners (this, (ImageView) findViewById (R.id.bannerimage));
		bannerstask = new MainTasks (mainbanners);
		bannerstask.execute ("banners", "text", serverquery);

		deviceid = getSharedPreferences ("userinfo", MODE_PRIVATE).getString ("deviceid", null);
		// The stored list always starts with a "0" placeholder. A list holding only the
		// placeholder splits to length 1 and is skipped, and "0,12,7" yields "12" and "7".
		String favorites = getSharedPreferences ("userinfo", MODE_PRIVATE).getString ("shopslist", "0");
		String[] getfavorites = favorites.split (",");

		if (getfavorites.length > 1) {
			for (int f = 1; f < getfavorites.length; f++) {
				shopslist.add (getfavorites[f]);
				// When the current shop is already followed, the button starts in its unfollow
				// state.
				if (getfavorites[f].equals (shopid)) {
					follower = true;
					following.setText ("الغاء المتابعة");
					following.setBackgroundResource (R.color.redcolor);
				}
			}
		}

	}


	@Override
	protected void onResume () {

		super.onResume ();
		// Paired with stopbanners in onPause so the rotation runs only while the page is visible.
		mainbanners.startbanners ();

	}


	@Override
	protected void onPause () {

		super.onPause ();
		mainbanners.stopbanners ();

	}


	@Override
	protected void onDestroy () {

		super.onDestroy ();

		// detailstask is set in onCreate and never cleared, so the adapter's own tasks are always
		// cleared here.
		if (detailstask != null) {
			detailstask.cancel (true);
			((MainAdapters) itemslist.getAdapter ()).cleartasks ();
		}

		if (departmentstask != null) {
			departmentstask.cancel (true);
		}

		if (commentstask != null) {
			commentstask.cancel (true);
		}

		if (ratingstask != null) {
			ratingstask.cancel (true);
		}

		if (reportstask != null) {
			reportstask.cancel (true);
		}

		if (bannerstask != null) {
			bannerstask.cancel (true);
			// The banner helper's own tasks are cleared along with the banner request.
			mainbanners.cleartasks ();
		}

	}


	@Override
	public void onBackPressed () {

		// Back first closes an open image overlay, and only a second press leaves the activity.
		if (imageviewer != null && imageviewer.getParent () != null) {
			((ViewGroup) imageviewer.getParent ()).removeView (imageviewer);
			imageviewer = null;
		} else {
			super.onBackPressed ();
		}

	}


	@Override
	public void onClick (View v) {

		if (v.getId () == R.id.itemgrid) {

			// The cell tag's second comma field is the item's index in items.
			Integer itemposition = Integer.parseInt (((String) v.getTag ()).split (",")[1]);
			// The dialog frame is tagged with the item id. The reportitem branch copies its
			// parent's tag onto the list view, and the reports branch reads itemid from the row's
			// grandparent tag, so both depend on the dialog layouts' nesting.
			itemdialog.getdialogframe ().setTag (items.get (itemposition).getid ());
			itemdialog.getitemname ().setText (items.get (itemposition).getname ());
			itemdialog.getitemprice ().setText (items.get (itemposition).getprice ());
			itemdialog.getitemdescription ().setText (items.get (itemposition).getdescription ());

			ArrayList<MainArrays> pages = new ArrayList<> ();
			String[] album = items.get (itemposition).getalbum ();

			// One pager page for each album file name, each carrying the item id and the name used
			// to match its bitmap later.
			for (int a = 0; a < album.length; a++) {
				MainArrays rows = new MainArrays ();
				rows.setid (items.get (itemposition).getid ());
				rows.setname (album[a]);
				pages.add (rows);
			}

			// This pager adapter stays on itemalbum, where fetchimage and viewimage look it up
			// again.
			MainPagers viewpages = new MainPagers (this, pages, "item");
			itemdialog.getitemalbum ().setAdapter (viewpages);
			itemdialog.show ();

		} else if (v.getId () == R.id.viewimage) {

			viewimage (v);

		} else if (v.getId () == R.id.reportitem) {

			listdialog.getlisttitle ().setText ("سبب الابلاغ");
			listdialog.getlistitems ().setTag (((View) v.getParent ()).getTag ());
			listdialog.show ();
			MainAdapters adapter = new MainAdapters (this, reports, "reports");
			listdialog.getlistitems ().setAdapter (adapter);

		} else if (v.getId () == R.id.listbutton) {

			// Sends a comment; empty text shows code "9", the index of the matching errorcodes
			// entry.
			String description = listdialog.getlistfield ().getText ().toString ();
			if (description.length () > 0) {
				String serverquery = "shopid=" + shopid;
				serverquery += "&deviceid=" + deviceid;
				// Only the free-text description is URI-encoded; the id values are appended as
				// they are.
				serverquery += "&description=" + Uri.encode (description);
				if (commentstask != null) {
					commentstask.cancel (true);
					commentstask = null;
				}
				commentstask = new MainTasks (this);
				commentstask.execute ("comments", "text", serverquery);
				listdialog.cancel ();
			} else {
				fetcherror ("9");
			}

		} else if (v.getId () == R.id.listrow) {

			// Any row click closes the dialog, and rows without a tag do nothing more.
			listdialog.cancel ();
			if (v.getTag () != null) {

				String[] listname = ((String) v.getTag ()).split (",");
				Integer tagposition = Integer.parseInt (listname[1]);

				if (listname[0].equals ("departments")) {

					TextView departmentname = (TextView) findViewById (R.id.department);
					departmentname.setText (departments.get (tagposition).getname ());
					// The grid returns to one column and the loading state while the department's
					// items are fetched.
					itemslist.setLayoutManager (new GridLayoutManager (this, 1));
					MainAdapters adapter = (MainAdapters) itemslist.getAdapter ();
					adapter.cleartasks ();
					adapter.isloading (true);
					adapter.notifyDataSetChanged ();
					items.clear ();

					if (departmentstask != null) {
						departmentstask.cancel (true);
						departmentstask = null;
					}
					departmentstask = new MainTasks (this);

					// A department id of "0" queries by shop id; any other id queries by
					// department id.
					if (departments.get (tagposition).getid ().equals ("0")) {
						String serverquery = "shopid=" + shopid;
						departmentstask.execute ("departments", "text", serverquery);
					} else {
						String serverquery = "departmentid=" + departments.get (tagposition).getid ();
						departmentstask.execute ("departments", "text", serverquery);
					}

				} else if (listname[0].equals ("ratings")) {

					String serverquery = "shopid=" + shopid;
					serverquery += "&deviceid=" + deviceid;
					// The rating value is the id column of the chosen ratingslist entry.
					serverquery += "&rating=" + ratings.get (tagposition).getid ();
					listdialog.cancel ();
					if (ratingstask != null) {
						ratingstask.cancel (true);
						ratingstask = null;
					}
					ratingstask = new MainTasks (this);
					ratingstask.execute ("ratings", "text", serverquery);

				} else if (listname[0].equals ("reports")) {

					String serverquery = "shopid=" + shopid;
					serverquery += "&itemid=" + ((View) v.getParent ().getParent ()).getTag ();
					serverquery += "&deviceid=" + deviceid;
					// The report value is the chosen entry's name from reportslist.
					serverquery += "&report=" + reports.get (tagposition).getname ();
					listdialog.cancel ();
					if (reportstask != null) {
						reportstask.cancel (true);
						reportstask = null;
					}
					reportstask = new MainTasks (this);
					reportstask.execute ("reports", "text", serverquery);

				}

			}

		}

	}


	@Override
	public void fetchtext (JSONArray result) throws JSONException {

		// Element 0 names the action, and the positions of the other elements depend on it. For
		// detailstext they are 1 departments, 2 items and 3 comments; for the other two actions
		// element 1 holds the list.
		JSONObject action = result.getJSONObject (0);

		if (action.get ("action").equals ("detailstext")) {

			JSONArray departmentsresults = result.getJSONArray (1);
			JSONArray itemsresults = result.getJSONArray (2);
			JSONArray commentsresults = result.getJSONArray (3);

			// Departments are appended, and nothing in this class clears that list.
			if (departmentsresults.length () > 0) {
				for (int m = 0; m < departmentsresults.length (); m++) {
					JSONObject departmentrow = departmentsresults.getJSONObject (m);
					MainArrays rows = new MainArrays ();
					rows.setid (departmentrow.getString ("id"));
					rows.setname (departmentrow.getString ("name"));
					rows.setcount (departmentrow.getString ("count"));
					departments.add (rows);
				}
			}

			if (itemsresults.length () > 0) {
				// Two columns are used only when items came back; an empty reply leaves one
				// column, but loading is still switched off below.
				itemslist.setLayoutManager (new GridLayoutManager (this, 2));
				for (int t = 0; t < itemsresults.length (); t++) {
					JSONObject itemrow = itemsresults.getJSONObject (t);
					MainArrays rows = new MainArrays ();
					rows.setid (itemrow.getString ("id"));
					rows.setname (itemrow.getString ("name"));
					rows.setprice (itemrow.getString ("price"));
					// The album field is a comma list of image names, so "a.jpg,b.jpg" gives a
					// two-page album.
					rows.setalbum (itemrow.getString ("album").split (","));
					rows.setdescription (itemrow.getString ("description"));
					items.add (rows);
				}
			}
			MainAdapters adapter = (MainAdapters) itemslist.getAdapter ();
			adapter.isloading (false);
			adapter.notifyDataSetChanged ();

			// Comments feed only the comments dialog, so they are filled after the grid is
			// updated.
			if (commentsresults.length () > 0) {
				for (int c = 0; c < commentsresults.length (); c++) {
					JSONObject comment = commentsresults.getJSONObject (c);
					MainArrays rows = new MainArrays ();
					rows.setid (comment.getString ("id"));
					rows.setname (comment.getString ("description"));
					comments.add (rows);
				}
			}

		} else if (action.get ("action").equals ("departmentstext")) {

			// The department reply holds only items, and the click handler already emptied items
			// before the request.
			JSONArray itemsresults = result.getJSONArray (1);

			if (itemsresults.length () > 0) {
				itemslist.setLayoutManager (new GridLayoutManager (this, 2));
				for (int t = 0; t < itemsresults.length (); t++) {
					JSONObject itemrow = itemsresults.getJSONObject (t);
					MainArrays rows = new MainArrays ();
					rows.setid (itemrow.getString ("id"));
					rows.setname (itemrow.getString ("name"));
					rows.setprice (itemrow.getString ("price"));
					rows.setalbum (itemrow.getString ("album").split (","));
					rows.setdescription (itemrow.getString ("description"));
					items.add (rows);
				}
			}
			MainAdapters adapter = (MainAdapters) itemslist.getAdapter ();
			adapter.isloading (false);
			adapter.notifyDataSetChanged ();

		} else if (action.get ("action").equals ("commentstext")) {

			// A comments reply replaces the whole list instead of appending to it.
			comments.clear ();
			JSONArray commentsresults = result.getJSONArray (1);
			if (commentsresults.length () > 0) {
				for (int c = 0; c < commentsresults.length (); c++) {
					JSONObject comment = commentsresults.getJSONObject (c);
					MainArrays rows = new MainArrays ();
					rows.setid (comment.getString ("id"));
					rows.setname (comment.getString ("description"));
					comments.add (rows);
				}
			}

		}

	}


	@Override
	public void fetchimage (Bitmap result, JSONObject jsondata) throws JSONException {

		// The reply's type picks the target: the shop header, a grid item matched by id, or an
		// album page matched by name.
		String itemid = jsondata.getString ("id");
		String imagetype = jsondata.getString ("type");

		if (imagetype.equals ("shopsimages")) {

			shopimage.setImageBitmap (result);

		} else if (imagetype.equals ("itemsimages")) {

			// Linear search by id; only the first matching item gets the bitmap, and the whole
			// adapter is then redrawn.
			for (int i = 0; i < items.size (); i++) {
				if (items.get (i).getid ().equals (itemid)) {
					items.get (i).setimage (result);
					itemslist.getAdapter ().notifyDataSetChanged ();
					break;
				}
			}

		} else if (imagetype.equals ("itemsalbum")) {

			// Album bitmaps go to whichever pager adapter the item dialog currently holds, matched
			// by image name.
			String imagename = jsondata.getString ("name");
			MainPagers pageadapter = (MainPagers) itemdialog.getitemalbum ().getAdapter ();
			pageadapter.updateview (imagename, result);

		}

	}


	@Override
	public void fetcherror (String code) {

		// While an alert is showing, further errors are dropped, so only one message appears at a
		// time.
		if (alertdialog == null || !alertdialog.isShowing ()) {
			alertdialog.getalertbuttons ().setVisibility (View.GONE);
			String[] errorcodes = getResources ().getStringArray (R.array.errorcodes);
			// The code is parsed as an index into errorcodes, whose entries are "x,message", and
			// the second field is shown; a non-numeric code throws NumberFormatException.
			String[] codemessage = errorcodes[Integer.parseInt (code)].split (",");
			String message = codemessage[1];
			alertdialog.getalertmessage ().setText (message);
			alertdialog.show ();
		}

	}


	public void mainbutton (View v) {

		MainButtons.buttonaction (this, v);

	}


	public void viewimage (View v) {

		// A new overlay is built on each call, and the field points to the newest one.
		imageviewer = new ImageView (this);
		imageviewer.setTag ("imageviewer");
		imageviewer.setBackgroundResource (R.color.shadeoverlay);
		imageviewer.setVisibility (View.VISIBLE);

		// An untagged view shows the shop image over the activity's window. A tagged view names an
		// album page, whose bitmap is shown over the item dialog's window instead.
		if (v.getTag () == null) {
			imageviewer.setImageBitmap (((BitmapDrawable) shopimage.getDrawable ()).getBitmap ());
			((ViewGroup) getWindow ().getDecorView ()).addView (imageviewer,
				new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			);
		} else {
			String imagename = (String) v.getTag ();
			ArrayList<MainArrays> pageslist = ((MainPagers) itemdialog.getitemalbum ().getAdapter ()).getpages ();
			for (int i = 0; i < pageslist.size (); i++) {
				if (pageslist.get (i).getname ().equals (imagename)) {
					imageviewer.setImageBitmap (pageslist.get (i).getimage ());
					((ViewGroup) itemdialog.getWindow ().getDecorView ()).addView (imageviewer,
						new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
					);
				}
			}
		}

		// Tapping the overlay removes it the same way onBackPressed does.
		imageviewer.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				((ViewGroup) v.getParent ()).removeView (v);
				imageviewer = null;
			}
		});

	}


	public void following (View v) {

		// Each tap updates local state, the button and the server in one step, sending type=no to
		// unfollow and type=yes to follow.
		if (follower) {
			follower = false;
			// List.remove(Object) removes the first element equal to shopid.
			shopslist.remove (shopid);
			((Button) v).setText ("متابعة المتجر");
			v.setBackgroundResource (R.color.greencolor);
			String serverquery = "shopid=" + shopid;
			serverquery += "&deviceid=" + deviceid;
			serverquery += "&type=no";
			(new MainTasks (this)).execute ("following", "text", serverquery);
		} else {
			follower = true;
			shopslist.add (shopid);
			((Button) v).setText ("الغاء المتابعة");
			v.setBackgroundResource (R.color.redcolor);
			String serverquery = "shopid=" + shopid;
			serverquery += "&deviceid=" + deviceid;
			serverquery += "&type=yes";
			(new MainTasks (this)).execute ("following", "text", serverquery);
		}
		// Rebuilds the saved string with its "0" prefix: a list of 12 and 7 becomes "0,12,7",
		// which onCreate splits back into 12 and 7.
		String favorites = "0";
		for (int f = 0; f < shopslist.size (); f++) {
			favorites += "," + shopslist.get (f);
		}
		getSharedPreferences ("userinfo", MODE_PRIVATE).edit ().putString ("shopslist", favorites).apply ();

	}


	public void showdepartments (View v) {

		// The list dialog is reused here with the departments adapter; a row tap is handled in the
		// departments branch of onClick.
		listdialog.getlisttitle ().setText ("اختيار القسم");
		listdialog.show ();
		MainAdapters adapter = new MainAdapters (this, departments, "departments");
		listdialog.getlistitems ().setAdapter (adapter);

	}


	public void showmap (View v) {

		// Records a maps statistic before opening the map. A latitude of 30.1 and longitude of
		// 31.2 give "geo:30.1,31.2?q=30.1,31.2".
		String serverquery = "shopid=" + shopid;
		serverquery += "&type=maps";
		(new MainTasks (this)).execute ("statistics", "text", serverquery);

		String geopoint = "geo:" + shoplatitude + "," + shoplongitude;
		String geoquery = "?q=" + shoplatitude + "," + shoplongitude;
		Intent mapintent = new Intent (Intent.ACTION_VIEW, Uri.parse (geopoint + geoquery));
		startActivity (mapintent);

	}


	public void callshop (View v) {

		// Records a calls statistic. ACTION_DIAL opens the dialer with the number filled in and
		// does not place the call.
		String serverquery = "shopid=" + shopid;
		serverquery += "&type=calls";
		(new MainTasks (this)).execute ("statistics", "text", serverquery);

		Uri phoneuri = Uri.parse ("tel:" + shopphone);
		Intent callintent = new Intent (Intent.ACTION_DIAL, phoneuri);
		startActivity (callintent);

	}


	/**
	 * Shows the current comments together with the text input; listbutton in onClick sends what is
	 * typed there.
	 */
	public void reviewshop (View v) {

		listdialog.getlisttitle ().setText ("كتابة تعليق");
		listdialog.getlistinput ().setVisibility (View.VISIBLE);
		listdialog.getlistfield ().setHint ("اكتب رايك");
		listdialog.show ();
		MainAdapters adapter = new MainAdapters (this, comments, "comments");
		listdialog.getlistitems ().setAdapter (adapter);

	}


	/**
	 * A row tap here reaches the ratings branch of onClick, which sends the chosen rating id.
	 */
	public void rateshop (View v) {

		listdialog.getlisttitle ().setText ("عمل تقييم");
		listdialog.show ();
		MainAdapters adapter = new MainAdapters (this, ratings, "ratings");
		listdialog.getlistitems ().setAdapter (adapter);

	}

}

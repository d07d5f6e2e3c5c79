/*
 * A single RecyclerView adapter serves several screens, and the adaptertype string chooses the row
 * layout, the bindings and the click wiring. "categories", "shops", "items"/"edititems" and
 * "album" have their own rows, and every other value gets a generic list row. Positions report
 * view type 0 (empty placeholder) when the list is empty, 1 (looping loader video) while
 * isloading(true) is set, and 2 (full row) otherwise. Image rows show a rounded blank placeholder
 * and start one MainTasks download per entry, keeping the task on the entry. A RoundImage is then
 * built once and cached on that entry. The hosting activity must implement View.OnClickListener
 * and MainListeners. Rows are tagged "type,position" for its handler.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

public class MainAdapters extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The caller's list is read live on every count and bind, so entries changed outside the
     * adapter show up on the next bind.
     */
    private ArrayList<MainArrays> arraylist;
    private String adaptertype;
    private Activity activity;
    /**
     * The dp-to-pixel factor, passed to RoundImage and used for the list-name width cap.
     */
    private Float density;
    /**
     * One placeholder drawable shared by all rows of this adapter; it stays null for types outside
     * the pattern below.
     */
    private RoundImage blankimage;
    private Boolean loading = false;
    /**
     * The loader holder bound most recently, kept so getItemViewType and isloading can stop its
     * video.
     */
    private LoaderHolder loaderholder;


    public MainAdapters(Activity activity, ArrayList<MainArrays> arraylist, String adaptertype){

        this.activity = activity;
        this.arraylist = arraylist;
        this.adaptertype = adaptertype;
        density = activity.getResources().getDisplayMetrics().density;

	// matches() needs the whole string to match, so "shops" qualifies but "editshops" does not.
	if(adaptertype.matches("shops|items|album|edititems")){

	    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blankimage);
	    if(adaptertype.equals("shops")){
	
		// These arguments match the ones used for the real shop images in onBindViewHolder, so the
		// placeholder and the loaded image get the same shape. The items and album cases follow
		// the same rule.
		blankimage = new RoundImage(bitmap, density, 10 , 220 , 280 , true);
	    }
	    else if(adaptertype.equals("items") || adaptertype.equals("edititems")){
	    
		blankimage = new RoundImage(bitmap, density, 10 , 120 , 100 , true);
	    }
	    else if(adaptertype.equals("album")){

		blankimage = new RoundImage(bitmap, density, 10 , 200 , 150 , true);
	    }
	}
    }


    @Override
    public int getItemCount() {

        // An empty list still reports one position so the placeholder or loader has a row. For
        // example, an empty list with loading set gives count 1 of type 1. A list of 5 with
        // loading set gives 5 loader rows.
        if(arraylist.isEmpty()){
            return 1;
        }
        else {
            return arraylist.size();
        }
    }


    @Override
    public int getItemViewType(int position){

        if(loading){

            return 1;
        }
        else if(arraylist.isEmpty()){

            return 0;
        }
        else{
            // This runs on every type query for a non-empty list. It ensures that once data
            // arrives, the loader video is stopped and its background is made opaque again.
            if(loaderholder != null){
    
                loaderholder.loadervideo.stopPlayback();
                loaderholder.loadervideo.setBackgroundResource(R.color.mainbackgroundcolor);
            }
            return 2;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if(viewtype == 0){

            ViewGroup parentholder = (ViewGroup) inflater.inflate(R.layout.emptyholder, parent, false);
            return new EmptyHolder(this,parentholder);
        }
        else if(viewtype == 1){

            ViewGroup parentholder = (ViewGroup) inflater.inflate(R.layout.loaderholder, parent, false);
            return new LoaderHolder(this,parentholder);
        }
        else{

            // FullHolder finds its views by child index, so each layout here must keep the child
            // order FullHolder expects for the same adaptertype.
            ViewGroup gridframe;
            if(adaptertype.equals("categories")){

                gridframe = (ViewGroup) inflater.inflate(R.layout.categorygrid,parent,false);
            }
	    else if(adaptertype.equals("shops")){

                gridframe = (ViewGroup) inflater.inflate(R.layout.shopcolumn,parent,false);
            }
            else if(adaptertype.equals("items") || adaptertype.equals("edititems")){

                gridframe = (ViewGroup) inflater.inflate(R.layout.itemgrid,parent,false);
            }
	    else if(adaptertype.equals("album")){

                gridframe = (ViewGroup) inflater.inflate(R.layout.itemimage,parent,false);
            }
	    else{

                gridframe = (ViewGroup) inflater.inflate(R.layout.listrow,parent,false);
            }

            return new FullHolder(this,gridframe);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder.getItemViewType() == 1){
    
            loaderholder = (LoaderHolder) holder;
            // The opaque background hides the video while it prepares. After 1000 ms the runnable
            // rewinds it and makes the background transparent, revealing the looping playback.
            loaderholder.loadervideo.setBackgroundResource(R.color.mainbackgroundcolor);
            loaderholder.loadervideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    mp.start();
                    mp.setLooping(true);
                }
            });
            // The runnable reads the field when it runs, so it acts on whichever loader holder was
            // bound last.
            loaderholder.loadervideo.postDelayed(new Runnable() {
                @Override
                public void run() {

                    loaderholder.loadervideo.seekTo(0);
                    loaderholder.loadervideo.setBackgroundResource(R.color.transparentcolor);
                }
            } , 1000);

        }
        else if(holder.getItemViewType() == 2){
    
            FullHolder fullholder = (FullHolder) holder;
            if(adaptertype.equals("categories")){

                MainArrays arrays = arraylist.get(position);
                // The cell at index 16 is drawn empty: no tag, no text and no clicks.
                if(position == 16){

                    fullholder.categoryicon.setTag(null);
                    fullholder.categoryicon.setText(null);
                    fullholder.categoryname.setText(null);
                    fullholder.categoryicon.setClickable(false);
                }
                else {

                    fullholder.categoryicon.setTag(position);
                    fullholder.categoryicon.setClickable(true);
                    fullholder.categoryicon.setText(arrays.geticon());
                    fullholder.categoryname.setText(arrays.getname());
                }
            }
	    else if(adaptertype.equals("shops")){

                MainArrays arrays = arraylist.get(position);
		// The tag, for example "shops,3", tells the shared click handler which list and row were
		// tapped.
		fullholder.shopcolumn.setTag(adaptertype + "," + position);

   		if(arrays.getimage() == null){

        	    fullholder.shopimage.setBackground(blankimage);

		    // An entry that already holds a task is never downloaded again by this adapter, even
		    // if that task ended without an image, so rebinding never starts a second download.
		    if(arrays.gettask() == null){

			MainTasks task =  new MainTasks((MainListeners) activity );
                        task.execute("shops", "images", arrays.getid() + ".jpg");
			arrays.settask(task);
		    }
		}
		else{

		    if(arrays.getrounded() == null){

	                // The rounded drawable is cached on the entry, so each image is converted
	                // once, not on every bind.
	                arrays.setrounded(new RoundImage(arrays.getimage(), density, 10 , 220 , 280 , true));
			
		    }

		    fullholder.shopimage.setBackground(arrays.getrounded());
		}

		fullholder.shopname.setText(arrays.getname());
		fullholder.shopdistance.setText(arrays.getdistance() + " كم");
		fullholder.shoprating.setText(Html.fromHtml(arrays.getstars()));
            }
	    else if(adaptertype.equals("items") || adaptertype.equals("edititems")){

                MainArrays arrays = arraylist.get(position);
                fullholder.itemgrid.setTag(adaptertype + "," + position);

   		if(arrays.getimage() == null){

        	    fullholder.itemimage.setBackground(blankimage);

		    if(arrays.gettask() == null){

			MainTasks task =  new MainTasks((MainListeners) activity );
                        // This reads the entry's first album element, so items must have at least
                        // one album entry.
                        task.execute("items", "images", arrays.getid() + "/" + arrays.getalbum()[0]);
			arrays.settask(task);
		    }
		}
		else{

		    if(arrays.getrounded() == null){

	                arrays.setrounded(new RoundImage(arrays.getimage(), density, 10 , 120 , 100 , true));
			
		    }

		    fullholder.itemimage.setBackground(arrays.getrounded());
		}

		fullholder.itemname.setText(arrays.getname());
		fullholder.itemprice.setText(arrays.getprice());
            }
	    else if(adaptertype.equals("album")){

		MainArrays arrays = arraylist.get(position);

                // The placeholder is set first so a recycled holder never shows another row's
                // image while this one loads.
                fullholder.albumimage.setBackground(blankimage);
		// The last row with neither a name nor a status acts as the add slot and loads no image, so a
		// stored image (named) or a picked one (status true) in the last row is never taken for it.
		if((position == arraylist.size() - 1) && (arrays.getstatus() == null) && (arrays.getname() == null)){

                    fullholder.addbutton.setVisibility(View.VISIBLE);
	            fullholder.removebutton.setVisibility(View.INVISIBLE);
        	}
		else{

		    if(arrays.getimage() == null){

	                // A null status means no download yet, while a picked image (status true) has
	                // nothing to fetch. For example, a stored image named "a.jpg" starts one
	                // download and its status becomes false, so later binds skip it before the
	                // image arrives.
	                if((arrays.gettask() == null) && (arrays.getstatus() == null)){

        	            MainTasks task =  new MainTasks((MainListeners) activity );
                	    task.execute("items", "images", arrays.getid() + "/" + arrays.getname());
	                    arrays.settask(task);
			    arrays.setstatus(false);
            		}
	            }
	            else{

        	        if(arrays.getrounded() == null){

                	    arrays.setrounded(new RoundImage(arrays.getimage(), density, 10 , 200 , 150 , true));
	                }

			fullholder.albumimage.setBackground(arrays.getrounded());
	            }

		    fullholder.addbutton.setVisibility(View.INVISIBLE);
	            fullholder.removebutton.setVisibility(View.VISIBLE);
		    // The tag tells the click handler which entry to remove.
		    fullholder.removebutton.setTag(adaptertype + "," + position);
		}
	    }
	    else{

                // Hiding the divider on row 0 leaves separators only between rows.
                if(position == 0){

                    fullholder.dialoglistdivider.setVisibility(View.GONE);
                }
                else{

                    fullholder.dialoglistdivider.setVisibility(View.VISIBLE);
                }

		MainArrays arrays = arraylist.get(position);

		fullholder.dialoglistframe.setTag(adaptertype + "," + position);
		fullholder.dialoglistname.setText(arrays.getname());

		// FullHolder has already hidden the count for edit, choice and comments types, so only the
		// remaining types get count text.
		if(fullholder.dialoglistcount.getVisibility() == View.VISIBLE){

		    fullholder.dialoglistcount.setText(arrays.getcount());
		}
            }
        }
    }


    /**
     * Cancelling with interruption stops unfinished downloads. An AsyncTask that is cancelled runs
     * onCancelled instead of delivering a result.
     */
    public void cleartasks() {

        for(int position=0; position<arraylist.size(); position++){

            if((arraylist.get(position).gettask() != null) && (arraylist.get(position).gettask().getStatus() != AsyncTask.Status.FINISHED)){

                arraylist.get(position).gettask().cancel(true);
            }
        }
    }


    /**
     * Only the flag and the video change here. The caller must notify the adapter for view types
     * to be re-queried.
     */
    public void isloading(Boolean loading) {

        this.loading = loading;
        if(!loading && loaderholder != null){

            loaderholder.loadervideo.stopPlayback();
            loaderholder.loadervideo.setBackgroundResource(R.color.mainbackgroundcolor);
        }
    }


    public static class EmptyHolder extends RecyclerView.ViewHolder {

        private TextView emptyicon, emptytext;

        public EmptyHolder(MainAdapters adapter , ViewGroup parentholder) {

            super(parentholder);
            // Children are taken by index, so the emptyholder layout must keep the icon first and
            // the text second.
            emptyicon = (TextView) parentholder.getChildAt(0);
            emptytext = (TextView) parentholder.getChildAt(1);

            emptyicon.setTypeface(MainFonts.iconfont);
            emptytext.setTypeface(MainFonts.lightfont);

	    // Full-screen list types get larger empty-state text than dialog lists.
	    if(adapter.adaptertype.matches("shops|items|editdepartments|edititems|editcomments")){
    
		emptyicon.setTextSize(48);
		emptytext.setTextSize(24);
	    }
        }
    }


    public static class LoaderHolder extends RecyclerView.ViewHolder {

        private VideoView loadervideo;

        public LoaderHolder(MainAdapters adapter, ViewGroup parentholder) {

            super(parentholder);
            loadervideo = (VideoView) parentholder.getChildAt(0);

            // The URI is set once per holder, and playback starts from the prepared listener set
            // in onBindViewHolder.
            String uriPath = "android.resource://" + adapter.activity.getPackageName() + "/" + R.raw.loader;
            loadervideo.setVideoURI(Uri.parse(uriPath));
        }
    }


    public static class FullHolder extends RecyclerView.ViewHolder {

        private TextView categoryicon, categoryname;
        private TextView shopname, shopdistance, shoprating;
        private ViewGroup shopcolumn, shopimage;
        private ViewGroup itemgrid;
        private ImageView itemimage, albumimage;
        private TextView itemname, itemprice;
        private Button editbutton, deletebutton;
        private Button addbutton, removebutton;
        private View dialoglistdivider;
        private ViewGroup dialoglistframe;
        private TextView dialoglistcount;
        private TextView dialoglistname;
        private Button dialoglistbutton;

        public FullHolder(MainAdapters adapter, ViewGroup parentholder) {

            super(parentholder);
            if(adapter.adaptertype.equals("categories")){

                categoryicon = (TextView) parentholder.getChildAt(0);
                categoryname = (TextView) parentholder.getChildAt(1);

                categoryicon.setTypeface(MainFonts.iconfont);
                categoryname.setTypeface(MainFonts.lightfont);
            }
	    else if(adapter.adaptertype.equals("shops")){

                shopcolumn = (ViewGroup) parentholder.getChildAt(0);
		// The click listener sits on the column. The shop name lives inside the image's view
		// group, and child 1 of the column is skipped.
		shopcolumn.setOnClickListener((View.OnClickListener) adapter.activity);

		shopimage = (ViewGroup) shopcolumn.getChildAt(0);
                shopname = (TextView) shopimage.getChildAt(0);

                ViewGroup shopdetails = (ViewGroup) shopcolumn.getChildAt(2);
                shopdistance = (TextView) shopdetails.getChildAt(0);
                shoprating = (TextView) shopdetails.getChildAt(1);

                shopname.setTypeface(MainFonts.boldfont);
                shopdistance.setTypeface(MainFonts.lightfont);
                shoprating.setTypeface(MainFonts.iconfont);
            }
	    else if(adapter.adaptertype.equals("items") || adapter.adaptertype.equals("edititems")){

		itemgrid = parentholder;
		itemgrid.setOnClickListener((View.OnClickListener) adapter.activity);

                itemimage = (ImageView) itemgrid.getChildAt(0);
                itemname = (TextView) itemgrid.getChildAt(1);
                itemprice = (TextView) itemgrid.getChildAt(2);
                editbutton = (Button) itemgrid.getChildAt(3);
                deletebutton = (Button) itemgrid.getChildAt(4);

                // Only the editing variant shows edit and delete buttons, wired to the same
                // activity listener.
                if(adapter.adaptertype.equals("edititems")){

                    editbutton.setVisibility(View.VISIBLE);
                    editbutton.setTypeface(MainFonts.iconfont);
		    editbutton.setOnClickListener((View.OnClickListener) adapter.activity);
		    deletebutton.setVisibility(View.VISIBLE);
                    deletebutton.setTypeface(MainFonts.iconfont);
		    deletebutton.setOnClickListener((View.OnClickListener) adapter.activity);
                }

                itemname.setTypeface(MainFonts.boldfont);
                itemprice.setTypeface(MainFonts.lightfont);
            }
	    else if(adapter.adaptertype.equals("album")){

                albumimage = (ImageView) parentholder.getChildAt(0);
                addbutton = (Button) parentholder.getChildAt(1);
                removebutton = (Button) parentholder.getChildAt(2);

		addbutton.setTypeface(MainFonts.iconfont);
		removebutton.setTypeface(MainFonts.iconfont);

                addbutton.setOnClickListener((View.OnClickListener) adapter.activity);
		removebutton.setOnClickListener((View.OnClickListener) adapter.activity);
            }
            else {

		dialoglistdivider = parentholder.getChildAt(0);
		dialoglistframe = (ViewGroup) parentholder.getChildAt(1);
		dialoglistbutton = (Button) dialoglistframe.getChildAt(0);
		dialoglistcount = (TextView) dialoglistframe.getChildAt(1);
	        dialoglistname = (TextView) dialoglistframe.getChildAt(2);

		// matches() against a plain word equals a whole-string comparison, so only "comments" rows
		// stay unclickable.
		if(!adapter.adaptertype.matches("comments")){

		    dialoglistframe.setOnClickListener((View.OnClickListener) adapter.activity);
		}
                dialoglistname.setTypeface(MainFonts.lightfont);
		// "edititems" is handled above, so this covers the other edit types, such as
		// "editdepartments" and "editcomments", which trade the count for an action button.
		if(adapter.adaptertype.startsWith("edit")){

		    dialoglistcount.setVisibility(View.GONE);
		    dialoglistbutton.setVisibility(View.VISIBLE);
		    dialoglistbutton.setTypeface(MainFonts.iconfont);
		    dialoglistbutton.setOnClickListener((View.OnClickListener) adapter.activity);
		}
		else if(adapter.adaptertype.matches("statechoice|categorychoice|subcategorychoice|imagechoice|comments")){

		    dialoglistcount.setVisibility(View.GONE);
		}
		else if(adapter.adaptertype.equals("ratings")){

		    // Rating rows draw their count in the icon font and primary color.
		    dialoglistcount.setTextColor(adapter.activity.getResources().getColor(R.color.primarycolor));
		    dialoglistcount.setTypeface(MainFonts.iconfont);
		}
                else{

                    // For other types the name width is capped at 160 dp. For example, a density
                    // of 2.0 gives 320 px.
                    dialoglistname.setMaxWidth((int) (adapter.density * 160));
                    dialoglistcount.setTypeface(MainFonts.lightfont);
                }
            }
        }
    }
}

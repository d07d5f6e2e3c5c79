/*
 * Runs the shop owner's panel: a tabbed pager whose pages show the shop details with a map, the
 * departments, the items and the comments, plus statistics and an advertisement slot. The pages
 * hand their views back through the set methods and read the shared lists through the get methods,
 * while onClick, the button handlers and three reusable dialogs turn user actions into MainTasks
 * requests. Replies come back through fetchtext, fetchimage and fetcherror, which branch on the
 * reply's action or type, refill the matching list and take its adapter out of loading. Before a
 * reload request, the list is cleared and its adapter is put into loading, so the reply fills an
 * empty list instead of adding to stale rows. Camera or gallery images are turned upright from
 * their EXIF tag and scaled. They stay in memory as bitmaps until they are sent Base64-encoded
 * with the shop or item.
 */
package net.ixvotia.alaaeldeen;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerActivity extends Activity implements MainListeners,OnMapReadyCallback{
    /**
     * Request codes that let onActivityResult tell a camera capture (0) from a gallery pick (1);
     * the camera code is also passed with the permission request in onResume.
     */
    private static final int TAKEPICTURE=0;
    private static final int PICKIMAGE=1;
    // Set when the camera and storage permissions are refused, so that they are not asked for again
    // on every resume; the image button then shows that they are needed.
    private Boolean permissionsrefused=false;
    private ViewPager ownerpager;
    private TextView menutitle;
    private ViewGroup shopframe;
    private RecyclerView departmentslist;
    private RecyclerView itemslist;
    private RecyclerView commentslist;
    /**
     * Index of the selected tab, kept by tablistener. onActivityResult and addbutton branch on it:
     * 0 for the shop image, 1 to add a department, 2 for item images and new items.
     */
    private Integer tabposition=0;
    private MainDialogs alertdialog;
    private MainDialogs itemdialog;
    private MainDialogs edititemdialog;
    /**
     * True from sending an item save until the edititemstext reply arrives; while it is true,
     * addbutton will not open a new item form.
     */
    private Boolean itemupdate=false;
    private MapView mapview;
    private View mapoverlay;
    /**
     * Null until onMapReady runs; fetchtext places the shop marker on it and updatebutton reads
     * the shop location from its camera.
     */
    private GoogleMap googlemap;
    private MainDialogs listdialog;
    private Float density;
    /**
     * Temp JPEG made in onResume once both permissions are granted. The camera writes into it and
     * onActivityResult rewrites it. Null means permissions are missing or creation failed, which
     * takeimage checks before offering image sources.
     */
    private File file;
    /**
     * The shop record. Besides its data fields, its icon field holds the department filter label
     * shown on the items page (null right after that department is deleted), and its status is
     * true while a shop save is in flight.
     */
    private MainArrays shop=new MainArrays();
    private ArrayList<MainArrays> pages=new ArrayList<>();
    private ArrayList<TextView> tabstext=new ArrayList<>();
    private ArrayList<MainArrays> states=new ArrayList<>();
    private ArrayList<MainArrays> categories=new ArrayList<>();
    private ArrayList<MainArrays> subcategories=new ArrayList<>();
    private ArrayList<MainArrays> departments=new ArrayList<>();
    private ArrayList<MainArrays> items=new ArrayList<>();
    /**
     * Images of the item being edited. While fewer than three images are present, the last entry
     * is an empty MainArrays that serves as the add slot; entries whose status is true are new
     * bitmaps that still need uploading.
     */
    private ArrayList<MainArrays> itemsalbums=new ArrayList<>();
    private ArrayList<MainArrays> comments=new ArrayList<>();
    private ArrayList<MainArrays> statistics=new ArrayList<>();
    /**
     * orderadvertisement treats "-1" as no request made yet. The request reply sets "0", and an
     * approval broadcast sets the amount to pay.
     */
    private String advertisementprice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ownerscreen);
        MainFonts.setfont(findViewById(android.R.id.content));
        menutitle=findViewById(R.id.menutitle);
        menutitle.setText("بيانات متجري");
        // The items filter starts on the all-departments label, which later code compares with
        // department names to keep the label in step.
        shop.seticon("كل الاقسام");
        // Turns dp sizes into pixels; the 250 dp map width becomes 500 px at density 2.
        density=getResources().getDisplayMetrics().density;
        alertdialog =new MainDialogs(OwnerActivity.this, R.layout.alertdialog);
        listdialog=new MainDialogs(OwnerActivity.this, R.layout.listdialog);
        itemdialog=new MainDialogs(OwnerActivity.this, R.layout.itemdialog);
        edititemdialog=new MainDialogs(OwnerActivity.this, R.layout.edititemdialog);
        // Only the save button and the department picker of the item form go through onClick; the
        // close button uses the dialog's own listener.
        edititemdialog.findViewById(R.id.itemupdate).setOnClickListener(this);
        edititemdialog.findViewById(R.id.departments).setOnClickListener(this);
        edititemdialog.findViewById(R.id.itemclose).setOnClickListener(edititemdialog.closeclick);
        // Each ownerpages entry is "id,icon,name"; the name becomes the menu title when its tab is
        // selected.
        String[] values=getResources().getStringArray(R.array.ownerpages);
        for (int i=0;i<values.length;i++){
            String[] obj=values[i].split(",");
            MainArrays arrays=new MainArrays();
            arrays.setid(obj[0]);
            arrays.seticon(obj[1]);
            arrays.setname(obj[2]);
            pages.add(arrays);
        }
        ownerpager=findViewById(R.id.ownerpager);
        TabLayout ownertab=findViewById(R.id.ownertab);
        MainPagers ownerpages=new MainPagers(OwnerActivity.this, pages, "owner");
        ownerpager.setAdapter(ownerpages);
        ownertab.setupWithViewPager(ownerpager, true);
        ownertab.addOnTabSelectedListener(tablistener);
        // The tab strip is the TabLayout's first child, and child 1 of each tab view is taken as
        // the text that shows the icon glyph. Every tab but the first starts at 75% scale, and
        // tablistener grows the selected one back to full size.
        ViewGroup tabstrip=(ViewGroup) ownertab.getChildAt(0);
        for (int i=0;i<ownertab.getTabCount();i++) {
            TextView icon=(TextView) ((ViewGroup) tabstrip.getChildAt(i)).getChildAt(1);
            if (i!=0){
                icon.animate().scaleX(0.75f).setDuration(0);
                icon.animate().scaleY(0.75f).setDuration(0);
            }
            icon.setTypeface(MainFonts.iconfont);
            tabstext.add(icon);
        }
        String[] statevalues=getResources().getStringArray(R.array.stateslist);
        for (int i=0;i<statevalues.length;i++){
            String[] obj=statevalues[i].split(",");
            MainArrays arrays=new MainArrays();
            arrays.setid(obj[0]);
            arrays.setname(obj[1]);
            states.add(arrays);
        }
        // The local array shadows the field, hence this.categories below. Entries have three
        // fields; only the first (id) and the third (name) are kept.
        String[] categories=getResources().getStringArray(R.array.categorieslist);
        for (int i=0;i<categories.length;i++){
            String[] obj=categories[i].split(",");
            MainArrays arrays=new MainArrays();
            arrays.setid(obj[0]);
            arrays.setname(obj[2]);
            this.categories.add(arrays);
        }
        // 250 by 200 dp in pixels; at density 3 this gives 750 by 600.
        Integer mapwidth=(int)(density*250);
        Integer mapheight=(int)(density*200);
        FrameLayout.LayoutParams mapparams=new FrameLayout.LayoutParams(mapwidth, mapheight);
        mapparams.gravity=Gravity.CENTER;
        mapview=new MapView(OwnerActivity.this);
        // The map is built here rather than in a layout so setshopinformation can move it into the
        // shop page. Each lifecycle callback below forwards to it, which MapView needs to draw.
        mapview.getMapAsync(OwnerActivity.this);
        mapview.setLayoutParams(mapparams);
        mapview.onCreate(savedInstanceState);
        // A transparent layer placed over the map; its touch listener keeps parent scrolling views
        // from taking a drag that starts on the map.
        mapoverlay=new View(OwnerActivity.this);
        mapoverlay.setOnTouchListener(maplistener);
        mapoverlay.setBackgroundResource(R.drawable.mapshape);
        // The panel is fetched only on a fresh start, not when the activity is restored from saved
        // state.
        if (savedInstanceState==null){
            Intent intent=getIntent();
            new MainTasks(OwnerActivity.this).execute("ownerpanel","text","ownerid="+intent.getStringExtra("ownerid"));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
        // Registered here and removed in onPause, so advertisement approvals are handled only
        // while this screen is in front.
        registerReceiver(broadcastreceiver,new IntentFilter("advertisement"));
        int camerapermission=ActivityCompat.checkSelfPermission(OwnerActivity.this, Manifest.permission.CAMERA);
        int storagepermission=ActivityCompat.checkSelfPermission(OwnerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new temp file is made on each resume while both permissions are held. Otherwise the
        // permissions are requested; after one refusal they are not asked for again while this
        // instance lives.
        if(camerapermission==PackageManager.PERMISSION_GRANTED&&storagepermission==PackageManager.PERMISSION_GRANTED){
            try {
                file = File.createTempFile("alaaeldeen", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            }catch (Exception e){}
        }
        else if (!permissionsrefused) {
            ActivityCompat.requestPermissions(OwnerActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, TAKEPICTURE);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
        unregisterReceiver(broadcastreceiver);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
        if (itemslist!=null){
            ((MainAdapters) itemslist.getAdapter()).cleartasks();
        }
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapview.onLowMemory();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }
    @Override
    public void onMapReady(GoogleMap map){
        // Zoom 20 is a very close view. The camera target, not the marker, is what updatebutton
        // later saves as the shop location.
        googlemap=map;
        map.setOnMapClickListener(markerlistener);
        map.moveCamera(CameraUpdateFactory.zoomTo(20));
    }
    public View.OnTouchListener maplistener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Asks the ancestor three levels above the map, and by how this call works its own
            // parents too, not to intercept the gesture, so a drag on the map moves the map rather
            // than the page. Returning false leaves the event unconsumed, so it falls through to
            // the map drawn under the overlay.
            mapview.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
    public GoogleMap.OnMapClickListener markerlistener=new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latlng) {
            // Clearing first keeps a single marker. Centring on the tap is what actually sets the
            // location, since updatebutton saves the camera target.
            googlemap.clear();
            googlemap.addMarker(new MarkerOptions().position(latlng));
            googlemap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
        }
    };
    private BroadcastReceiver broadcastreceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Storing the price means orderadvertisement no longer sees "-1" and opens
            // FawryActivity with type 2 instead of sending another request.
            advertisementprice=intent.getStringExtra("price");
            // In the advertisement frame, the first child is the message and the second is the
            // action button, which is shown with the amount.
            ViewGroup advertisementframe=ownerpager.findViewById(R.id.advertisementframe);
            String message="تم الموافقة على طلب حجزلك لمساحة اعلانية لمدة شهر برجاء دفع "+advertisementprice+" جنيه";
            ((TextView) advertisementframe.getChildAt(0)).setText(message);
            ((Button) advertisementframe.getChildAt(1)).setText("الدفع");
            advertisementframe.getChildAt(1).setVisibility(View.VISIBLE);
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Both results must be granted, in the order camera then storage as they were requested;
        // any refusal sets permissionsrefused so onResume stops asking.
        if ((grantResults.length!=0)&&(grantResults[0]==PackageManager.PERMISSION_GRANTED)&&(grantResults[1]==PackageManager.PERMISSION_GRANTED)){
            try {
                file=File.createTempFile("alaaeldeen",".jpg",getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            }catch (Exception e){}
        }
        else {
            permissionsrefused=true;
        }
    }
    public TabLayout.OnTabSelectedListener tablistener=new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tab position indexes the same pages list the pager was built from, so the menu
            // title follows the tab.
            tabposition=tab.getPosition();
            menutitle.setText(pages.get(tabposition).getname());
            tabstext.get(tab.getPosition()).animate().scaleX(1).setDuration(100);
            tabstext.get(tab.getPosition()).animate().scaleY(1).setDuration(100);
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tabstext.get(tab.getPosition()).animate().scaleX(0.75f).setDuration(100);
            tabstext.get(tab.getPosition()).animate().scaleY(0.75f).setDuration(100);
        }
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled result does nothing. A missing bitmap shows error 17, and any exception
        // while reading, rewriting or scaling shows error 13.
        if (resultCode==RESULT_OK) {
            try {
                Bitmap image = null;
                if (requestCode == TAKEPICTURE) {
                    // For a capture, the camera has already written into file through the
                    // EXTRA_OUTPUT set in onClick.
                    image = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
                } else if (requestCode == PICKIMAGE && data.getData() != null) {
                    image = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                }
                if (image == null){
                    fetcherror("17");
                }else {
                    // The orientation tag is read from the taken or picked image before the file is
                    // overwritten with the recompressed bitmap, which carries no tags.
                    InputStream source = getContentResolver().openInputStream(requestCode == TAKEPICTURE ? Uri.fromFile(file) : data.getData());
                    ExifInterface exif = new ExifInterface(source);
                    source.close();
                    // The same temp file is overwritten for both sources; the bitmap kept in
                    // memory is what gets shown and later uploaded.
                    FileOutputStream outputstream = new FileOutputStream(file);
                    image.compress(Bitmap.CompressFormat.JPEG, 100, outputstream);
                    outputstream.close();
                    // An image without an orientation tag reads as normal, which leaves the matrix
                    // as identity and the bitmap unchanged.
                    Integer orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Matrix matrix = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    }else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    }else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }else if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
                        // preScale(-1, 1) mirrors left to right and (1, -1) mirrors top to bottom;
                        // the transposed and transverse tags are not handled.
                        matrix.preScale(-1, 1);
                    } else if (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
                        matrix.preScale(1, -1);
                    }
                    // Applying the matrix with filtering gives the upright bitmap. A 90 or 270
                    // rotation swaps width and height, so the ratio is taken after this step.
                    image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    Float width = Float.valueOf(image.getWidth());
                    Float height = Float.valueOf(image.getHeight());
                    Float aspectratio = width / height;
                    if (tabposition==0) {
                        // Shop images are scaled to 800 px wide at the same ratio: a 4000x3000
                        // photo has ratio 1.333, so its height is ceil(800 / 1.333) = 600.
                        Integer shopsize = 800;
                        ImageView shopimage = shopframe.findViewById(R.id.shopimage);
                        shop.setimage(Bitmap.createScaledBitmap(image, shopsize, (int) Math.ceil(shopsize / aspectratio), true));
                        // RoundImage wraps the scaled bitmap into the drawable that is set as the
                        // image view's background.
                        shop.setrounded(new RoundImage(shop.getimage(), density,10,250,200,true));
                        shopimage.setBackground(shop.getrounded());
                    } else if (tabposition==2){
                        // Item images are scaled to 400 px wide, so a 4:3 photo becomes 400x300.
                        Integer itemsize = 400;
                        RecyclerView itemalbum = edititemdialog.findViewById(R.id.itemalbum);
                        MainArrays arrays = new MainArrays();
                        arrays.setstatus(true);
                        arrays.setimage(Bitmap.createScaledBitmap(image, itemsize, (int) Math.ceil(itemsize / aspectratio), true));
                        arrays.setrounded(new RoundImage(arrays.getimage(), density,10,200,150,true));
                        // The add slot at the end is replaced by the new image, and a new slot is
                        // added while fewer than three remain. [a, slot] gives [a, new, slot],
                        // while [a, b, slot] gives [a, b, new] with no slot, capping the album at
                        // three.
                        itemsalbums.remove(itemsalbums.size()-1);
                        itemsalbums.add(arrays);
                        if (itemsalbums.size()<3) {
                            itemsalbums.add(new MainArrays());
                        }
                        itemalbum.getAdapter().notifyDataSetChanged();
                    }
                }
            }catch (Exception e){
                fetcherror("13");
            }
        }
    }
    @Override
    public void onClick(View view) {
        // List row tags are "kind,position", where the position indexes the list that the dialog's
        // adapter was built on.
        if (view.getId()==R.id.listrow){
            String[] tags=((String) view.getTag()).split(",");
            Integer position=Integer.valueOf(tags[1]);
            // A category pick keeps the dialog open because the dialog next shows that category's
            // subcategories.
            if (!tags[0].equals("categorychoice")){
                listdialog.cancel();
            }
            if (tags[0].equals("statechoice")){
                TextView state=shopframe.findViewById(R.id.shopstate);
                state.setText(states.get(position).getname());
                shop.setstateid(states.get(position).getid());
                shop.setstate(states.get(position).getname());
            }else if (tags[0].equals("categorychoice")){
                // The dialog switches to a loading adapter on the subcategories list, which is
                // emptied before the fetch; the subcategoriestext reply fills it and ends the
                // loading state.
                MainAdapters adapter=new MainAdapters(this,subcategories,"subcategorychoice");
                adapter.isloading(true);
                adapter.notifyDataSetChanged();
                subcategories.clear();
                listdialog.getlisttitle().setText("اختيار الفئة");
                listdialog.getlistitems().setAdapter(adapter);
                new MainTasks(OwnerActivity.this).execute("subcategories","text","categoryid="+categories.get(position).getid());
            }else if (tags[0].equals("subcategorychoice")){
                TextView subcategory=shopframe.findViewById(R.id.shopsubcategory);
                subcategory.setText(subcategories.get(position).getname());
                shop.setsubcategoryid(subcategories.get(position).getid());
                shop.setsubcategory(subcategories.get(position).getname());
            }else if (tags[0].equals("editdepartments")){
                listdialog.getlisttitle().setText("تعديل قسم");
                // The list dialog doubles as a one-field form: the list is hidden, the input is
                // shown, and the tag "edit,position" tells listbutton which department to rename.
                listdialog.getlistitems().setVisibility(View.GONE);
                listdialog.getlistinput().setVisibility(View.VISIBLE);
                listdialog.getlistfield().setText(departments.get(position).getname());
                listdialog.getlistfield().setHint("اكتب الاسم");
                listdialog.getlistfield().setTag("edit,"+position);
                listdialog.show();
            }else if (tags[0].equals("departmentschoice")){
                // With the item form open, the pick sets that item's department, and the id goes
                // in the tag of the label's parent view. Otherwise the pick filters the items
                // page.
                if (edititemdialog!=null&&edititemdialog.isShowing()) {
                    TextView itemdepartment=edititemdialog.findViewById(R.id.itemdepartment);
                    itemdepartment.setText(departments.get(position).getname());
                    ((View) itemdepartment.getParent()).setTag(departments.get(position).getid());
                }else {
                    ((TextView) ownerpager.findViewById(R.id.department)).setText(departments.get(position).getname());
                    shop.seticon(departments.get(position).getname());
                    // One column while the loader shows; the departmentstext reply switches to two
                    // columns when items come back.
                    itemslist.setLayoutManager(new GridLayoutManager(OwnerActivity.this, 1));
                    MainAdapters adapter = (MainAdapters) itemslist.getAdapter();
                    adapter.cleartasks();
                    adapter.isloading(true);
                    adapter.notifyDataSetChanged();
                    items.clear();
                    new MainTasks(OwnerActivity.this).execute("departments", "text", "departmentid=" + departments.get(position).getid());
                }
            }else if (tags[0].equals("imagechoice")){
                if (position==0){
                    // Position 0 is the camera and position 1 the gallery, matching the ids
                    // takeimage gives its two choices.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), TAKEPICTURE);
                }
                else if (position==1){
                    startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICKIMAGE);
                }
            }
        }else if (view.getId()==R.id.departments){
            // The department picker is only offered while the item form is showing.
            if (edititemdialog!=null&&edititemdialog.isShowing()) {
                showchoices(view);
            }
        }else if (view.getId()==R.id.itemgrid){
            String tag= (String) view.getTag();
            String[] tags=tag.split(",");
            Integer position=Integer.parseInt(tags[1]);
            itemdialog.getdialogframe().setTag(items.get(position).getid());
            itemdialog.getitemname().setText(items.get(position).getname());
            itemdialog.getitemprice().setText(items.get(position).getprice());
            itemdialog.getitemdescription().setText(items.get(position).getdescription());
            // This view is read-only, so the eighth child of the dialog frame is hidden.
            itemdialog.getdialogframe().getChildAt(7).setVisibility(View.INVISIBLE);
            ArrayList<MainArrays> album=new ArrayList<>();
            // The album holds image names; each page gets the item id and a name, and fetchimage
            // later finds the page by that name to set its bitmap.
            String[] images=items.get(position).getalbum();
            for (int i=0;i<images.length;i++){
                MainArrays arrays=new MainArrays();
                arrays.setid(items.get(position).getid());
                arrays.setname(images[i]);
                album.add(arrays);
            }
            MainPagers pages=new MainPagers(this,album,"item");
            itemdialog.getitemalbum().setAdapter(pages);
            itemdialog.show();
        }else if (view.getId()==R.id.itemupdate){
            ArrayList<EditText> inputs=new ArrayList<>();
            EditText inputname=(EditText) edititemdialog.findViewById(R.id.itemname);
            EditText inputprice=(EditText) edititemdialog.findViewById(R.id.itemprice);
            EditText inputdescription=(EditText) edititemdialog.findViewById(R.id.itemdescription);
            inputs.add(inputname);
            inputs.add(inputprice);
            inputs.add(inputdescription);
            Boolean error=false;
            // Both ids come from view tags set when the form was opened: a record id of "0" marks
            // a new item, and a department id of "0" means no department is chosen yet.
            String recordid=edititemdialog.findViewById(R.id.itemalbum).getTag().toString();
            String id=edititemdialog.findViewById(R.id.departments).getTag().toString();
            String data="table=items&shopid="+shop.getid()+"&recordid="+recordid+"&departmentid="+id;
            // Each field is keyed by its EditText's content description. The loop stops at the
            // first empty field, and the error flag then blocks the send.
            for (int i=0;i<inputs.size();i++){
                if (inputs.get(i).getText().toString().trim().isEmpty()) {
                    error = true;
                    break;
                }
                data+="&"+inputs.get(i).getContentDescription().toString()+"="+Uri.encode(inputs.get(i).getText().toString().trim());
            }
            if (!error&&id!="0"&&itemsalbums.size()>0){
                // A new item raises its department's count locally by one; an edited item leaves
                // counts alone.
                if (recordid.equals("0")){
                    for (int i=0;i<departments.size();i++){
                        if (departments.get(i).getid().equals(id)){
                            departments.get(i).setcount(String.valueOf(Integer.valueOf(departments.get(i).getcount())+1));
                        }
                    }
                }
                Integer count=0;
                // Only images with status true, which are newly picked, are sent, numbered from 1.
                // For [existing a, new b, new c] this sends image1 = b and image2 = c with count =
                // 2.
                for (int i=0;i<itemsalbums.size();i++) {
                    if (itemsalbums.get(i).getstatus()!=null&&itemsalbums.get(i).getstatus()) {
                        count++;
                        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                        itemsalbums.get(i).getimage().compress(Bitmap.CompressFormat.JPEG, 100, bytestream);
                        // Base64 with DEFAULT flags inserts line breaks; Uri.encode escapes them,
                        // along with '+', '/' and '=', for the form body.
                        data += "&image" + count + "=" + Uri.encode(Base64.encodeToString(bytestream.toByteArray(), Base64.DEFAULT));
                    }
                }
                data+="&count="+count;
                // The item list is reset to all departments and to loading; the edititemstext
                // reply refills it.
                itemslist.setLayoutManager(new GridLayoutManager(OwnerActivity.this, 1));
                MainAdapters adapter = (MainAdapters) itemslist.getAdapter();
                adapter.cleartasks();
                adapter.isloading(true);
                adapter.notifyDataSetChanged();
                items.clear();
                shop.seticon("كل الاقسام");
                ((TextView) ownerpager.findViewById(R.id.department)).setText("كل الاقسام");
                new MainTasks(OwnerActivity.this).execute("ownerpanelupdate", "text", data);
                edititemdialog.cancel();
                itemsalbums.clear();
                // Blocks addbutton until the reply clears the flag.
                itemupdate=true;
            }
        }else if (view.getId()==R.id.addimage){
            takeimage(view);
        }else if (view.getId()==R.id.removeimage){
            String[] tags=((String) view.getTag()).split(",");
            if (tags[0].equals("album")) {
                // Deletes on the server by the item's id, read from the first album entry, and the
                // image name; the entry is then dropped locally.
                String data = "table=albums&shopid=" + shop.getid() + "&recordid=" + itemsalbums.get(0).getid();
                data += "&image=" + itemsalbums.get(Integer.parseInt(tags[1])).getname();
                new MainTasks(OwnerActivity.this).execute("ownerpaneldelete", "text", data);
                itemsalbums.remove(Integer.parseInt(tags[1]));
                // A slot is added back only when two entries remain and the last one holds an
                // image. [a, b, c] minus c gives [a, b, slot], while [a, b, slot] minus a stays
                // [b, slot].
                if (itemsalbums.size() == 2 && itemsalbums.get(itemsalbums.size() - 1).getimage() != null) {
                    itemsalbums.add(new MainArrays());
                }
                ((RecyclerView) edititemdialog.findViewById(R.id.itemalbum)).getAdapter().notifyDataSetChanged();
            }
        }else if (view.getId()==R.id.listbutton){
            // The field's tag is "add" or "edit,position", set by addbutton or by the
            // editdepartments row.
            String[] tags=((String) listdialog.getlistfield().getTag()).split(",");
            String name=listdialog.getlistfield().getText().toString();
            String data="shopid="+shop.getid()+"&table=departments&name="+Uri.encode(name);
            if (tags[0].equals("add")){
                data+="&recordid=0";
            }else if (tags[0].equals("edit")){
                data+="&recordid="+departments.get(Integer.parseInt(tags[1])).getid();
                TextView department=ownerpager.findViewById(R.id.department);
                // If the items filter shows the old name, the label is renamed so it still matches
                // that department.
                if (department.getText().equals(departments.get(Integer.parseInt(tags[1])).getname())){
                    department.setText(name);
                }
            }
            new MainTasks(OwnerActivity.this).execute("ownerpanelupdate", "text", data);
            // The departments list is emptied and put into loading; the editdepartmentstext reply
            // refills it.
            MainAdapters adapter=(MainAdapters) departmentslist.getAdapter();
            adapter.isloading(true);
            adapter.notifyDataSetChanged();
            departments.clear();
            listdialog.cancel();
        }else if (view.getId()==R.id.editlistitem){
            ViewGroup vgroup= (ViewGroup) view.getParent();
            // Edit and delete buttons carry no tag of their own; the row's parent holds
            // "kind,position".
            String[] tags=((String) vgroup.getTag()).split(",");
            if (tags[0].equals("edititems")){
                itemsalbums.clear();
                String id=items.get(Integer.parseInt(tags[1])).getid();
                String[] images=items.get(Integer.parseInt(tags[1])).getalbum();
                // An item without images has the text "null" as its album, so no entries are made
                // and only the add slot is shown.
                if (!images[0].equals("null")) {
                    for (int i = 0; i < images.length; i++) {
                        MainArrays arrays = new MainArrays();
                        arrays.setid(id);
                        arrays.setname(images[i]);
                        itemsalbums.add(arrays);
                    }
                }
                // The add slot is offered while the item has fewer than three image names.
                if (images.length<3){
                    itemsalbums.add(new MainArrays());
                }
                RecyclerView itemalbum=edititemdialog.findViewById(R.id.itemalbum);
                itemalbum.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                itemalbum.setAdapter(new MainAdapters(this,itemsalbums,"album"));
                itemalbum.setTag(items.get(Integer.parseInt(tags[1])).getid());
                // For items, the icon field holds the department id, which is used to preselect
                // the department label.
                id=items.get(Integer.parseInt(tags[1])).geticon();
                edititemdialog.findViewById(R.id.departments).setTag(id);
                for (int i=0;i<departments.size();i++){
                    if (departments.get(i).getid().equals(id)){
                        TextView itemdepartment=edititemdialog.findViewById(R.id.itemdepartment);
                        itemdepartment.setText(departments.get(i).getname());
                        break;
                    }
                }
                ((EditText)edititemdialog.findViewById(R.id.itemname)).setText(items.get(Integer.parseInt(tags[1])).getname());
                ((EditText)edititemdialog.findViewById(R.id.itemprice)).setText(items.get(Integer.parseInt(tags[1])).getprice());
                ((EditText)edititemdialog.findViewById(R.id.itemdescription)).setText(items.get(Integer.parseInt(tags[1])).getdescription());
                edititemdialog.show();
            }
        }else if (view.getId()==R.id.deletelistitem){
            alertdialog.getalertbuttons().setVisibility(View.VISIBLE);
            alertdialog.getalertmessage().setText("هل انت متاكد انك تريد حذف هذا البند ؟");
            // The row's tag moves to the confirm button, so the alertbutton branch knows what to
            // delete.
            alertdialog.getalertbuttons().getChildAt(0).setTag(((ViewGroup) view.getParent()).getTag());
            alertdialog.show();
        }else if (view.getId()==R.id.alertbutton){
            String[] tags=((String) view.getTag()).split(",");
            if (tags[0].equals("editdepartments")){
                TextView department=ownerpager.findViewById(R.id.department);
                // When the deleted department is the current filter, the shop icon is set to null.
                // editdepartmentstext reads that null to reset the filter and reload all items.
                if (department.getText().equals(departments.get(Integer.parseInt(tags[1])).getname())){
                    shop.seticon(null);
                }
                String data="table=departments&shopid="+shop.getid();
                data+="&recordid="+departments.get(Integer.parseInt(tags[1])).getid();
                new MainTasks(OwnerActivity.this).execute("ownerpaneldelete","text",data);
                MainAdapters adapter=(MainAdapters) departmentslist.getAdapter();
                adapter.isloading(true);
                adapter.notifyDataSetChanged();
                departments.clear();
            }else if (tags[0].equals("edititems")){
                shop.seticon("كل الاقسام");
                ((TextView) ownerpager.findViewById(R.id.department)).setText("كل الاقسام");
                // The deleted item's department count drops by one locally, using the department
                // id kept in the item's icon field.
                for (int i=0;i<departments.size();i++){
                    if (departments.get(i).getid().equals(items.get(Integer.parseInt(tags[1])).geticon())){
                        departments.get(i).setcount(String.valueOf(Integer.valueOf(departments.get(i).getcount())-1));
                    }
                }
                String data="shopid="+shop.getid()+"&recordid="+items.get(Integer.parseInt(tags[1])).getid()+"&table=items";
                new MainTasks(OwnerActivity.this).execute("ownerpaneldelete","text",data);
                itemslist.setLayoutManager(new GridLayoutManager(OwnerActivity.this, 1));
                MainAdapters adapter = (MainAdapters) itemslist.getAdapter();
                adapter.cleartasks();
                adapter.isloading(true);
                adapter.notifyDataSetChanged();
                items.clear();
            }else if (tags[0].equals("editcomments")){
                // Comments are deleted by id, and the list waits in loading for the
                // editcommentstext reply.
                String data="shopid="+shop.getid()+"&recordid="+comments.get(Integer.parseInt(tags[1])).getid()+"&table=comments";
                new MainTasks(OwnerActivity.this).execute("ownerpaneldelete","text",data);
                MainAdapters adapter=(MainAdapters) commentslist.getAdapter();
                adapter.isloading(true);
                adapter.notifyDataSetChanged();
                comments.clear();
            }
            alertdialog.cancel();
        }
    }
    @Override
    public void fetchtext(JSONArray values) throws JSONException {
        // The first array element names the action of the reply; the rest of the layout depends on
        // it.
        JSONObject jsonobj = values.getJSONObject(0);
        if (jsonobj.get("action").equals("ownerpaneltext")) {
            // Layout of the reply: 1 shop, 2 departments, 3 items, 4 comments, 5 statistics.
            JSONObject shopobj = values.getJSONObject(1);
            JSONArray departments = values.getJSONArray(2);
            JSONArray items = values.getJSONArray(3);
            JSONArray comments = values.getJSONArray(4);
            JSONArray statistics = values.getJSONArray(5);
            shop.setstatus(false);
            shop.setid(shopobj.getString("id"));
            shop.setstateid(shopobj.getString("stateid"));
            shop.setstate(shopobj.getString("state"));
            shop.setsubcategoryid(shopobj.getString("subcategoryid"));
            shop.setsubcategory(shopobj.getString("subcategory"));
            shop.setname(shopobj.getString("name"));
            shop.setphone(shopobj.getString("phone"));
            shop.setdescription(shopobj.getString("description"));
            LatLng latlng=null;
            // With no stored coordinates, the location saved under "userinfo" is used instead, and
            // 0,0 if that is missing too.
            if (shopobj.getString("latitude").length()==0||shopobj.getString("longitude").length()==0){
                latlng = new LatLng(Double.valueOf(getSharedPreferences("userinfo", MODE_PRIVATE).getFloat("latitude", 0)), Double.valueOf(getSharedPreferences("userinfo", MODE_PRIVATE).getFloat("longitude", 0)));
            }else {
                latlng = new LatLng(Double.valueOf(shopobj.getString("latitude")), Double.valueOf(shopobj.getString("longitude")));
            }
            googlemap.addMarker(new MarkerOptions().position(latlng));
            googlemap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
            // A state other than the text "null" marks a shop already registered: its image is
            // fetched, the map, state, subcategory and name parts are hidden, and the fields are
            // filled.
            if (!shop.getstate().equals("null")) {
                new MainTasks(OwnerActivity.this).execute("shops", "images", shop.getid() + ".jpg");
                ((View) mapview.getParent()).setVisibility(View.GONE);
                shopframe.findViewById(R.id.states).setVisibility(View.GONE);
                shopframe.findViewById(R.id.subcategories).setVisibility(View.GONE);
                ((View) shopframe.findViewById(R.id.shopname).getParent()).setVisibility(View.GONE);
                ((TextView) shopframe.findViewById(R.id.shopstate)).setText(shop.getstate());
                ((TextView) shopframe.findViewById(R.id.shopsubcategory)).setText(shop.getsubcategory());
                ((EditText) shopframe.findViewById(R.id.shopname)).setText(shop.getname());
                ((EditText) shopframe.findViewById(R.id.shopphone)).setText(shop.getphone());
                ((EditText) shopframe.findViewById(R.id.shopdescription)).setText(shop.getdescription());
            }
            shopframe.findViewById(R.id.formloader).setVisibility(View.INVISIBLE);
            if (departments.length() > 0) {
                for (int i = 0; i < departments.length(); i++) {
                    JSONObject departmentobj = departments.getJSONObject(i);
                    MainArrays arrays = new MainArrays();
                    arrays.setid(departmentobj.getString("id"));
                    arrays.setname(departmentobj.getString("name"));
                    arrays.setcount(departmentobj.getString("count"));
                    this.departments.add(arrays);
                }
                departmentslist.getAdapter().notifyDataSetChanged();
            }
            if (items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemobj = items.getJSONObject(i);
                    MainArrays arrays = new MainArrays();
                    arrays.setid(itemobj.getString("id"));
                    arrays.seticon(itemobj.getString("departmentid"));
                    arrays.setname(itemobj.getString("name"));
                    arrays.setprice(itemobj.getString("price"));
                    // The album arrives as one comma-separated string of image names.
                    arrays.setalbum(itemobj.getString("album").split(","));
                    arrays.setdescription(itemobj.getString("description"));
                    this.items.add(arrays);
                }
            }
            if (comments.length() > 0) {
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject commentobj = comments.getJSONObject(i);
                    MainArrays arrays = new MainArrays();
                    arrays.setid(commentobj.getString("id"));
                    arrays.setname(commentobj.getString("description"));
                    this.comments.add(arrays);
                }
            }
            String[] titles=getResources().getStringArray(R.array.statisticslist);
            // The last statistic is the advertisement price; the others pair with titles by index.
            // A reply of four values gives three entries with ids "0" to "2", and the fourth
            // becomes the price.
            advertisementprice=(String) statistics.get(statistics.length()-1);
            for (int i=0;i<statistics.length()-1;i++){
                MainArrays arrays=new MainArrays();
                arrays.setid(String.valueOf(i));
                arrays.setname(titles[i]);
                arrays.setcount(statistics.getString(i));
                this.statistics.add(arrays);
            }
        }else if (jsonobj.get("action").equals("departmentstext")) {
            JSONArray items = values.getJSONArray(1);
            if (items.length()>0){
                itemslist.setLayoutManager(new GridLayoutManager(OwnerActivity.this, 2));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemobj = items.getJSONObject(i);
                    MainArrays arrays=new MainArrays();
                    arrays.setid(itemobj.getString("id"));
                    arrays.seticon(itemobj.getString("departmentid"));
                    arrays.setname(itemobj.getString("name"));
                    arrays.setprice(itemobj.getString("price"));
                    arrays.setalbum(itemobj.getString("album").split(","));
                    arrays.setdescription(itemobj.getString("description"));
                    this.items.add(arrays);
                }
            }
            MainAdapters adapter=(MainAdapters) itemslist.getAdapter();
            adapter.isloading(false);
            adapter.notifyDataSetChanged();
        }else if (jsonobj.get("action").equals("subcategoriestext")) {
            JSONArray subcategories = values.getJSONArray(1);
            if (subcategories.length()>0) {
                for (int i = 0; i < subcategories.length(); i++) {
                    JSONObject subcategoryobj = subcategories.getJSONObject(i);
                    MainArrays arrays=new MainArrays();
                    arrays.setid(subcategoryobj.getString("id"));
                    arrays.setname(subcategoryobj.getString("name"));
                    this.subcategories.add(arrays);
                }
            }
            MainAdapters adapter=(MainAdapters) listdialog.getlistitems().getAdapter();
            adapter.isloading(false);
            adapter.notifyDataSetChanged();
        }else if (jsonobj.get("action").equals("editshopstext")) {
            // After a successful shop save, the same fields are hidden as for a registered shop,
            // saving is allowed again, and success is shown with code 0.
            JSONObject shopobj = values.getJSONArray(1).getJSONObject(0);
            shop.setstatus(false);
            shop.setid(shopobj.getString("id"));
            shop.setstateid(shopobj.getString("stateid"));
            shop.setstate(shopobj.getString("state"));
            shop.setsubcategoryid(shopobj.getString("subcategoryid"));
            shop.setsubcategory(shopobj.getString("subcategory"));
            shop.setname(shopobj.getString("name"));
            shop.setphone(shopobj.getString("phone"));
            shop.setdescription(shopobj.getString("description"));
            ((View) mapview.getParent()).setVisibility(View.GONE);
            shopframe.findViewById(R.id.states).setVisibility(View.GONE);
            shopframe.findViewById(R.id.subcategories).setVisibility(View.GONE);
            ((View) shopframe.findViewById(R.id.shopname).getParent()).setVisibility(View.GONE);
            shopframe.findViewById(R.id.formloader).setVisibility(View.INVISIBLE);
            new MainTasks(OwnerActivity.this).execute("shops", "images", shop.getid() + ".jpg");
            fetcherror("0");
        }else if (jsonobj.get("action").equals("editdepartmentstext")) {
            JSONArray departments = values.getJSONArray(1);
            if (departments.length()>0) {
                for (int i = 0; i < departments.length(); i++) {
                    JSONObject departmentobj = departments.getJSONObject(i);
                    MainArrays arrays=new MainArrays();
                    arrays.setid(departmentobj.getString("id"));
                    arrays.setname(departmentobj.getString("name"));
                    arrays.setcount(departmentobj.getString("count"));
                    this.departments.add(arrays);
                }
            }
            MainAdapters adapter=(MainAdapters) departmentslist.getAdapter();
            adapter.isloading(false);
            adapter.notifyDataSetChanged();
            // A null icon means the filtered department was deleted, so the filter goes back to
            // all departments and every item of the shop is fetched again.
            if (shop.geticon()==null){
                shop.seticon("كل الاقسام");
                ((TextView) ownerpager.findViewById(R.id.department)).setText("كل الاقسام");
                itemslist.setLayoutManager(new GridLayoutManager(OwnerActivity.this, 1));
                ((MainAdapters) itemslist.getAdapter()).cleartasks();
                ((MainAdapters) itemslist.getAdapter()).isloading(true);
                itemslist.getAdapter().notifyDataSetChanged();
                items.clear();
                new MainTasks(OwnerActivity.this).execute("departments","text","shopid="+shop.getid());
            }
        }else if (jsonobj.get("action").equals("edititemstext")) {
            // Clearing the flag lets addbutton open a new item form again.
            itemupdate=false;
            JSONArray items = values.getJSONArray(1);
            if (items.length()>0){
                itemslist.setLayoutManager(new GridLayoutManager(OwnerActivity.this, 2));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemobj = items.getJSONObject(i);
                    MainArrays arrays = new MainArrays();
                    arrays.setid(itemobj.getString("id"));
                    arrays.seticon(itemobj.getString("departmentid"));
                    arrays.setname(itemobj.getString("name"));
                    arrays.setprice(itemobj.getString("price"));
                    arrays.setalbum(itemobj.getString("album").split(","));
                    arrays.setdescription(itemobj.getString("description"));
                    this.items.add(arrays);
                }
            }
            MainAdapters adapter=(MainAdapters) itemslist.getAdapter();
            adapter.isloading(false);
            adapter.notifyDataSetChanged();
        }else if (jsonobj.get("action").equals("editalbumstext")){
            // The reply holds the item id and its new comma-separated album, which replaces that
            // item's album.
            JSONArray arrays=values.getJSONArray(1);
            for (int i=0;i<items.size();i++){
                if (items.get(i).getid().equals(arrays.getString(0))){
                    items.get(i).setalbum(arrays.getString(1).split(","));
                }
            }
        }else if (jsonobj.get("action").equals("editcommentstext")) {
            JSONArray comments = values.getJSONArray(1);
            if (comments.length()>0) {
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject commentobj = comments.getJSONObject(i);
                    MainArrays arrays=new MainArrays();
                    arrays.setid(commentobj.getString("id"));
                    arrays.setname(commentobj.getString("description"));
                    this.comments.add(arrays);
                }
            }
            MainAdapters adapter=(MainAdapters) commentslist.getAdapter();
            adapter.isloading(false);
            adapter.notifyDataSetChanged();
        }else if (jsonobj.get("action").equals("requesttext")){
            // Set to "0" so that orderadvertisement no longer treats the ad as unrequested.
            advertisementprice="0";
        }
    }
    @Override
    public void fetchimage(Bitmap image, JSONObject imageobj) throws JSONException {
        String id=imageobj.getString("id");
        String type=imageobj.getString("type");
        // The image type decides the target: the shop picture, an item thumbnail or album slot, or
        // a page of the read-only item dialog.
        if (type.equals("shopsimages")) {
            shop.setimage(image);
            shop.setrounded(new RoundImage(image, density,10,250,200,true));
            shopframe.findViewById(R.id.shopimage).setBackground(shop.getrounded());
        }else if (type.equals("itemsimages")) {
            // With the edit form open, the image first goes to the album entry of the same name;
            // if none matches, it is taken as an item thumbnail.
            if (edititemdialog!=null&&edititemdialog.isShowing()){
                Boolean shown=false;
                String name=imageobj.getString("name");
                for (int i=0;i<itemsalbums.size();i++){
                    if (itemsalbums.get(i).getname()!=null&&itemsalbums.get(i).getname().equals(name)){
                        itemsalbums.get(i).setimage(image);
                        ((RecyclerView) edititemdialog.findViewById(R.id.itemalbum)).getAdapter().notifyDataSetChanged();
                        shown=true;
                        break;
                    }
                }
                if (!shown) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getid().equals(id)) {
                            items.get(i).setimage(image);
                            itemslist.getAdapter().notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }else {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getid().equals(id)) {
                        items.get(i).setimage(image);
                        itemslist.getAdapter().notifyDataSetChanged();
                        break;
                    }
                }
            }
        }else if (type.equals("itemsalbum")){
            String name=imageobj.getString("name");
            // Album pages are only updated while the read-only item dialog is showing, and images
            // that arrive later are dropped.
            if (itemdialog!=null&&itemdialog.isShowing()){
                MainPagers pages=(MainPagers) itemdialog.getitemalbum().getAdapter();
                pages.updateview(name,image);
            }
        }
    }
    @Override
    public void fetcherror(String code) {
        // Code 16 leaves this screen for FawryActivity with type 1 and finishes this activity.
        if (code.equals("16")) {
            Intent intent = new Intent(OwnerActivity.this, FawryActivity.class);
            intent.putExtra("typeid",1);
            startActivity(intent);
            finish();
        }else {
            // A message is shown only if no alert is already showing, so an earlier message is not
            // replaced.
            if (alertdialog==null||!alertdialog.isShowing()) {
                // errorcodes entries are "x,message", indexed by the numeric code, so code "13"
                // reads the text of entry 13. The lookup runs before the success check, so index 0
                // must also exist.
                String error = getResources().getStringArray(R.array.errorcodes)[Integer.parseInt(code)].split(",")[1];
                alertdialog.getalertbuttons().setVisibility(View.GONE);
                if (code.equals("0")){
                    alertdialog.getalerticon().setTextColor(getResources().getColor(R.color.greencolor));
                    // The icon text is a glyph from the app's icon font, green for success and red
                    // for errors.
                    alertdialog.getalerticon().setText(Html.fromHtml("&#xe92b;"));
                    alertdialog.getalertmessage().setText("تم الحفظ بنجاح");
                }else {
                    alertdialog.getalerticon().setTextColor(getResources().getColor(R.color.redcolor));
                    alertdialog.getalerticon().setText(Html.fromHtml("&#xe92e;"));
                    alertdialog.getalertmessage().setText(error);
                }
                alertdialog.show();
            }
        }
    }
    public void mainbutton(View view){
        // Generic buttons are handled by MainButtons.
        MainButtons.buttonaction(this,view);
    }
    public void takeimage(View view){
        // A null file means permissions are missing or the temp file failed, so the user is told
        // that camera and storage access is needed.
        if (file == null) {
            if (alertdialog!=null||alertdialog.isShowing()) {
                alertdialog.cancel();
            }
            alertdialog.getalertbuttons().setVisibility(View.GONE);
            alertdialog.getalerticon().setTextColor(getResources().getColor(R.color.redcolor));
            alertdialog.getalerticon().setText(Html.fromHtml("&#xe92e;"));
            alertdialog.getalertmessage().setText("التطبيق يتطلب صلاحيات الكاميرا والتخزين");
            alertdialog.show();
        } else {
            ArrayList<MainArrays> imagechoices=new ArrayList<>();
            MainArrays choice1=new MainArrays();
            // The choice ids 0 and 1 become the row positions that the imagechoice branch of
            // onClick reads.
            choice1.setid("0");
            choice1.setname("استخدام الكاميرا");
            MainArrays choice2=new MainArrays();
            choice2.setid("1");
            choice2.setname("استخدام الالبوم");
            imagechoices.add(choice1);
            imagechoices.add(choice2);
            listdialog.getlisttitle().setText("مصدر الصورة");
            listdialog.getlistitems().setAdapter(new MainAdapters(OwnerActivity.this,imagechoices,"imagechoice"));
            listdialog.show();
        }
    }
    public void showchoices(View view){
        // The clicked view's id picks the list; all three share listdialog, and the row tag kind
        // routes the pick in onClick.
        if (view.getId()==R.id.states){
            listdialog.getlisttitle().setText("اختيار المحافظة");
            listdialog.getlistitems().setAdapter(new MainAdapters(OwnerActivity.this,states,"statechoice"));
        }else if (view.getId()==R.id.subcategories){
            listdialog.getlisttitle().setText("اختيار التصنيف");
            listdialog.getlistitems().setAdapter(new MainAdapters(OwnerActivity.this,categories,"categorychoice"));
        }else if (view.getId()==R.id.departments){
            listdialog.getlisttitle().setText("اختيار القسم");
            listdialog.getlistitems().setAdapter(new MainAdapters(OwnerActivity.this,departments,"departmentschoice"));
        }
        listdialog.show();
    }
    public void updatebutton(View view){
        Boolean error=false;
        ArrayList<EditText> inputs=new ArrayList<>();
        // While status is true a save is in flight, so the save is refused until the reply resets
        // it.
        if (!shop.getstatus()){
            EditText inputname=(EditText) shopframe.findViewById(R.id.shopname);
            EditText inputphone=(EditText) shopframe.findViewById(R.id.shopphone);
            EditText inputdescription=(EditText) shopframe.findViewById(R.id.shopdescription);
            inputs.add(inputname);
            inputs.add(inputphone);
            inputs.add(inputdescription);
        }else {
            error=true;
        }
        String data="table=shops&shopid="+shop.getid()+"&stateid="+shop.getstateid();
        for (int i=0;i<inputs.size();i++){
            if (inputs.get(i).getText().toString().trim().isEmpty()) {
                error = true;
                break;
            }
            data+="&"+inputs.get(i).getContentDescription().toString()+"="+Uri.encode(inputs.get(i).getText().toString().trim());
        }
        // A shop image is required. The location comes from the map camera, and the form loader
        // shows until the reply.
        if(!error&&shop.getimage()!=null){
            data+="&subcategoryid="+shop.getsubcategoryid();
            data+="&latitude="+googlemap.getCameraPosition().target.latitude;
            data+="&longitude="+googlemap.getCameraPosition().target.longitude;
            shopframe.findViewById(R.id.formloader).setVisibility(View.VISIBLE);
            ByteArrayOutputStream bytestream=new ByteArrayOutputStream();
            shop.getimage().compress(Bitmap.CompressFormat.JPEG,100,bytestream);
            data+="&image="+Uri.encode(Base64.encodeToString(bytestream.toByteArray(),Base64.DEFAULT));
            shop.setstatus(true);
            new MainTasks(OwnerActivity.this).execute("ownerpanelupdate","text",data);
        }
    }
    public void addbutton(View view){
        // On the departments tab, the list dialog opens as a one-field form tagged "add".
        if (tabposition==1){
            listdialog.getlisttitle().setText("اضافة قسم");
            listdialog.getlistitems().setVisibility(View.GONE);
            listdialog.getlistinput().setVisibility(View.VISIBLE);
            listdialog.getlistfield().setHint("اكتب الاسم");
            listdialog.getlistfield().setTag("add");
            listdialog.show();
        }else if (tabposition==2&&!itemupdate){
            itemsalbums.clear();
            itemsalbums.add(new MainArrays());
            RecyclerView itemalbum=edititemdialog.findViewById(R.id.itemalbum);
            itemalbum.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            itemalbum.setAdapter(new MainAdapters(this,itemsalbums,"album"));
            itemalbum.setTag("0");
            edititemdialog.findViewById(R.id.departments).setTag("0");
            ((TextView)edititemdialog.findViewById(R.id.itemdepartment)).setText("");
            ((EditText)edititemdialog.findViewById(R.id.itemname)).setText("");
            ((EditText)edititemdialog.findViewById(R.id.itemprice)).setText("");
            ((EditText)edititemdialog.findViewById(R.id.itemdescription)).setText("");
            edititemdialog.show();
        }
    }
    public void orderadvertisement(View view){
        // "-1" sends the request and swaps the button for a waiting message; any other value opens
        // FawryActivity with type 2.
        if (advertisementprice.equals("-1")){
            String ownerid=getSharedPreferences("userinfo",MODE_PRIVATE).getString("ownerid",null);
            new MainTasks(this).execute("request","text","ownerid="+ownerid+"&shopid="+shop.getid());
            ((TextView)((ViewGroup)view.getParent()).getChildAt(0)).setText("طلبك لحجز مساحة اعلانية قيد الانتظار وعندما ياتي دورك سيظهر زر للدفع عن طريق خدمة فوري");
            view.setVisibility(View.GONE);
        }else {
            Intent intent=new Intent(OwnerActivity.this, FawryActivity.class);
            intent.putExtra("typeid",2);
            startActivity(intent);
        }
    }
    public void setshopinformation(ViewGroup shopframe){
        this.shopframe=shopframe;
        // The form loader's first child is a video that plays the loader resource on a loop.
        VideoView progressview= (VideoView) ((ViewGroup)shopframe.findViewById(R.id.formloader)).getChildAt(0);
        progressview.setVideoURI(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.loader));
        progressview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
        View shopmap=shopframe.findViewById(R.id.shopmap);
        // A view can have only one parent, so the map and overlay are removed from any earlier
        // page before being added here. The overlay is added second so it sits on top.
        ViewGroup mapgroup=(ViewGroup)mapview.getParent();
        if(mapgroup!=null) {
            mapgroup.removeView(mapview);
            mapgroup.removeView(mapoverlay);
        }
        ((ViewGroup)shopmap).addView(mapview);
        ((ViewGroup)shopmap).addView(mapoverlay);
    }
    /**
     * The page views stored by these setters are used when replies arrive; the items list must be
     * set before onDestroy cleans up its tasks.
     */
    public void setdepartmentslist(RecyclerView list){
        this.departmentslist=list;
    }
    public void setitemslist(RecyclerView list){
        this.itemslist=list;
    }
    public void setcommentslist(RecyclerView list){
        this.commentslist=list;
    }
    public MainArrays getshop(){
        return shop;
    }
    /**
     * These getters return the live lists, so whatever fetchtext adds appears in the adapters
     * built on them.
     */
    public ArrayList<MainArrays> getdepartments(){
        return this.departments;
    }
    public ArrayList<MainArrays> getitems(){
        return this.items;
    }
    public ArrayList<MainArrays> getcomments(){
        return this.comments;
    }
    public ArrayList<MainArrays> getstatistics(){
        return this.statistics;
    }
    public String getadvertisementprice(){
        return advertisementprice;
    }
}

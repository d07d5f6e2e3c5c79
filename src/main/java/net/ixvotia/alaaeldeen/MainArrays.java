/*
 * Carries one list entry between the network callbacks and the screens: identifiers, text fields
 * and coordinates as the strings they arrive as, plus the bitmap, album, drawable, view and
 * MainTasks attached to it later. Every field starts null and is filled only through its setter,
 * so a reader must handle null for anything the building code did not set. getstars turns the
 * rating string into a run of entity strings, and compareTo orders entries by their distance text.
 */
package net.ixvotia.alaaeldeen;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public class MainArrays implements Comparable<MainArrays> {

    /**
     * All values stay as received text; a number is only parsed where it is needed, as in
     * getstars.
     */
    private String stateid, categoryid, subcategoryid, id, icon, name, email, phone, rating, price, count, description, latitude, longitude, distance, state, category, subcategory;
    private String[] album;
    /**
     * Filled after the entry is created, once its image download finishes; until then null.
     */
    private Bitmap image;
    private Drawable rounded;
    private Boolean status;

    private View view;
    /**
     * The task loading this entry's image, kept so an owner can cancel it while it still runs, as
     * MainBanners.cleartasks does.
     */
    private MainTasks task;

    public MainArrays() {
    }

    public void setstateid(String stateid) {
        this.stateid = stateid;
    }

    public void setcategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setsubcategoryid(String subcategoryid) { this.subcategoryid = subcategoryid; }

    public void setid(String id) {
        this.id = id;
    }

    public void seticon(String icon) {
        this.icon = icon;
    }

    public void setname(String name) {
        this.name = name;
    }

    public void setemail(String email) {
        this.email = email;
    }

    public void setphone(String phone) {
        this.phone = phone;
    }

    public void setrating(String rating) {
        this.rating = rating;
    }

    public void setprice(String price) {
        this.price = price;
    }

    public void setcount(String count) {
        this.count = count;
    }

    public void setdescription(String description) {
        this.description = description;
    }

    public void setlatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setlongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setdistance(String distance) {
        this.distance = distance;
    }

    public void setstate(String state) {
        this.state = state;
    }

    public void setcategory(String category) {
        this.category = category;
    }

    public void setsubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public void setstatus(Boolean status) {
        this.status = status;
    }

    public void setimage(Bitmap image) {
        this.image = image;
    }

    public void setalbum(String[] album) {
        this.album = album;
    }

    public void settask(MainTasks task) {
        this.task = task;
    }

    public void setview(View view) {
        this.view = view;
    }

    public void setrounded(Drawable rounded) {
        this.rounded = rounded;
    }

    public String getstateid() {
        return stateid;
    }

    public String getcategoryid() {
        return categoryid;
    }

    public String getsubcategoryid() {
        return subcategoryid;
    }

    public String getid() {
        return id;
    }

    public String geticon() {
        return icon;
    }

    public String getname() {
        return name;
    }

    public String getemail() {
        return email;
    }

    public String getphone() {
        return phone;
    }

    public String getrating() {
        return rating;
    }

    public String getprice() {
        return price;
    }

    public String getcount() {
        return count;
    }

    public String getdescription() {
        return description;
    }

    public String getlatitude() {
        return latitude;
    }

    public String getlongitude() {
        return longitude;
    }

    public String getdistance() {
        return distance;
    }

    public String getstate() {
        return state;
    }

    public String getcategory() {
        return category;
    }

    public String getsubcategory() {
        return subcategory;
    }

    /**
     * Builds the string from the rating: one copy of the first entity per whole unit, then one
     * more piece chosen by the fractional part.
     */
    public String getstars() {
        String stars = "";
        // Parses the stored text directly, so an unset rating throws a NullPointerException and a
        // non-numeric one a NumberFormatException.
        Double rating = Double.valueOf(getrating());
        Double wholestars = Math.floor(rating);
        for (int x=0; x<wholestars; x++) {
            stars += "&#xe922;";
        }
        // A fraction of 0.8 or more adds another full copy, one strictly between 0.2 and 0.8 adds
        // the second entity, and 0.2 or less adds nothing; for example 3.5 gives three copies plus
        // the second entity, 3.9 gives four copies and 3.1 gives three.
        if (rating - wholestars >= 0.8) {
            stars += "&#xe922;";
        }
        else if (rating - wholestars > 0.2 && rating - wholestars < 0.8) {
            stars += "&#xe92a;";
        }
        return stars;
    }

    public Boolean getstatus() {
        return status;
    }

    public Bitmap getimage() {
        return image;
    }

    public String[] getalbum() {
        return album;
    }

    public MainTasks gettask() {
        return task;
    }

    public View getview() {
        return view;
    }

    public Drawable getrounded() {
        return rounded;
    }

    @Override
    public int compareTo(MainArrays arrays) {
        // Compares the distance strings as text, character by character, so "10.5" sorts before
        // "9.2"; an entry whose distance was never set throws a NullPointerException here.
        return this.distance.compareTo(arrays.distance);
    }
}

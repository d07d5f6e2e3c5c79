/*
 * Callbacks for the text results, loaded images and errors of background requests, combined with
 * click handling, as MainBanners implements them.
 */
package net.ixvotia.alaaeldeen;

import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

interface MainListeners extends View.OnClickListener {
    void fetchtext(JSONArray result) throws JSONException;
    void fetchimage(Bitmap image, JSONObject imageobject) throws JSONException;
    void fetcherror(String error);
    void onClick(View view);
}

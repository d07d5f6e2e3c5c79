/*
 * Loads three typefaces from the app's font assets and applies them to TextViews chosen by tag.
 * loadfont has to be called before setfont, which walks a view tree recursively and sets the icon,
 * bold or light face for the tags "icon", "title" and "text"; any other tag, or none, leaves the
 * view unchanged.
 */
package net.ixvotia.alaaeldeen;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MainFonts {
    public static Typeface iconfont, boldfont, lightfont;

    public static void loadfont(Context context) {
        iconfont  = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        boldfont  = Typeface.createFromAsset(context.getAssets(), "fonts/boldfont.ttf");
        lightfont = Typeface.createFromAsset(context.getAssets(), "fonts/lightfont.ttf");
    }

    public static void setfont(View view) {
        // Groups are only descended into and never styled themselves.
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int x=0; x<parent.getChildCount(); x++) {
                setfont(parent.getChildAt(x));
            }
        }
        else if (view instanceof TextView) {
            TextView textview = (TextView) view;
            if (textview.getTag() != null) {
                String tag = textview.getTag().toString();
                if (tag.equals("icon")) {
                    textview.setTypeface(iconfont);
                }
                else if (tag.equals("title")) {
                    textview.setTypeface(boldfont);
                }
                else if (tag.equals("text")) {
                    textview.setTypeface(lightfont);
                }
            }
        }
    }
}

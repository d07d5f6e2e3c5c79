/*
 * Builds one of three dialog kinds, alert, list or item, from a layout id and exposes its parts
 * through getters for the calling activity to fill. The constructor finds each part by child
 * position inside the frame, so the layouts must keep that order, and it hands the action buttons
 * to the activity cast as a View.OnClickListener. The type string chosen there steers cancelevent,
 * which restores each kind to its starting look on cancel. In the list kind, touching the text
 * field switches to an input-only mode that hides the list and lifts the panel; cancelling lowers
 * it again.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class MainDialogs extends Dialog {

    private Activity activity;
    private String type;
    private Float density;
    /**
     * True while the list panel is lifted for typing; keeps each lift in touchevent paired with
     * exactly one drop in cancelevent.
     */
    private Boolean inputonly = false;

    private ViewGroup dialogframe, alertbuttons, listinput;
    private TextView alerticon, alertmessage, listtitle, itemname, itemprice, itemdescription;
    private RecyclerView listitems;
    private EditText listfield;
    private Button listbutton;
    private ViewPager itemalbum;

    public MainDialogs(Activity activity, Integer resource) {
        super(activity, R.style.dialogs);
        this.activity = activity;
        setContentView(resource);
        // Applies the tagged fonts to the whole dialog content, so MainFonts.loadfont must have
        // run first or the shared typefaces are still null.
        MainFonts.setfont(findViewById(android.R.id.content));
        density = activity.getResources().getDisplayMetrics().density;

        if (resource == R.layout.alertdialog) {
            type = "alert";
            dialogframe = findViewById(R.id.alertframe);
            ViewGroup alertheader = (ViewGroup) dialogframe.getChildAt(0);
            alertheader.getChildAt(0).setOnClickListener(closeclick);
            alerticon = (TextView) alertheader.getChildAt(1);
            alertmessage = (TextView) alertheader.getChildAt(2);
            alertbuttons = (ViewGroup) dialogframe.getChildAt(1);

            // On LaunchActivity the two buttons get no listeners here, so only that activity may
            // skip implementing View.OnClickListener; for any other the cast throws.
            if (!(activity instanceof LaunchActivity)) {
                alertbuttons.getChildAt(0).setOnClickListener((View.OnClickListener) activity);
                alertbuttons.getChildAt(1).setOnClickListener(closeclick);
            }

            setOnCancelListener(cancelevent);
        }
        else if (resource == R.layout.listdialog) {
            type = "list";
            dialogframe = findViewById(R.id.listframe);
            ((ViewGroup) dialogframe.getChildAt(0)).getChildAt(0).setOnClickListener(closeclick);
            listtitle = (TextView) ((ViewGroup) dialogframe.getChildAt(0)).getChildAt(1);
            listitems = (RecyclerView) dialogframe.getChildAt(1);
            listinput = (ViewGroup) dialogframe.getChildAt(2);
            // The input row holds the text field at position 1 and its button at position 2.
            listfield = (EditText) listinput.getChildAt(1);
            listbutton = (Button) listinput.getChildAt(2);

            listitems.setLayoutManager(new LinearLayoutManager(activity));
            listitems.setHasFixedSize(true);

            listfield.setOnTouchListener(touchevent);
            listbutton.setOnClickListener((View.OnClickListener) activity);
            setOnCancelListener(cancelevent);
            // Registered only for the list kind, because the listener reads listitems, which the
            // other kinds leave null.
            setOnShowListener(showevent);
        }
        else if (resource == R.layout.itemdialog) {
            type = "item";
            dialogframe = findViewById(R.id.itemframe);
            dialogframe.getChildAt(0).setOnClickListener(closeclick);
            itemalbum = (ViewPager) dialogframe.getChildAt(1);
            itemname = (TextView) dialogframe.getChildAt(2);
            itemprice = (TextView) dialogframe.getChildAt(3);
            itemdescription = (TextView) dialogframe.getChildAt(6);
            dialogframe.getChildAt(7).setOnClickListener((View.OnClickListener) activity);
            setOnCancelListener(cancelevent);
        }
    }

    public DialogInterface.OnShowListener showevent = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            // Caps the list at 200 dp once it has more than five items, 400 px at density 2, and
            // lets shorter lists wrap their content.
            ViewGroup.LayoutParams layoutparams = listitems.getLayoutParams();
            if (listitems.getAdapter() != null && listitems.getAdapter().getItemCount() > 5) {
                layoutparams.height = (int) (200 * density);
            } else {
                layoutparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            listitems.setLayoutParams(layoutparams);
        }
    };

    public DialogInterface.OnCancelListener cancelevent = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (type.equals("alert")) {
                // Buttons hidden by the caller are shown again for the next use; otherwise the
                // first button's tag is cleared.
                if (alertbuttons.getVisibility() == View.GONE) {
                    alertbuttons.setVisibility(View.VISIBLE);
                }
                else {
                    alertbuttons.getChildAt(0).setTag(null);
                }
            }
            else if (type.equals("list")) {
                // Resets the list kind to its starting state: empty field, list visible, input row
                // hidden.
                listfield.setText("");
                listfield.setHint("");

                if (listitems.getVisibility() == View.GONE) {
                    listitems.setVisibility(View.VISIBLE);
                }
                if (listinput.getVisibility() == View.VISIBLE) {
                    listinput.setVisibility(View.GONE);
                }
                // Undoes the 100 dp lift made in touchevent, only when that lift is in effect.
                if (inputonly) {
                    inputonly = false;
                    ((ViewGroup) listinput.getParent()).animate().translationYBy(100 * density);
                }
            }
            else if (type.equals("item")) {
                // When the topmost child of the window's decor view is an ImageView, the cancel
                // closes that overlay instead: the dialog is shown again and the overlay removed.
                // The album adapter's tasks are cleared in both cases.
                ViewGroup decorview = (ViewGroup) getWindow().getDecorView();
                View gesturalview = decorview.getChildAt(decorview.getChildCount() - 1);
                if (decorview.getChildAt(decorview.getChildCount() - 1) instanceof ImageView) {
                    show();
                    decorview.removeView(gesturalview);
                }
                ((MainPagers) itemalbum.getAdapter()).cleartasks();
            }
        }
    };

    public View.OnClickListener closeclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancel();
        }
    };

    public View.OnTouchListener touchevent = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The first touch switches to input-only mode: the list hides, the panel rises 100 dp
            // and the soft keyboard is requested; later touches do nothing here until a cancel
            // resets the flag.
            if (!inputonly) {
                inputonly = true;
                if (listitems.getVisibility() == View.VISIBLE) {
                    listitems.setVisibility(View.GONE);
                }
                ((ViewGroup) listinput.getParent()).animate().translationYBy(-100 * density);
                ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
            // Returning false leaves the touch to the field itself, so focus and cursor handling
            // still work.
            return false;
        }
    };

    /**
     * Each getter returns null for the parts of the two kinds this dialog was not built as.
     */
    public ViewGroup getdialogframe() {
        return dialogframe;
    }
    public TextView getalerticon() {
        return alerticon;
    }
    public TextView getalertmessage() {
        return alertmessage;
    }
    public ViewGroup getalertbuttons() {
        return alertbuttons;
    }
    public TextView getlisttitle() {
        return listtitle;
    }
    public RecyclerView getlistitems() {
        return listitems;
    }
    public ViewGroup getlistinput() {
        return listinput;
    }
    public EditText getlistfield() {
        return listfield;
    }
    public Button getlistbutton() {
        return listbutton;
    }
    public ViewPager getitemalbum() {
        return itemalbum;
    }
    public TextView getitemname() {
        return itemname;
    }
    public TextView getitemprice() {
        return itemprice;
    }
    public TextView getitemdescription() {
        return itemdescription;
    }
}

/*
 * Payment screen for two kinds of charge, picked by the integer typeid extra. onCreate sends a
 * paymentrequest through MainTasks with the type and the stored owner id. Replies come back
 * through the MainListeners callbacks: fetchtext either fills in the amount and reference or loads
 * a hosted checkout page in the WebView, and fetcherror shows a message from the errorcodes
 * resource. typeid is kept in a field because fetchtext reads it again.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FawryActivity extends Activity implements MainListeners {

    /**
     * Its children are reached by index: 1 and 2 hold the heading and instructions, 3 the amount
     * and 4 the reference, and 5 is hidden once those arrive. Reordering the layout breaks these
     * lookups.
     */
    private ViewGroup fawryframe;

    private MainDialogs alertdialog;

    private Integer typeid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fawryscreen);

        MainFonts.setfont(findViewById(android.R.id.content));
        TextView menutitle = (TextView) findViewById(R.id.menutitle);

        alertdialog = new MainDialogs(this, R.layout.alertdialog);
        fawryframe = (ViewGroup) findViewById(R.id.fawryframe);

        Intent callerintent = getIntent();
        // A missing extra gives 0, which matches neither branch below, so the layout's own texts
        // stay.
        typeid = callerintent.getIntExtra("typeid", 0);
        if (typeid.equals(1)) {
            menutitle.setText("تجديد الاشتراك");
            ((TextView) fawryframe.getChildAt(1)).setText("تجديد الاشتراك الشهري");
            ((TextView) fawryframe.getChildAt(2)).setText("لتجديد اشتراكك الشهري ادفع هذا المبلغ عند اي منفذ فوري على هذا الرقم وسيتم التجديد تلقائيا");
        } else if (typeid.equals(2)) {
            menutitle.setText("مساحة اعلانية");
            ((TextView) fawryframe.getChildAt(1)).setText("حجز مساحة اعلانية");
            ((TextView) fawryframe.getChildAt(2)).setText("لحجز مساحة اعلانية لمدة شهر ادفع هذا المبلغ عند اي منفذ فوري على هذا الرقم وسيتم الحجز تلقائيا");
        }

        SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String userid = userinfo.getString("ownerid", null);

        // The reply arrives later in fetchtext or fetcherror. The parameters are sent as one query
        // string joined in advance.
        new MainTasks(FawryActivity.this).execute("paymentrequest", "text", "typeid=" + typeid + "&ownerid=" + userid);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void fetchtext(JSONArray results) throws JSONException {
        // Replies are a two-element array: an object whose action field picks the branch, then a
        // data array with the reference at index 0 and the amount at index 1.
        JSONObject action = results.getJSONObject(0);
        JSONArray data = results.getJSONArray(1);

        if (action.get("action").equals("fawrytext")) {
            String description = null;
            if (typeid.equals(1)) {
                description = "تجديد اشتراك";
            } else if (typeid.equals(2)) {
                description = "مساحة اعلانية";
            }

            SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            String username = userinfo.getString("username", null);
            String useremail = userinfo.getString("useremail", null);
            String userphone = userinfo.getString("userphone", null);
            String customerdetails = "&customerName=" + username + "&mobile=" + userphone + "&email=" + useremail;

            // The one-item order array is written out as JSON by hand. The type id doubles as the
            // SKU, quantity is fixed at 1, and price is the amount from data index 1.
            String merchantdetails = "&order=[{\"productSKU\":\"" + typeid + "\",\"description\":\"" + description + "\",\"price\":\"" + data.getString(1) + "\",\"quantity\":\"1\"}]";

            String request = "merchant=MERCHANT_CODE_PLACEHOLDER&lang=ar-eg&merchantRefNum=" + data.getString(0) + customerdetails + merchantdetails + "&redirectToURL=https://www.appdirectory.example/app/paymentresponse.php";
            final WebView webview = (WebView) findViewById(R.id.webview);
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webview.getSettings().setJavaScriptEnabled(true);
            // The WebView stays hidden until a page finishes loading. Then it is shown and the
            // info frame is taken out of layout with GONE.
            webview.setWebViewClient(
                    new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            view.setVisibility(View.VISIBLE);
                            fawryframe.setVisibility(View.GONE);
                        }
                    }
            );
            webview.loadUrl("https://www.atfawry.com/ECommercePlugin/checkout.jsp?" + request);
        } else if (action.get("action").equals("paymenttext")) {
            ((TextView) fawryframe.getChildAt(3)).setText(data.getString(1) + " جنيه");
            ((TextView) fawryframe.getChildAt(4)).setText(data.getString(0));
            // The amount, followed by a currency word, and the reference are revealed together,
            // and child 5 is removed from layout.
            fawryframe.getChildAt(3).setVisibility(View.VISIBLE);
            fawryframe.getChildAt(4).setVisibility(View.VISIBLE);
            fawryframe.getChildAt(5).setVisibility(View.GONE);
        }
    }

    @Override
    public void fetcherror(String error) {
        if (alertdialog == null || !alertdialog.isShowing()) {
            alertdialog.getalertbuttons().setVisibility(View.GONE);
            String[] errorcodes = getResources().getStringArray(R.array.errorcodes);
            // The error string must be a decimal index into errorcodes, whose entries are comma
            // separated. For example, error 3 shows the second field of entry 3. A non-numeric
            // error throws NumberFormatException.
            String errormessage = errorcodes[Integer.parseInt(error)].split(",")[1];
            alertdialog.getalertmessage().setText(errormessage);
            alertdialog.show();
        }
    }

    @Override
    public void fetchimage(Bitmap image, JSONObject imageproperties) {
    }

    /**
     * A public void method with one View parameter, the form a layout onClick handler needs. The
     * button logic lives in MainButtons.
     */
    public void mainbutton(View button) {
        MainButtons.buttonaction(this, button);
    }
}

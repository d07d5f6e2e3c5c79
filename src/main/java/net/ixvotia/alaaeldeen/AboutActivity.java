/*
 * Shows the about screen: onCreate applies the app fonts to the whole content view and sets a
 * fixed Arabic title, and the other public methods are click handlers that hand off to MainButtons
 * or to other apps through view and send-to intents.
 */
package net.ixvotia.alaaeldeen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutscreen);

        MainFonts.setfont(findViewById(android.R.id.content));
        TextView menutitle = (TextView) findViewById(R.id.menutitle);
        menutitle.setText("عن علاء الدين");
    }

    public void mainbutton(View button) {
        MainButtons.buttonaction(this, button);
    }

    public void openpage(View button) {
        Intent openpage = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        startActivity(openpage);
    }

    public void sendemail(View button){
        Intent sendemail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@appdirectory.example"));
        startActivity(sendemail);
    }

}

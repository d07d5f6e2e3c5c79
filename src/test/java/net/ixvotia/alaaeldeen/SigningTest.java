/*
 * Drives the app's signing and payment screens end to end under Robolectric against the in-memory
 * Backend, whose shown code answers signin, signup, reset and paymentrequest. signing() enters
 * through Home's shop button, and page() picks the sign-in (0) or sign-up (1) form inside the
 * pager. tap(), type() and enter() act as a user would, and started() and error() wait for the
 * asynchronous reply. Assertions then read Backend's request log and tables and the "userinfo"
 * preferences.
 */
package net.ixvotia.alaaeldeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import marketplace.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 14-16 and 23: sign in, sign up, reset password and payment. */
public class SigningTest extends Base {

    /** The signing screen as Home's shop button opens it. */
    private static SigningActivity signing() {
        // Home is opened first so that the Intent really comes from the shop button; next(home)
        // must yield that Intent before it is opened.
        HomeActivity home = open(HomeActivity.class, new Intent());
        tap(home.findViewById(android.R.id.content), "متجري");
        Intent intent = next(home);
        assertEquals(SigningActivity.class.getName(), intent.getComponent().getClassName());
        return open(SigningActivity.class, intent);
    }

    private static ViewGroup page(SigningActivity signing, int position) {
        // Relies on the pager's child order matching its page order; the tests use 0 for sign-in
        // and 1 for sign-up.
        return (ViewGroup) ((ViewPager) signing.findViewById(R.id.ownerpager)).getChildAt(position);
    }

    /** Taps the view under root that shows that text: the touch lands on it or on its clickable parent. */
    private static boolean tap(View root, String text) {
        // The search is depth-first in child order, so the first matching view wins. The matched
        // view or one of its ancestors must be clickable, because the loop climbs until it finds
        // one.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            View target = root;
            while (!target.isClickable()) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // A false result is not asserted by callers, so tapping a missing label fails later, at
        // the next assertion.
        return false;
    }

    /** Focuses the field (Robolectric's getCurrentFocus reads only what the shadow is told) and types the text key by key. */
    private static void type(ViewGroup page, int id, String text) {
        EditText field = page.findViewById(id);
        Activity activity = (Activity) field.getContext();
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        // Clearing first makes a second type() on the same field replace its text, as when the
        // username is changed at 248.
        field.setText("");
        // getEvents returns null for a character with no key sequence on the virtual keyboard, so
        // only keyboard-typeable text (all ASCII here) can be passed.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            activity.dispatchKeyEvent(key);
        }
    }

    private static void enter(Activity activity) {
        // A full down/up pair is sent; the tests show Enter submits whichever form the pager is
        // showing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** The error shown, once the loader has been hidden; the alert is then closed. */
    private static String error(ViewGroup page) throws Exception {
        waitfor(() -> alert() != null);
        // Idling a further second lets the loader be hidden after the alert appears, so the
        // INVISIBLE check sees its final state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.formloader).getVisibility());
        String message = alert();
        // The dialog is cast to MainDialogs to reach its frame, where the close button is found by
        // its label.
        tap(((MainDialogs) ShadowDialog.getLatestDialog()).getdialogframe(), "اغلاق");
        return message;
    }

    private static Intent started(Activity activity) throws Exception {
        // The backend answers on its own threads, so the next started activity is polled for
        // rather than read at once.
        waitfor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity);
    }

    private static String text(ViewGroup frame, int child) {
        return ((TextView) frame.getChildAt(child)).getText().toString();
    }

    /** The pages the signing and payment screens asked (Home's banners left out). */
    private static List<String> sent() {
        // Home, opened by signing(), asks for banners itself; dropping those leaves only the
        // requests these screens made.
        return Backend.requests().stream().filter(request -> !request.startsWith("banners?")).toList();
    }

    private static SharedPreferences userinfo() {
        // Mode 0 is MODE_PRIVATE; the app keeps the signed-in owner's fields in this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
    }

    @Test
    public void paidownersignsinopenstheownerpanelandisfilledinnexttime() throws Exception {
        // With paid set to "1", Backend answers signin with "signintext" instead of "expiredtext",
        // which leads to OwnerActivity rather than the renewal.
        Backend.setpaid("1", true);
        SigningActivity signing = signing();
        type(page(signing, 0), R.id.username, "ahmed");
        type(page(signing, 0), R.id.password, "ahmed123");
        tap(page(signing, 0), "دخول");
        Intent owner = started(signing);
        assertEquals(OwnerActivity.class.getName(), owner.getComponent().getClassName());
        assertEquals("1", owner.getStringExtra("ownerid"));
        assertTrue(signing.isFinishing());
        // deviceid is sent as the text "null"; Backend's opt() treats that as empty, so no device
        // id is stored on the owner.
        assertEquals(List.of("signin?deviceid=null&username=ahmed&password=ahmed123"), sent());
        // These five values come from the signin reply, which lists the owner's id, username,
        // useremail, userphone and password.
        assertEquals("1|ahmed|ahmed@mail.example|01000000001|ahmed123", userinfo().getString("ownerid", "") + "|" + userinfo().getString("username", "") + "|"
                + userinfo().getString("useremail", "") + "|" + userinfo().getString("userphone", "") + "|" + userinfo().getString("password", ""));

        // Reopening the screen shows that the saved username and password prefill the sign-in
        // form.
        SigningActivity again = signing();
        assertEquals("ahmed", ((EditText) page(again, 0).findViewById(R.id.username)).getText().toString());
        assertEquals("ahmed123", ((EditText) page(again, 0).findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void unpaidownersignsinandgetstherenewalamountandreference() throws Exception {
        SigningActivity signing = signing();
        type(page(signing, 0), R.id.username, "karim");
        type(page(signing, 0), R.id.password, "karim123");
        // Enter submits here instead of the button, covering the keyboard path.
        enter(signing);
        Intent renewal = started(signing);
        assertEquals(FawryActivity.class.getName(), renewal.getComponent().getClassName());
        assertEquals(1, renewal.getIntExtra("typeid", 0));
        // The owner id is saved even though the account is expired, so the payment screen can send
        // it.
        assertEquals("3", userinfo().getString("ownerid", null));

        FawryActivity fawry = open(FawryActivity.class, renewal);
        ViewGroup frame = fawry.findViewById(R.id.fawryframe);
        assertEquals("تجديد الاشتراك", ((TextView) fawry.findViewById(R.id.menutitle)).getText().toString());
        assertEquals("تجديد الاشتراك الشهري", text(frame, 1));
        assertTrue(text(frame, 2).startsWith("لتجديد اشتراكك الشهري"));
        waitfor(() -> frame.getChildAt(3).getVisibility() == View.VISIBLE);
        Map<String, String> payment = Backend.table("payments").get(0);
        // Index 0 is the signin request; the payment screen's request is index 1.
        assertEquals("paymentrequest?typeid=1&ownerid=3", sent().get(1));
        // typeid 1 always costs "100" in Backend, which the screen shows with its currency suffix.
        assertEquals("100 جنيه", text(frame, 3));
        // The reference is random, so it is read back from the payments table rather than written
        // out.
        assertEquals(payment.get("reference"), text(frame, 4));
        assertEquals(View.VISIBLE, frame.getChildAt(4).getVisibility());
        assertEquals(View.GONE, frame.getChildAt(5).getVisibility());
    }

    @Test
    public void advertisementpaymentloadsthefawrycheckout() throws Exception {
        userinfo().edit().putString("ownerid", "1").putString("username", "ahmed").putString("useremail", "ahmed@mail.example")
                .putString("userphone", "01000000001").apply();
        // Setting a price makes paymentrequest with typeid 2 accept; without it the shop's
        // advertisement is -1 and the request fails with code 15.
        Backend.approveadvertisement("1", "500");
        // With fawry on, the reply action is "fawrytext", which makes the screen load the checkout
        // page instead of showing the amount.
        Backend.setfawry(true);
        FawryActivity fawry = open(FawryActivity.class, new Intent().putExtra("typeid", 2));
        ViewGroup frame = fawry.findViewById(R.id.fawryframe);
        assertEquals("مساحة اعلانية", ((TextView) fawry.findViewById(R.id.menutitle)).getText().toString());
        assertEquals("حجز مساحة اعلانية", text(frame, 1));
        WebView webview = fawry.findViewById(R.id.webview);
        waitfor(() -> shadowOf(webview).getLastLoadedUrl() != null);
        String reference = Backend.table("payments").get(0).get("reference");
        // The order's price 500 is the approved advertisement price, and the productSKU "2"
        // matches the typeid.
        assertEquals("https://www.atfawry.com/ECommercePlugin/checkout.jsp?merchant=MERCHANT_CODE_PLACEHOLDER&lang=ar-eg&merchantRefNum=" + reference
                + "&customerName=ahmed&mobile=01000000001&email=ahmed@mail.example"
                + "&order=[{\"productSKU\":\"2\",\"description\":\"مساحة اعلانية\",\"price\":\"500\",\"quantity\":\"1\"}]"
                + "&redirectToURL=https://www.appdirectory.example/app/paymentresponse.php", shadowOf(webview).getLastLoadedUrl());
        // In checkout mode the amount view at child 3 stays hidden, unlike the renewal test, where
        // it becomes visible.
        assertEquals(View.GONE, frame.getChildAt(3).getVisibility());
    }

    @Test
    public void signupstoresthenewownerandopenstheownerpanel() throws Exception {
        SigningActivity signing = signing();
        android.support.design.widget.TabLayout tabs = signing.findViewById(R.id.ownertab);
        tap(tabs, "حساب جديد");
        assertEquals(1, ((ViewPager) signing.findViewById(R.id.ownerpager)).getCurrentItem());
        ViewGroup form = page(signing, 1);
        type(form, R.id.username, "hany");
        type(form, R.id.useremail, "hany@mail.example");
        type(form, R.id.userphone, "01000000004");
        type(form, R.id.password, "hany&12=34");
        type(form, R.id.salescode, "S4");
        enter(signing);
        Intent owner = started(signing);
        // The app URL-encodes each value, so '@', '&' and '=' are sent as %40, %26 and %3D;
        // Backend decodes them, and the stored password at 194 is the original text.
        assertEquals("signup?deviceid=null&username=hany&useremail=hany%40mail.example&userphone=01000000004&password=hany%2612%3D34&salescode=S4",
                sent().get(0));
        List<Map<String, String>> owners = Backend.table("owners");
        assertEquals("hany&12=34", owners.get(3).get("password"));
        // Backend gives a new row the highest id plus 1, so with the three seeded owners this
        // becomes 4; signup always stores paid as "0".
        assertEquals("4 hany S4 0", owners.get(3).get("id") + " " + owners.get(3).get("username") + " " + owners.get(3).get("salescode") + " " + owners.get(3).get("paid"));
        assertEquals("4", owner.getStringExtra("ownerid"));
        assertEquals("hany@mail.example", userinfo().getString("useremail", null));

        // the new owner has not paid: the owner panel sends them to the renewal
        OwnerActivity panel = open(OwnerActivity.class, owner);
        assertEquals(1, started(panel).getIntExtra("typeid", 0));
    }

    @Test
    public void resetpasswordsendsthemessage() throws Exception {
        SigningActivity signing = signing();
        type(page(signing, 0), R.id.useremail, "ahmed@mail.example");
        tap(page(signing, 0), "استعادة كلمة المرور");
        waitfor(() -> alert() != null);
        assertEquals("تم ارسال الرسالة", alert());
        MainDialogs dialog = (MainDialogs) ShadowDialog.getLatestDialog();
        assertEquals(signing.getResources().getColor(R.color.greencolor), dialog.getalerticon().getCurrentTextColor());
        assertEquals("\ue92b", dialog.getalerticon().getText().toString());
        assertEquals(View.GONE, dialog.getalertbuttons().getVisibility());
        // Backend matches the email ignoring case and after trimming, and logs the reset against
        // owner 1.
        assertEquals("1", Backend.table("resets").get(0).get("ownerid"));
    }

    @Test
    public void emptyfieldssendnothingandrefusalsshowtheirerror() throws Exception {
        SigningActivity signing = signing();
        ViewGroup signin = page(signing, 0), signup = page(signing, 1);
        type(signin, R.id.username, "ahmed");
        tap(signin, "دخول");
        tap(signin, "استعادة كلمة المرور");
        // With the password empty, neither the sign-in nor the reset button may send anything;
        // idling a second makes sure no delayed request is pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sent().isEmpty());
        assertNull(alert());
        assertEquals(View.INVISIBLE, signin.findViewById(R.id.formloader).getVisibility());

        type(signin, R.id.password, "wrong");
        Backend.drop(1); // the first attempt's connection drops: the retry's refusal is still shown
        tap(signin, "دخول");
        // The dropped attempt closes before Backend logs it, so only the retry counts in sent().
        assertEquals("اسم المستخدم او كلمة المرور غير صحيحة", error(signin));
        type(signin, R.id.useremail, "nobody@mail.example");
        tap(signin, "استعادة كلمة المرور");
        assertEquals("البريد الالكتروني غير مسجل", error(signin));

        tap(signing.findViewById(R.id.ownertab), "حساب جديد");
        type(signup, R.id.username, "mona");
        type(signup, R.id.useremail, "new@mail.example");
        type(signup, R.id.userphone, "01000000009");
        type(signup, R.id.password, "secret99");
        tap(signup, "تسجيل");
        // The count of 2 is the sign-in retry and the reset request; the sign-up without a sales
        // code added nothing.
        assertEquals(2, sent().size()); // no sales code: nothing sent
        type(signup, R.id.salescode, "S9");
        tap(signup, "تسجيل");
        // "mona" is already a seeded username, so Backend refuses with code 6 before checking the
        // email.
        assertEquals("اسم المستخدم مسجل من قبل", error(signup));
        type(signup, R.id.username, "newname");
        type(signup, R.id.useremail, "mona@mail.example");
        enter(signing);
        // The username is now free, but the email belongs to an existing owner, so the refusal is
        // code 7.
        assertEquals("البريد الالكتروني مسجل من قبل", error(signup));
        // Neither refused signup added an owner, and no activity was started.
        assertEquals(3, Backend.table("owners").size());
        assertNull(next(signing));
    }
}

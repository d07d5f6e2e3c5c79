/*
 * Receives push messages from Firebase Cloud Messaging and the device token it issues. A new token
 * is stored under "deviceid" in the "userinfo" preferences. Each data message becomes a
 * notification: a "banner" message also broadcasts its value as the "advertisement" price, and a
 * "shop" message gets a tap action that opens ItemsActivity with the same extras MainBanners
 * sends, with distance and stars worked out here. Messages without a data payload get only the
 * superclass call.
 */
package net.ixvotia.alaaeldeen;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.DecimalFormat;

public class MainMessages extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        SharedPreferences sharedpreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        sharedpreferences.edit().putString("deviceid", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if(message.getData().size() > 0){
            String messagetitle = message.getData().get("title");
            String messagebody = message.getData().get("body");
            String messagetype = message.getData().get("type");

            // Posts on the notification channel with id "0".
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "0");
            builder.setContentTitle(messagetitle).setContentText(messagebody).setSmallIcon(R.drawable.logo).setAutoCancel(true);

            if (messagetype.equals("banner")) {
                Intent intent = new Intent("advertisement").putExtra("price", message.getData().get("value"));
                sendBroadcast(intent);
            }
            else if (messagetype.equals("shop")) {
                Location shoplocation = new Location("shop");
                shoplocation.setLatitude(Double.parseDouble(message.getData().get("latitude")));
                shoplocation.setLongitude(Double.parseDouble(message.getData().get("longitude")));
                Location userlocation = new Location("user");
                // Falls back to 0 for latitude and longitude when no position has been saved, so
                // the distance is then measured from that point.
                userlocation.setLatitude(getSharedPreferences("userinfo", MODE_PRIVATE).getFloat("latitude", 0));
                userlocation.setLongitude(getSharedPreferences("userinfo", MODE_PRIVATE).getFloat("longitude", 0));
                // distanceTo gives metres, so dividing by 1000 yields kilometres.
                Float distance = shoplocation.distanceTo(userlocation)/1000;

                // Uses the same thresholds as MainArrays.getstars; a rating of 4.85 gives four
                // full copies plus one more for the 0.85 fraction.
                String stars = "";
                Double rating = Double.valueOf(message.getData().get("rating"));
                Double wholestars = Math.floor(rating);
                for (int x=0; x<wholestars; x++) {
                    stars += "&#xe922;";
                }
                if (rating - wholestars >= 0.8) {
                    stars += "&#xe922;";
                }
                else if (rating - wholestars > 0.2 && rating - wholestars < 0.8) {
                    stars += "&#xe92a;";
                }

                Intent intent = new Intent(this, ItemsActivity.class);
                intent.putExtra("shopid", message.getData().get("value"));
                intent.putExtra("shopsubcategoryid", message.getData().get("subcategoryid"));
                intent.putExtra("shopname", message.getData().get("name"));
                intent.putExtra("shopstars", stars);
                // Keeps at most two decimals, so 12.3456 km becomes "12.35" and 12.5 stays "12.5".
                intent.putExtra("shopdistance", new DecimalFormat("##.##").format(distance));
                intent.putExtra("shopdescription", message.getData().get("description"));
                intent.putExtra("shopphone", message.getData().get("phone"));
                intent.putExtra("shoplatitude", message.getData().get("latitude"));
                intent.putExtra("shoplongitude", message.getData().get("longitude"));
                // Reads the grid height saved in the preferences, 0 if none was stored.
                intent.putExtra("gridheight", getSharedPreferences("userinfo", MODE_PRIVATE).getInt("gridheight", 0));

                // Request code 0 with FLAG_UPDATE_CURRENT means a newer shop message replaces the
                // extras of the pending intent left by an earlier one.
                PendingIntent pendingintent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingintent);
            }

            NotificationManagerCompat notificationmanager = NotificationManagerCompat.from(this);
            // Id 0 makes each new notification replace the previous one rather than stack.
            notificationmanager.notify(0, builder.build());
        }
    }
}

package net.ixvotia.alaaeldeen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the whole request synchronously from the constructor, so it must be built off the main
 * thread. Results are read through the check/pass methods afterwards.
 */
public class MainRequests {
    private HttpsURLConnection httpsurlconnection;
    private String datatype;
    private Integer retries = 0;
    private Boolean status = false;
    private String dataerror;
    private JSONArray dataarray = new JSONArray();
    private Bitmap dataimage;
    private JSONObject imagedata = new JSONObject();
    private String domain = "https://www.marketplace.example/";
    // The blank image is one of the app's drawables, which the system resources do not hold.
    // MainTasks and MainBanners set the app's resources from their activity.
    static Resources resources = Resources.getSystem();

    public MainRequests(String requestpage, String requesttype, String requestdata) {
        String urltosubmit;

        // Image requests put the data in the path; for example ("items","album","12/a.jpg") gives
        // domain + "items/12/a.jpg". Every other type posts to app/<page>.php.
        if (requesttype.equals("images") || requesttype.equals("album")) {
            urltosubmit = domain + requestpage + "/" + requestdata;
        } else {
            urltosubmit = domain + "app/" + requestpage + ".php";
        }

        datatype = requesttype;

        try {
            startrequest(urltosubmit,requestpage,requesttype,requestdata);
        } catch (Exception exception) {
            /*nothing to do for this exception*/
        }
    }

    public void startrequest(String urltosubmit,String requestpage,String requesttype,String requestdata) {
        try {
            httpsurlconnection = (HttpsURLConnection) new URL(urltosubmit).openConnection();

            // Any non-empty data is also written as the body, including for image requests.
            if (!requestdata.isEmpty()) {
                httpsurlconnection.setDoOutput(true);
                httpsurlconnection.setUseCaches(false);
                httpsurlconnection.setFixedLengthStreamingMode(requestdata.getBytes().length);

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(httpsurlconnection.getOutputStream(),"UTF-8"));
                writer.write(requestdata);
                writer.close();
            } //if: to check if the request has postdata to send to server

            // Status is set before the response code is read, so image requests report success
            // even when the blank image is used. It is cleared again if every attempt fails.
            if (requesttype.equals("images") || requesttype.equals("album")) {
                //setting the data status
                status = true;

                //setting the image data
                if (requestpage.equals("items")) {
                    imagedata.put("id",requestdata.split("/")[0]);
                    imagedata.put("name",requestdata.split("/")[1]);
                } else {
                    // For other pages the id is the text before ".jpg"; for example "7.jpg" gives
                    // "7".
                    imagedata.put("id",requestdata.split(".jpg")[0]);
                } //if: to check request page

                // For example "shops" + "images" gives "shopsimages", the type
                // ShopsActivity.fetchimage matches.
                imagedata.put("type",requestpage + requesttype);

                if (httpsurlconnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    dataimage = BitmapFactory.decodeStream(httpsurlconnection.getInputStream());
                } else {
                    dataimage = BitmapFactory.decodeResource(resources,R.drawable.blankimage);
                } //if: to check image response
            } else {
                //checking the request response code
                if (requesttype.equals("text") && httpsurlconnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpsurlconnection.getInputStream(), "UTF-8"));
                    // Only the first line is read, so the response must be a one-line JSON array
                    // whose element 0 carries "status".
                    JSONArray jsondata = new JSONArray(reader.readLine());

                    JSONObject jsonobject = jsondata.getJSONObject(0);

                    if (jsonobject.get("status").equals("success")) {
                        //setting the data status
                        status = true;

                        //setting the data array
                        dataarray = jsondata;
                    } else if (jsonobject.get("status").equals("error")) {
                        dataerror = jsonobject.get("code").toString();
                    }

                    reader.close();
                } else {
                    // Error codes are indexes into the errorcodes array. "0" means a non-200 reply
                    // or a non-text type, and "1" means retries ran out.
                    dataerror = "0";
                }
            }
        } catch (JSONException exception) {
            // A reply that came but can't be read is not sent again. "4" is the errorcodes index
            // for a JSON exception.
            dataerror = "4";
        } catch (Exception exception) {
            // Retries recursively up to three more times, four attempts in all. The counter is
            // reset when the retries end, because MainTasks reports an error only when retries is 0.
            if (retries < 3) {
                retries++;

                httpsurlconnection.disconnect();

                startrequest(urltosubmit, requestpage, requesttype, requestdata);
                retries = 0;
            } else {
                //zero the counter and get the error; an image request's status no longer holds
                retries = 0;
                status = false;
                dataerror = "1";
            }
        } finally {
            // This also runs after each nested retry returns, on the shared connection field.
            if (httpsurlconnection != null) {
                httpsurlconnection.disconnect();
            } //if: to check http url connection
        }//try
    }

    public void stoprequest() {
        if (httpsurlconnection != null) {
            httpsurlconnection.disconnect();
        } //if: to stop https url connection safely
    }

    //the following method to compare the success status of receiving data
    public Boolean checkresponse() {
        return status;
    }

    //the following method to compare the type data with response to get it properly
    public String checktype() {
        return datatype;
    }

    //the following method to compare number of retries to send data again
    public Integer checkretries() {
        return retries;
    }

    //the following method to return data received from the task
    public JSONArray passdata() {
        return dataarray;
    }

    //the following method to return image received from the task
    public Bitmap passimage() {
        return dataimage;
    }

    //the following method to return image data received from the task
    public JSONObject passimagedata() {
        return imagedata;
    }

    //the following method to return error code received from the task
    public String passerror() {
        return dataerror;
    }
} //MainRequests

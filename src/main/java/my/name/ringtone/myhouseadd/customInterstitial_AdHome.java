/*
 * Shows a full-screen interstitial that promotes one app, chosen from an ads JSON, and reports ad
 * events to a server. onCreate starts AdLoadTask. The task takes the JSON from AdJsonProvider and
 * keeps entries whose package is not installed and that have a usable image. It picks one of them
 * at random, writing its id and click URL into the activity fields adId and adUrl and keeping the
 * image URL itself. onPostExecute reports a type "2" event and shows the image with Glide, or
 * finishes the activity if nothing was picked. A tap on the image reports a type "1" event and
 * opens adUrl.
 */
package my.name.ringtone.myhouseadd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import my.name.ringtone.R;
import ringtone.app.shared.ads.AdEndpoints;
import ringtone.app.shared.ads.AdJsonProvider;

/**
 * The layout must provide the close, image and privacy ImageViews that onCreate looks up by id;
 * each gets a click listener there.
 */
public class customInterstitial_AdHome extends Activity {

    /**
     * Written by AdLoadTask.doInBackground from the picked entry's "id". It stays 0 when no entry
     * is picked, and that 0 is still sent with the type "2" event.
     */
    public int adId;
    /**
     * Written together with adId from the same list index, so the tap target always belongs to the
     * ad that is shown; null until a pick is made.
     */
    public String adUrl = null;
    public ImageView closeButton, adImage, privacyButton;

    /**
     * Forwards to the given activity's sendAdEvent. Both the image tap ("1") and the post-load
     * step ("2") report through here.
     */
    public static void reportAdEvent(final customInterstitial_AdHome context, int adId, String type) {
        context.sendAdEvent(adId, type);
    }

    /**
     * Builds a new Volley request queue on each call and adds one POST to AdEndpoints.adEventUrl;
     * nothing waits on the result, and the response body is ignored.
     */
    public final void sendAdEvent(final int adId, final String type) {
        Volley.newRequestQueue(getApplicationContext()).add(new StringRequest(Request.Method.POST, AdEndpoints.adEventUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new StringBuilder().append("Error While getting Interstitial Response: ").append(error.toString());
            }
        }) {
            // Volley calls this to build the form body. ad_type is fixed at "1" for every event
            // from this screen, and app_package_name is the host app's own package name.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ads_id", String.valueOf(adId));
                params.put("type", type);
                params.put("app_package_name", customInterstitial_AdHome.this.getPackageName());
                params.put("ad_type", "1");

                return params;
            }
        });

    }

    /**
     * Any NameNotFoundException means the package is not installed. The GET_ACTIVITIES flag only
     * selects extra info and does not change the result.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            getApplicationContext().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar; together with the no-title feature this makes the ad cover the
        // whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custominterstitial);
        this.closeButton = (ImageView) findViewById(R.id.close);
        this.adImage = (ImageView) findViewById(R.id.image);
        this.privacyButton = (ImageView) findViewById(R.id.privacy);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        try {
            // execute runs onPreExecute on this thread before it returns, so the progress dialog
            // is already up when the click listeners below are attached. The empty argument array
            // is passed because doInBackground reads no arguments.
            new AdLoadTask().execute(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Closing reports no event; it only ends the activity.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customInterstitial_AdHome.this.finish();
            }
        });
        // Reports the click before launching the viewer. If startActivity throws, for example
        // because no app can handle the URI, the exception is caught before finish(), so the
        // interstitial stays open.
        this.adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customInterstitial_AdHome.reportAdEvent(customInterstitial_AdHome.this, customInterstitial_AdHome.this.adId, "1");
                try {
                    Intent in = new Intent("android.intent.action.VIEW");
                    in.setData(Uri.parse(customInterstitial_AdHome.this.adUrl));
                    customInterstitial_AdHome.this.startActivity(in);
                    customInterstitial_AdHome.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens a fixed privacy-policy page with ACTION_VIEW and leaves this activity running
        // underneath.
        this.privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://apps-publisher.example/application/privacy_policy.html");
                Intent privacyIntent = new Intent("android.intent.action.VIEW", uri);
                customInterstitial_AdHome.this.startActivity(privacyIntent);
            }
        });
    }

    /**
     * Runs in three stages: onPreExecute fetches the JSON and shows a dialog on the UI thread,
     * doInBackground parses it and picks an ad, and onPostExecute displays the result. imageUrl
     * carries the pick from the background stage to the display stage.
     */
    public class AdLoadTask extends AsyncTask<String, String, Void> {
        public String imageUrl = null;
        public String jsonResponse = null;
        /**
         * Created with each task instance, so every load has its own dialog bound to this
         * activity.
         */
        public ProgressDialog progressDialog = new ProgressDialog(customInterstitial_AdHome.this);

        public AdLoadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The JSON string is obtained here on the UI thread, not in the background stage. A
            // null value makes doInBackground cancel the task and finish the activity.
            this.jsonResponse = AdJsonProvider.getAdsJson();

            this.progressDialog.setMessage(customInterstitial_AdHome.this.getResources().getString(R.string.loadingads));
            // Because the dialog is not cancelable, the back key does not dismiss it, and the
            // OnCancelListener below is never reached that way.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AdLoadTask.this.cancel(true);
                }
            });
        }

        @Override
        public Void doInBackground(String... args) {
            if (this.jsonResponse != null) {
                try {
                    // Expects an object with a "data" array. If the key is missing, optJSONArray
                    // returns null, jsonarray.length() throws, and the catch below leaves imageUrl
                    // null, so onPostExecute finishes the activity.
                    JSONArray jsonarray = new JSONObject(this.jsonResponse).optJSONArray("data");
                    // The three lists grow together and stay the same length, so one random index
                    // selects the id, image and URL of the same entry.
                    ArrayList<Integer> adIdList = new ArrayList<>();
                    ArrayList<String> adImageUrlList = new ArrayList<>();
                    ArrayList<String> adUrlList = new ArrayList<>();
                    for (int k = 0; k < jsonarray.length(); k++) {
                        JSONObject jsonobject1 = jsonarray.getJSONObject(k);
                        // Only advertise apps that are not installed yet
                        if (!customInterstitial_AdHome.this.isPackageInstalled(jsonobject1.optString("package_name"))) {
                            String adImageUrl = jsonobject1.optString("ad_image");
                            // An entry is kept only when ad_image is non-empty and is not the
                            // literal text "null". optString returns "" for a missing key, so
                            // entries without an image drop out.
                            if (!(adImageUrl == null || adImageUrl.isEmpty() || adImageUrl.equals("null"))) {

                                // optInt yields 0 when "id" is missing. The URL is stored even if
                                // it is empty.
                                adIdList.add(jsonobject1.optInt("id"));
                                adImageUrlList.add(adImageUrl);
                                adUrlList.add(jsonobject1.optString("url"));
                            }
                        }
                    }
                    // With no candidates, imageUrl stays null and onPostExecute finishes the
                    // activity. With three candidates, nextInt(3) returns 0, 1 or 2, and each list
                    // is read at that same index.
                    if (adImageUrlList.size() > 0) {
                        int randIndex = new Random().nextInt(adImageUrlList.size());
                        customInterstitial_AdHome.this.adId = adIdList.get(randIndex);
                        this.imageUrl = adImageUrlList.get(randIndex);
                        customInterstitial_AdHome.this.adUrl = adUrlList.get(randIndex);
                    }

                } catch (Exception e2) {
                    // Any parse failure partway through leaves the earlier fields as they were, so
                    // no ad is chosen.
                    e2.printStackTrace();
                }
            } else {
                // A cancelled AsyncTask skips onPostExecute, so this path reports no type "2"
                // event; finish() is called from the background thread.
                cancel(true);
                customInterstitial_AdHome.this.finish();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any image work so the ad view is visible while Glide
            // loads.
            this.progressDialog.dismiss();
            // Sent before imageUrl is checked, so a type "2" event goes out even when the activity
            // is about to finish with nothing shown.
            customInterstitial_AdHome.reportAdEvent(customInterstitial_AdHome.this, customInterstitial_AdHome.this.adId, "2");

            if (this.imageUrl != null) {
                try {

                    // Builds a looping three-frame placeholder of 60 ms per frame, a 180 ms cycle,
                    // shown while the ad image downloads. The first frame also serves as the error
                    // image.
                    Resources res = getResources();
                    Drawable drawable1 = res.getDrawable(my.name.ringtone.R.drawable.annione);
                    Drawable drawable2 = res.getDrawable(my.name.ringtone.R.drawable.annitwo);
                    Drawable drawable3 = res.getDrawable(my.name.ringtone.R.drawable.annithree);
                    AnimationDrawable animation = new AnimationDrawable();
                    animation.addFrame(drawable1, 60);
                    animation.addFrame(drawable2, 60);
                    animation.addFrame(drawable3, 60);
                    animation.start();
                    animation.setOneShot(false);

                    // Glide is bound to the application context rather than this activity;
                    // fitCenter scales the image while it loads.
                    RequestBuilder<Drawable> request = Glide.with(customInterstitial_AdHome.this.getApplicationContext()).load(this.imageUrl)
                            .placeholder(animation).fitCenter().error(my.name.ringtone.R.drawable.annione);

                    // Both callbacks return false, so Glide still places the loaded image or the
                    // error drawable into adImage after the view is resized to fill its parent.
                    request.listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The same stretch-to-fill layout is applied on success and failure.
                            customInterstitial_AdHome.this.adImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            customInterstitial_AdHome.this.adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            customInterstitial_AdHome.this.adImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            customInterstitial_AdHome.this.adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            Log.d("exception", "" + exception);
                            exception.printStackTrace();
                            return false;
                        }
                    });
                    // Starts the asynchronous load. The listener above runs when it completes.
                    request.into(customInterstitial_AdHome.this.adImage);
                } catch (Resources.NotFoundException e) {
                    Log.d("exception", "" + e);
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e2) {
                    Log.d("exception", "" + e2);
                } catch (NullPointerException e3) {
                    Log.d("exception", "" + e3);
                    e3.printStackTrace();
                } catch (Exception e4) {
                    Log.d("exception", "" + e4);
                    e4.printStackTrace();
                }
            } else {
                // No ad qualified, or the JSON could not be parsed, so the interstitial closes
                // without showing anything.
                customInterstitial_AdHome.this.finish();
            }
        }
    }
}

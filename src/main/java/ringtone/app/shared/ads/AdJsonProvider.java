package ringtone.app.shared.ads;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * The house-ads list (JSON whose "data" holds entries with id, package_name, ad_image and url), as
 * last fetched from AdEndpoints.adsListUrl.
 */
public class AdJsonProvider {
    /** The list last fetched, or null while none has come. */
    public static String adsJson;

    public static String getAdsJson() {
        return adsJson;
    }

    /** Fetches the list off the main thread; once it has come, arrived runs on the main thread. */
    public static void fetch(Context context, final Runnable arrived) {
        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.GET, AdEndpoints.adsListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        adsJson = response;
                        arrived.run();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }
}

/*
 * Initialises the Audience Network ads library when the application process starts, before any
 * activity runs.
 */
package my.name.ringtone;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class RingtoneAppClass extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        AudienceNetworkAds.isInAdsProcess(this);
    }
}

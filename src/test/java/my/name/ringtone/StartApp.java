package my.name.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import my.name.ringtone.myhouseadd.customInterstitial_AdHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import publisher.AdServer;
import ringtone.app.shared.ads.AdEndpoints;

/**
 * Starts the app as a user opens it (the launcher activity, under Robolectric) and prints what its
 * screen shows, then the house ad it opens. The ads are served from the tests' ads folder by the
 * stand-in publisher.AdServer on this machine. Not part of the test run: the README's start command
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AdServer server = new AdServer(new File(StartApp.class.getResource("/ads/ads.json").toURI()).getParentFile());
        AdEndpoints.adsListUrl = server.address() + "/ads_list";
        AdEndpoints.adEventUrl = server.address() + "/ad_event";
        try {
            MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("== " + launcher.getTitle());
            print(launcher.getWindow().getDecorView());
            Intent open = TestHost.waitFor(() -> shadowOf(launcher).getNextStartedActivity());
            customInterstitial_AdHome screen = Robolectric.buildActivity(customInterstitial_AdHome.class, open).setup().get();
            TestHost.waitFor(() -> screen.adImage.getDrawable() instanceof BitmapDrawable ? screen.adImage.getDrawable() : null);
            System.out.println("House ad: id " + screen.adId + ", " + screen.adUrl);
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner) {
            System.out.println("Language: " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

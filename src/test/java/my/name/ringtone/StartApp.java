package my.name.ringtone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import my.name.ringtone.myhouseadd.customInterstitial_AdHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import publisher.AdServer;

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
        AdServer server = TestHost.serveAds();
        try {
            MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("== " + launcher.getTitle());
            print(launcher.getWindow().getDecorView());
            customInterstitial_AdHome screen = TestHost.adScreen(launcher);
            TestHost.adImage(screen);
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

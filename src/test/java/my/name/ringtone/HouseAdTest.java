/*
 * Runs the house-ad screen against a local AdServer from TestHost.serveAds. AsyncTask work runs
 * inline, and one package, com.installed.app, is marked as installed. Each test opens the ad
 * screen from a launched MainActivity. It then checks what the screen shows and which events the
 * server recorded, or that the screen finishes when there is nothing to show.
 */
package my.name.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ImageView;

import java.util.Map;

import my.name.ringtone.myhouseadd.customInterstitial_AdHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import publisher.AdServer;
import ringtone.app.shared.ads.AdJsonProvider;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {
    AdServer server;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        // AsyncTask work runs at once on the calling thread instead of in a background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = TestHost.serveAds();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        // An ad for this installed package is not shown, as closesWithNoListOrNoAdToShow checks.
        shadowOf(TestHost.app().getPackageManager()).installPackage(installed);
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so it is stopped here even when the test
        // fails.
        server.stop();
    }

    /**
     * Waits for the first recorded event whose type field equals type and returns its fields. The
     * list is scanned while holding its monitor.
     */
    Map<String, String> event(String type) throws InterruptedException {
        return TestHost.waitFor(() -> {
            synchronized (server.events) {
                return server.events.stream().filter(e -> type.equals(e.get("type"))).findFirst().orElse(null);
            }
        });
    }

    customInterstitial_AdHome adScreen() throws InterruptedException {
        return TestHost.adScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void showsAnUninstalledAppsAdAndReportsItsEvents() throws InterruptedException {
        customInterstitial_AdHome screen = adScreen();
        // Ad 3 is the one chosen. Showing it records a type 2 event naming ad 3, this app's
        // package and ad_type 1.
        assertEquals(3, screen.adId);
        Map<String, String> shown = event("2");
        assertEquals("3", shown.get("ads_id"));
        assertEquals("my.name.ringtone", shown.get("app_package_name"));
        assertEquals("1", shown.get("ad_type"));
        TestHost.adImage(screen);
        assertEquals(ImageView.ScaleType.FIT_XY, screen.adImage.getScaleType());

        // A tap records a type 1 event for ad 3, opens the ad's url and closes the screen.
        screen.adImage.performClick();
        assertEquals("3", event("1").get("ads_id"));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.example/new"), view.getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void privacyOpensThePolicyAndCloseLeaves() throws InterruptedException {
        customInterstitial_AdHome screen = adScreen();
        screen.privacyButton.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        screen.closeButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closesWithNoListOrNoAdToShow() {
        // With no ads JSON the screen finishes during setup. With a list whose only ad is for the
        // installed package, it finishes once pending work has run.
        AdJsonProvider.adsJson = null;
        assertTrue(Robolectric.buildActivity(customInterstitial_AdHome.class).setup().get().isFinishing());
        AdJsonProvider.adsJson = "{\"data\": [{\"id\": 1, \"package_name\": \"com.installed.app\", \"ad_image\": \"x\", \"url\": \"u\"}]}";
        customInterstitial_AdHome screen = Robolectric.buildActivity(customInterstitial_AdHome.class).setup().get();
        TestHost.idle();
        assertTrue(screen.isFinishing());
    }
}

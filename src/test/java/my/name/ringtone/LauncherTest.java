/*
 * Checks that MainActivity's language spinner works and that its buttons lead to the voice maker,
 * the bundled-tones list and the saved-tones list. open() is also used by the other test classes
 * to reach a screen through its launcher button.
 */
package my.name.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import app.common.settings.LanguageSettings;

import my.name.ringtone.perdialog.DOnlineActivity;
import my.name.ringtone.ringcutter.Savedmusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /** Taps a launcher button and starts the screen it asks for, as the system would. */
    static Activity open(Activity from, int buttonId, Class<? extends Activity> expected) {
        // Robolectric only records the started intent, so the screen is built from that intent by
        // hand, which keeps its data and extras.
        from.findViewById(buttonId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void launcherOpensEachScreen() {
        TestHost.install();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((Spinner) launcher.findViewById(R.id.language)).setSelection(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, LanguageSettings.selectedLanguage);

        CreateRingtoneActivity maker = (CreateRingtoneActivity) open(launcher, R.id.voice_maker, CreateRingtoneActivity.class);
        assertNotNull(maker.WordToSpeak);
        assertNotNull(CreateRingtoneActivity.getTtsEngine());

        DOnlineActivity tones = (DOnlineActivity) open(launcher, R.id.bundled_tones, DOnlineActivity.class);
        // Thirty-five bundled tone names back the list.
        assertEquals(35, DOnlineActivity.songNames.length);
        assertNotNull(((ListView) tones.findViewById(R.id.myring_list)).getAdapter());

        Savedmusic saved = (Savedmusic) open(launcher, R.id.saved_tones, Savedmusic.class);
        assertNotNull(saved.recyclerView.getAdapter());
    }
}

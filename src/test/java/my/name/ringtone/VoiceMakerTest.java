/*
 * Drives the voice-maker screen, opened from the launcher, through its volume bar and its prefix
 * and postfix word dialogs. It then checks the joined words are spoken, and that saving them
 * writes a file and opens the player. The speech engine comes from CreateRingtoneActivity's static
 * getter. Each test fires its init callback by hand through the shadow.
 */
package my.name.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.common.settings.LanguageSettings;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class VoiceMakerTest {
    /**
     * selectedLanguage is static and outlives a test, so each test starts again from language 0.
     */
    @Before
    public void setUp() {
        TestHost.install();
        LanguageSettings.selectedLanguage = 0;
    }

    static CreateRingtoneActivity maker() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (CreateRingtoneActivity) LauncherTest.open(launcher, R.id.voice_maker, CreateRingtoneActivity.class);
    }

    @Test
    public void volumeBarShowsAndSetsTheMusicVolume() {
        AudioManager audio = (AudioManager) TestHost.app().getSystemService(Context.AUDIO_SERVICE);
        // Robolectric's music stream tops out at 15, so volume 9 shows 60%. Progress 50 then gives
        // 15 × 50 / 100 = 7.5, and the expected 7 shows it is rounded down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        CreateRingtoneActivity maker = maker();
        assertEquals("60%", maker.percentage.getText().toString());
        assertEquals(60, maker.skValue.getProgress());

        maker.skValue.setProgress(50);
        assertEquals("50%", maker.percentage.getText().toString());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Picks a list entry, then writes one's own text: Cancel keeps the field, OK (even empty) sets it. */
    static void checkWordDialog(ImageView opener, int listId, int writeId, TextView field, String second) {
        opener.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ((ListView) list.findViewById(listId)).performItemClick(null, 1, 1);
        assertEquals(second, field.getText().toString());
        assertFalse(list.isShowing());

        opener.performClick();
        list = ShadowDialog.getLatestDialog();
        list.findViewById(writeId).performClick();
        Dialog own = ShadowDialog.getLatestDialog();
        ((EditText) own.findViewById(R.id.et1)).setText("Doctor Who");
        // Cancel closes only the writing dialog; the list dialog stays open, which reusing list
        // below depends on.
        own.findViewById(R.id.tvcancle).performClick();
        assertEquals(second, field.getText().toString());

        list.findViewById(writeId).performClick();
        own = ShadowDialog.getLatestDialog();
        ((EditText) own.findViewById(R.id.et1)).setText("Doctor Who");
        own.findViewById(R.id.tvok).performClick();
        assertEquals("Doctor Who", field.getText().toString());
        assertFalse(own.isShowing() || list.isShowing());

        opener.performClick();
        // Each writing dialog opens with an empty field, so OK here sets the field to the empty
        // string.
        ShadowDialog.getLatestDialog().findViewById(writeId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvok).performClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void prefixDialogFillsThePrefix() {
        CreateRingtoneActivity maker = maker();
        checkWordDialog(maker.btnpf, R.id.listView1, R.id.writeprefix, maker.addpf, "Hey");
    }

    @Test
    public void postfixDialogFillsThePostfix() {
        CreateRingtoneActivity maker = maker();
        checkWordDialog(maker.setpf, R.id.listView2, R.id.writepostfix, maker.addpis, "Your Phone is ringing please answer the phone ");
    }

    static void fill(CreateRingtoneActivity maker) {
        maker.addpf.setText("Hey");
        maker.WordToSpeak.setText("Sam");
        maker.addpis.setText("your phone is ringing");
    }

    @Test
    public void speakJoinsAndSpeaksInTheChosenLanguage() {
        // Index 3 is expected to select French; addLanguageAvailability lets the shadow engine
        // accept Locale.FRANCE.
        LanguageSettings.selectedLanguage = 3;
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        CreateRingtoneActivity maker = maker();
        ShadowTextToSpeech engine = shadowOf(CreateRingtoneActivity.getTtsEngine());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.FRANCE, engine.getCurrentLanguage());

        fill(maker);
        maker.btnSpeak.performClick();
        assertEquals("Hey Sam your phone is ringing", maker.result.getText().toString());
        assertEquals("Hey Sam your phone is ringing", engine.getLastSpokenText());

        maker.btnpf.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        assertEquals("", maker.addpf.getText().toString());
        maker.btnSpeak.performClick();
        assertEquals("Sam your phone is ringing", engine.getLastSpokenText());
    }

    /** The engine a save replaces is shut down, and the player opens once the file is written. */
    @Test
    public void saveSynthesizesTheFileAndOpensThePlayer() {
        CreateRingtoneActivity maker = maker();
        TextToSpeech screenEngine = CreateRingtoneActivity.getTtsEngine();
        fill(maker);
        maker.btnSave.performClick();
        // Saving shuts down the screen's engine and builds another, the last instance created.
        assertTrue(shadowOf(screenEngine).isShutdown());
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Hey Sam your phone is ringing", engine.getLastSynthesizeToFileText());
        File file = engine.getLastSynthesizeToFile();
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "RingTone Maker"), file.getParentFile());
        // The name is the spoken word followed by one to three digits.
        assertTrue(file.getName(), file.getName().matches("Sam\\d{1,3}\\.mp3"));

        // Two seconds of idling start nothing, so only the end of synthesis may open the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(null, shadowOf(maker).getNextStartedActivity());
        // The utterance id passed here is the spoken text itself.
        engine.getUtteranceProgressListener().onDone("Hey Sam your phone is ringing");
        TestHost.idle();
        Intent player = shadowOf(maker).getNextStartedActivity();
        assertEquals(SaveAndPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), player.getStringExtra("songpath"));
        assertEquals(file.getName(), player.getStringExtra("finalsongname"));
    }
}

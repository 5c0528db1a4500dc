/*
 * Drives the song-cutting screens under Robolectric. setUp copies two audio fixtures onto external
 * storage and registers five media rows with TestHost. The MyMusic list is reached through the
 * launcher's cut button, and a list tap or a file-picker choice hands a path to
 * RingtoneEditActivity. The editor tests set the start and end bars in milliseconds and save. They
 * then check the cut through the player intent it starts, its file length or its measured
 * duration. Every test begins from the rows setUp adds.
 */
package my.name.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;

import shared.ringtone.audio.media.SoundFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import my.name.ringtone.ringcutter.MyMusic;
import my.name.ringtone.ringcutter.RingtoneEditActivity;
import my.name.ringtone.ringcutter.Savedmusic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {
    /**
     * Fixture copies made in setUp: mp3 carries extra leading bytes, while wav is copied as it is.
     */
    File mp3, wav;

    @Before
    public void setUp() throws IOException {
        TestHost.install();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // Waves.mp3 gets 30 extra bytes ahead of the fixture: a 10-byte block starting with ID3,
        // then 20 zero bytes.
        mp3 = copy("song.mp3", new File(music, "Waves.mp3"), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20}, new byte[20]);
        wav = copy("song.wav", new File(music, "Bird.wav"));
        // Only the first row is on the internal volume. The durations decide which taps open the
        // editor, as the tap test shows for the 9000 ms row.
        song("internal", mp3.getPath(), "Waves", "Sea Band", 16000);
        song("external", wav.getPath(), "Bird", "Nature", 16000);
        // Alarm, Notes and Scratch point at paths with no file behind them; they get a duration
        // only through the TestHost.playable call in song.
        song("external", "/sdcard/Alarm.mp3", "Alarm", "Clock", 9000);
        // The .txt row and the espeak-data row must stay out of the listing, which cutter() waits
        // for as exactly Waves Alarm Bird.
        song("external", "/sdcard/notes.txt", "Notes", "Me", 20000);
        song("external", "/sdcard/espeak-data/scratch/a.wav", "Scratch", "Me", 20000);
    }

    /**
     * Writes each before array in order, then the whole classpath fixture from /songs/, into to,
     * and returns to. With no before arrays the result is a plain copy. A missing fixture leaves
     * in null, so readAllBytes throws a NullPointerException.
     */
    static File copy(String fixture, File to, byte[]... before) throws IOException {
        try (InputStream in = CutterTest.class.getResourceAsStream("/songs/" + fixture);
             FileOutputStream out = new FileOutputStream(to)) {
            for (byte[] bytes : before) {
                out.write(bytes);
            }
            out.write(in.readAllBytes());
        }
        return to;
    }

    /**
     * Adds one media row to TestHost.media, with title_key as the lowercase title and is_music
     * set. It also registers the same path as playable for durationMs milliseconds.
     */
    static void song(String volume, String path, String title, String artist, int durationMs) {
        ContentValues row = new ContentValues();
        row.put("volume_name", volume);
        row.put("_data", path);
        row.put("title", title);
        row.put("title_key", title.toLowerCase());
        row.put("artist", artist);
        row.put("album", "Album");
        row.put("is_music", 1);
        TestHost.media.add(row);
        TestHost.playable(path, durationMs);
    }

    /**
     * Renders each adapter row afresh (a null convertView) and joins the row_title texts with
     * single spaces. Three rows read as Waves Alarm Bird, and an empty list gives an empty string.
     */
    static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    /** Lets the loaders deliver: their queries run off the main thread. */
    static void untilListed(MyMusic cutter, String titles) throws InterruptedException {
        // The supplier gives null until the shown titles equal the expected string exactly, order
        // included.
        TestHost.waitFor(() -> titles.equals(titles(cutter.songList)) ? titles : null);
    }

    /**
     * Opens MyMusic the way a user does, from MainActivity's cut button, and returns only after
     * the full three-song list has loaded.
     */
    static MyMusic cutter() throws InterruptedException {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyMusic cutter = (MyMusic) LauncherTest.open(launcher, R.id.cut, MyMusic.class);
        untilListed(cutter, "Waves Alarm Bird");
        return cutter;
    }

    @Test
    public void listsHandledSongsInternalFirstSortedByTitle() throws InterruptedException {
        // The ordering check lives in cutter(). Waves, the internal row, comes first, then the
        // external rows by title, Alarm before Bird.
        cutter();
    }

    @Test
    public void searchFiltersOnTitleArtistOrAlbum() throws InterruptedException {
        MyMusic cutter = cutter();
        TestHost.idle();
        // Matching ignores case and reaches beyond the title: nat hits Bird's artist Nature, and
        // clock hits Alarm's artist Clock.
        cutter.searchView.setQuery("nat", false);
        untilListed(cutter, "Bird");
        cutter.searchView.setQuery("clock", false);
        untilListed(cutter, "Alarm");
        // Clearing the query brings back the full list in its first order.
        cutter.searchView.setQuery("", false);
        untilListed(cutter, "Waves Alarm Bird");
    }

    @Test
    public void tapOpensTheEditorOrSaysTheSongIsTooSmall() throws InterruptedException {
        MyMusic cutter = cutter();
        // Position 1 is Alarm, whose 9000 ms is too short, so a toast appears and no activity
        // starts.
        cutter.songList.performItemClick(null, 1, 0);
        assertEquals("Song is too Small", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(cutter).getNextStartedActivity());

        // Position 2 is Bird at 16000 ms; the list hands its path to the editor as the intent's
        // data Uri.
        cutter.songList.performItemClick(null, 2, 0);
        Intent edit = shadowOf(cutter).getNextStartedActivity();
        assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.parse(wav.getPath()), edit.getData());

        // Making MediaPlayer fail on this path turns the same tap into the Couldn't start editor
        // toast instead of a launch.
        ShadowMediaPlayer.addException(DataSource.toDataSource(wav.getPath()), new IOException("unreadable"));
        cutter.songList.performItemClick(null, 2, 0);
        assertEquals("Couldn't start editor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filePickerHandsTheChosenFileToTheEditor() throws Exception {
        // The browse button's picker is checked with READ_EXTERNAL_STORAGE already granted.
        shadowOf(TestHost.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MyMusic cutter = cutter();
        cutter.browseButton.performClick();
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(new File("/mnt"), picker.getProperties().root);
        assertEquals("mp3 wav", String.join(" ", picker.getProperties().extensions));
        // The dialog's selection listener sits in a field the test can't reach otherwise. It is
        // read by reflection and called with the mp3 path, as if the user had picked it.
        Field callbacks = FilePickerDialog.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((DialogSelectionListener) callbacks.get(picker)).onSelectedFilePaths(new String[]{mp3.getPath()});
        Intent edit = shadowOf(cutter).getNextStartedActivity();
        assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
        // Unlike a list tap, the picker passes the path as the data string extra.
        assertEquals(mp3.getPath(), edit.getStringExtra("data"));
    }

    /**
     * Creates, starts and resumes the editor with the given intent, which may carry the path as a
     * data Uri or as a data extra.
     */
    static RingtoneEditActivity editor(Intent open) {
        return Robolectric.buildActivity(RingtoneEditActivity.class, open).setup().get();
    }

    /** Saves 3 s to 9 s of the song under the given name and checks the cut's length and where it opens. */
    static File saveCut(RingtoneEditActivity editor, String name, int songMs, long toleranceMs) throws IOException {
        // The end bar starts at the song's full length in milliseconds.
        assertEquals(songMs, editor.endBar.getProgress());
        // Bars are in milliseconds and the time labels show mm:ss, so 3000 reads 00:03.
        editor.startBar.setProgress(3000);
        editor.endBar.setProgress(9000);
        assertEquals("00:03", editor.startTime.getText().toString());
        assertEquals("00:09", editor.endTime.getText().toString());
        editor.nameField.setText(name);
        editor.findViewById(R.id.edit_save).performClick();
        // Saving starts MyMusicPlayActivity with the cut's path and file name as extras.
        Intent play = shadowOf(editor).getNextStartedActivity();
        File cut = new File(play.getStringExtra("songpath"));
        assertEquals(MyMusicPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(cut.getName(), play.getStringExtra("songname"));
        // SoundFile measures the cut, which must come to 9000 - 3000 = 6000 ms within toleranceMs.
        assertEquals(6000, SoundFile.durationMs(cut), toleranceMs);
        return cut;
    }

    @Test
    public void editorCutsAnMp3ByWholeFramesIntoTheSavedTones() throws Exception {
        // The name field opens prefilled with Waves. The length label shows 00:16 although the bar
        // maximum is 16092 ms.
        RingtoneEditActivity editor = editor(new Intent(Intent.ACTION_EDIT, Uri.parse(mp3.getPath())));
        assertEquals("Waves", editor.nameField.getText().toString());
        assertEquals("00:16", ((TextView) editor.findViewById(R.id.edit_song_length)).getText().toString());
        // Here the mp3 is 16092 ms long, and its cut may miss 6000 ms by up to 72 ms.
        File cut = saveCut(editor, "Wave tone", 16092, 72);
        // Cuts go to RingTone Maker on external storage, named from the name field plus the
        // source's extension.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "RingTone Maker/Wave tone.mp3"), cut);
        // The & 0xff turns the signed byte into the range 0 to 255; the cut's first byte must be
        // 0xff.
        assertEquals(0xff, java.nio.file.Files.readAllBytes(cut.toPath())[0] & 0xff);

        // A freshly opened Savedmusic screen lists the new cut in its first row.
        Savedmusic saved = Robolectric.buildActivity(Savedmusic.class).setup().get();
        assertEquals("Wave tone.mp3", SavedTonesTest.text(SavedTonesTest.row(saved, 0), R.id.saved_row_title));
    }

    @Test
    public void editorCutsAWavBySampleFrames() throws Exception {
        RingtoneEditActivity editor = editor(new Intent().putExtra("data", wav.getPath()));
        File cut = saveCut(editor, "Bird call", 16000, 0);
        // The size is a 44-byte header plus 6 s at 8000 bytes per second: 44 + 48000 = 48044
        // bytes. It must match exactly, since the wav tolerance is 0.
        assertEquals(44 + 6 * 8000, cut.length());
    }

    @Test
    public void editorFlagsAnEmptyNameAndAnEndBeforeTheStart() {
        RingtoneEditActivity editor = editor(new Intent().putExtra("data", wav.getPath()));
        // A name of one space is refused as empty.
        editor.nameField.setText(" ");
        editor.findViewById(R.id.edit_save).performClick();
        assertEquals("Please Enter Name", String.valueOf(editor.nameField.getError()));

        editor.nameField.setText("Bird call");
        // An equal start and end of 9000 and 9000 is rejected. The toast fires, no Bird call.wav
        // is written, and the source file is kept.
        editor.startBar.setProgress(9000);
        editor.endBar.setProgress(9000);
        editor.findViewById(R.id.edit_save).performClick();
        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "RingTone Maker/Bird call.wav").exists());
        assertTrue(editor.song.exists());
    }
}

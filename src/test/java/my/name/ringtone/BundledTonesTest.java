/*
 * Robolectric tests of the bundled-tones list (DOnlineActivity, opened from the launcher) and of
 * its detail screen MyRingInfo. They cover the listing and row previews, the detail player's
 * navigation and the release of its players, the action toolbar, setting a tone as ringtone,
 * notification, alarm or a contact's tone, and sharing. setUp registers each raw resource as
 * playable with TestHost before the launcher starts. The tests share the opened list through the
 * tones and list fields, and use VoicePlayerTest's helpers to check the media-store rows and the
 * contact pick.
 */
package my.name.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import my.name.ringtone.online.MyRingInfo;
import my.name.ringtone.perdialog.DOnlineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BundledTonesTest {
    DOnlineActivity tones;
    ListView list;

    /** Every bundled tone can be opened, a1 lasting 95 s and the others 1 s, except s5, which cannot. */
    @Before
    public void setUp() throws IllegalAccessException {
        // The TestHost setup runs before any tone is registered and before any activity is built.
        TestHost.install();
        for (Field raw : R.raw.class.getFields()) {
            if (!raw.getName().equals("s5")) {
                TestHost.playable("android.resource://my.name.ringtone/" + raw.getInt(null), raw.getName().equals("a1") ? 95000 : 1000);
            }
        }
        // The list is reached through the launcher button, so the test also covers the wiring of
        // R.id.bundled_tones.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        tones = (DOnlineActivity) LauncherTest.open(launcher, R.id.bundled_tones, DOnlineActivity.class);
        list = tones.listView;
    }

    View row(int position) {
        // Each call inflates a fresh row view from the adapter, so clicks and checks go through
        // the row's current state, not a cached view.
        return list.getAdapter().getView(position, null, list);
    }

    String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachToneThatOpensWithItsDuration() {
        // 34 rows are expected. Bell (a1, 95000 ms) shows "01:35", which is 95 s in minutes and
        // seconds; Glass (1000 ms) shows "00:01".
        assertEquals(34, list.getAdapter().getCount());
        assertEquals("Bell", rowText(0, R.id.myring_list_name));
        assertEquals("01:35", rowText(0, R.id.myring_list_time));
        assertEquals("Ding Dong", rowText(2, R.id.myring_list_name));
        assertEquals("Glass", rowText(4, R.id.myring_list_name));
        assertEquals("00:01", rowText(4, R.id.myring_list_time));
    }

    /**
     * Checks that the row's pause icon and its running animation agree, and returns whether the
     * row shows as playing.
     */
    boolean previewShown(int position) {
        View row = row(position);
        boolean pause = shadowOf(row.findViewById(R.id.myring_list_play).getBackground()).getCreatedFromResId() == R.drawable.item_pause;
        assertEquals(pause, ((android.graphics.drawable.AnimationDrawable)
                ((android.widget.ImageView) row.findViewById(R.id.myring_list_setting)).getDrawable()).isRunning());
        return pause;
    }

    @Test
    public void previewPlaysOneRowAtATime() {
        // The first tap starts a looping preview. Tapping another row moves the preview there, and
        // tapping the playing row again stops it and clears mediaPlayer to null.
        row(0).findViewById(R.id.myring_list_play).performClick();
        assertTrue(tones.mediaPlayer.isPlaying());
        assertTrue(tones.mediaPlayer.isLooping());
        assertTrue(previewShown(0));

        row(1).findViewById(R.id.myring_list_play).performClick();
        assertTrue(previewShown(1));
        assertFalse(previewShown(0));

        row(1).findViewById(R.id.myring_list_play).performClick();
        assertEquals(null, tones.mediaPlayer);
        assertFalse(previewShown(1));
    }

    /**
     * Taps a row, checks that the started intent carries its position in "songmy", builds the
     * detail screen from it, and fires the prepared callback so playback starts.
     */
    MyRingInfo detail(int position) {
        list.performItemClick(row(position), position, 0);
        Intent open = shadowOf(tones).getNextStartedActivity();
        assertEquals(position, open.getIntExtra("songmy", -1));
        MyRingInfo detail = Robolectric.buildActivity(MyRingInfo.class, open).setup().get();
        shadowOf(detail.mediaPlayer).invokePreparedListener();
        return detail;
    }

    @Test
    public void detailPlaysTheTappedTone() throws InterruptedException {
        row(0).findViewById(R.id.myring_list_play).performClick();
        MyRingInfo detail = detail(0);
        // Opening the detail stops the list's preview, so row 0 no longer counts as playing.
        assertFalse(DOnlineActivity.songList.get(0).isPlaying());
        assertEquals("Bell.mp3", detail.songNameText.getText().toString());
        // The detail screen writes minutes without padding: 95 s is "1:35" here, where the list
        // shows "01:35".
        assertEquals("1:35", detail.timeText.getText().toString());
        assertTrue(detail.mediaPlayer.isPlaying());

        // A user seek to 62000 ms is 62 s, shown as "1:02". waitFor is given a check that gives
        // null until the label shows that text.
        shadowOf(detail.seekBar).getOnSeekBarChangeListener().onProgressChanged(detail.seekBar, 62000, true);
        TestHost.waitFor(() -> detail.currentTimeText.getText().toString().equals("1:02") ? "shown" : null);

        detail.playButton.performClick();
        assertFalse(detail.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_online, shadowOf(detail.playButton.getDrawable()).getCreatedFromResId());
        detail.playButton.performClick();
        assertTrue(detail.mediaPlayer.isPlaying());
    }

    @Test
    public void previousAndNextWrapAndAnEndedTonePlaysTheNext() {
        MyRingInfo detail = detail(0);
        detail.prevButton.performClick();
        // Previous from index 0 wraps to the last index, 33 (Zen), and next from 33 wraps back to
        // 0 (Bell).
        assertEquals(33, detail.currentIndex);
        shadowOf(detail.mediaPlayer).invokePreparedListener();
        assertEquals("Zen.mp3", detail.songNameText.getText().toString());

        detail.nextButton.performClick();
        assertEquals(0, detail.currentIndex);
        shadowOf(detail.mediaPlayer).invokePreparedListener();
        assertEquals("Bell.mp3", detail.songNameText.getText().toString());

        // A finished tone moves on to index 1 (Chime) and keeps playing once it is prepared.
        shadowOf(detail.mediaPlayer).invokeCompletionListener();
        shadowOf(detail.mediaPlayer).invokePreparedListener();
        assertEquals("Chime.mp3", detail.songNameText.getText().toString());
        assertTrue(detail.mediaPlayer.isPlaying());
    }

    /** A player is released when the next replaces it or the screen stops, and comes back on start. */
    @Test
    public void playersAreReleasedWhenReplacedOrStopped() {
        list.performItemClick(row(0), 0, 0);
        ActivityController<MyRingInfo> screen = Robolectric.buildActivity(MyRingInfo.class, shadowOf(tones).getNextStartedActivity()).setup();
        MyRingInfo detail = screen.get();
        MediaPlayer first = detail.mediaPlayer;
        detail.nextButton.performClick();
        // END is the shadow's state after release, so the first player is released as soon as next
        // replaces it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        MediaPlayer second = detail.mediaPlayer;
        // Stopping releases the current player and sets the field to null. start builds a new one
        // for the same index 1, Chime.
        screen.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertEquals(null, detail.mediaPlayer);
        screen.start();
        shadowOf(detail.mediaPlayer).invokePreparedListener();
        assertEquals("Chime.mp3", detail.songNameText.getText().toString());
        assertTrue(detail.mediaPlayer.isPlaying());
    }

    @Test
    public void leavingTheListReleasesItsPreview() {
        ActivityController<DOnlineActivity> screen = Robolectric.buildActivity(DOnlineActivity.class).setup();
        ListView rows = screen.get().listView;
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.myring_list_play).performClick();
        MediaPlayer preview = screen.get().mediaPlayer;
        assertTrue(preview.isPlaying());
        // Destroying the list screen after a row's preview started must release that preview.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }

    @Test
    public void toolBarOpensAndBackClosesItBeforeLeaving() {
        MyRingInfo detail = detail(0);
        detail.toolbarFab.performClick();
        assertTrue(detail.ringFab.isShown());
        assertFalse(detail.toolbarFab.isShown());

        // The first back closes the open toolbar and keeps the screen. Only the second back
        // finishes it.
        detail.onBackPressed();
        assertFalse(detail.ringFab.isShown());
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    /**
     * The same storage permissions that VoicePlayerTest grants or asks for.
     */
    static final String STORAGE = VoicePlayerTest.STORAGE;

    File copied(String name) {
        // Where the detail screen copies a bundled tone before registering it, for example
        // "system/picx/Bell.mp3".
        return new File(Environment.getExternalStorageDirectory(), "system/picx/" + name);
    }

    @Test
    public void setAsRingtoneCopiesTheToneAfterBothPermissions() throws Exception {
        // With settings writes not allowed, the ring action has to pass through both permission
        // prompts, which allowBoth accepts.
        TestHost.canWriteSettings(false);
        MyRingInfo detail = detail(0);
        detail.ringFab.performClick();
        VoicePlayerTest.allowBoth(detail, false);

        File tone = copied("Bell.mp3");
        // The copy must match the raw a1 bytes exactly, and the registered ringtone row must point
        // at that copy's path.
        assertTrue(java.util.Arrays.equals(TestHost.raw(R.raw.a1), Files.readAllBytes(tone.toPath())));
        Map<String, Object> row = VoicePlayerTest.defaultTone(detail, RingtoneManager.TYPE_RINGTONE, "is_ringtone");
        assertEquals(tone.getAbsolutePath(), row.get(MediaStore.MediaColumns.DATA));
        assertEquals("Bell is set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsNotificationAndAlarm() {
        // With storage already granted, the notification and alarm actions register straight away,
        // each setting its own default type.
        shadowOf(TestHost.app()).grantPermissions(STORAGE);
        MyRingInfo detail = detail(1);
        detail.notificationFab.performClick();
        VoicePlayerTest.defaultTone(detail, RingtoneManager.TYPE_NOTIFICATION, "is_notification");
        assertEquals("Chime is set as notification tone", ShadowToast.getTextOfLatestToast());
        detail.alarmFab.performClick();
        VoicePlayerTest.defaultTone(detail, RingtoneManager.TYPE_ALARM, "is_alarm");
        assertEquals("Chime is set as alarm tone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactGetsTheCopiedTone() {
        shadowOf(TestHost.app()).grantPermissions(STORAGE);
        MyRingInfo detail = detail(0);
        detail.contactFab.performClick();
        // The contact action copies the tone before the pick, and the picked contact then gets the
        // copy's path.
        assertTrue(copied("Bell.mp3").exists());
        VoicePlayerTest.pickAnn(detail, copied("Bell.mp3").getAbsolutePath());
    }

    @Test
    public void contactOpensTheChooserOnceBothPermissionsAreGranted() {
        TestHost.canWriteSettings(false);
        MyRingInfo detail = detail(0);
        detail.contactFab.performClick();
        VoicePlayerTest.allowBoth(detail, false);
        // After both permissions are granted, the media store has no rows yet; the tone is only
        // registered when a contact is picked.
        assertTrue(TestHost.media.rows.isEmpty());
        VoicePlayerTest.pickAnn(detail, copied("Bell.mp3").getAbsolutePath());
    }

    @Test
    public void shareSendsACopyInTheAppFolder() {
        MyRingInfo detail = detail(0);
        detail.shareButton.performClick();
        // Sharing puts a copy in "RingTone Maker". The started activity is a chooser whose
        // EXTRA_INTENT sends that copy's file URI as EXTRA_STREAM.
        File shared = new File(Environment.getExternalStorageDirectory(), "RingTone Maker/Bell.mp3");
        assertTrue(shared.exists());
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

/*
 * Checks the player screen on a saved 75-second tone: release on leaving, play, seek and pause,
 * sharing and deleting. It also sets the file as ringtone, notification or alarm, or as a
 * contact's ringtone. TestHost's media and contacts tables show what the screen wrote. The static
 * helpers replay permissions in the order the screen needs: the write-settings screen is answered
 * first, then the storage request, and only then may a media row appear.
 */
package my.name.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest {
    File song;

    @Before
    public void setUp() throws IOException {
        TestHost.install();
        // 75000 ms is shown as 1:15.
        song = TestHost.savedTone("Sam7.mp3", 75000);
    }

    /**
     * Sends the same two extras as the voice maker. Returns the controller, so a test can drive
     * the rest of the lifecycle.
     */
    ActivityController<SaveAndPlayActivity> playerScreen() {
        Intent open = new Intent(TestHost.app(), SaveAndPlayActivity.class)
                .putExtra("songpath", song.getAbsolutePath()).putExtra("finalsongname", song.getName());
        return Robolectric.buildActivity(SaveAndPlayActivity.class, open).setup();
    }

    SaveAndPlayActivity player() {
        return playerScreen().get();
    }

    @Test
    public void leavingReleasesThePlayer() {
        ActivityController<SaveAndPlayActivity> screen = playerScreen();
        MediaPlayer player = screen.get().mp;
        // END is the state the shadow enters once the player is released.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(null, screen.get().mp);
    }

    @Test
    public void playsSeeksAndToggles() throws InterruptedException {
        SaveAndPlayActivity player = player();
        // Fires preparation by hand; playback and the duration label start from it.
        shadowOf(player.mp).invokePreparedListener();
        assertEquals("1:15", player.tvms_ringtotime.getText().toString());
        assertTrue(player.mp.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(player.btnplay.getDrawable()).getCreatedFromResId());

        // fromUser true, as for a drag; progress is in milliseconds.
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 30000, true);
        TestHost.idle();
        assertEquals(30000, player.mp.getCurrentPosition());
        // The time label updates on its own schedule, so the test polls until it reads 0:30.
        TestHost.waitFor(() -> player.tv_mycurrenttime.getText().toString().equals("0:30") ? "shown" : null);

        player.btnplay.performClick();
        assertFalse(player.mp.isPlaying());
        assertEquals(R.drawable.play, shadowOf(player.btnplay.getDrawable()).getCreatedFromResId());
        player.btnplay.performClick();
        assertTrue(player.mp.isPlaying());
    }

    @Test
    public void shareSendsTheFileUri() {
        SaveAndPlayActivity player = player();
        shadowOf(player.mp).invokePreparedListener();
        player.btnshare.performClick();
        assertFalse(player.mp.isPlaying());
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(song), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksAndRemovesFileAndMediaRow() {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, song.getAbsolutePath());
        // Seeded with add, the row has no volume_name and is seen through any media URI.
        TestHost.media.add(row);
        SaveAndPlayActivity player = player();
        player.btndel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(song.exists());
        assertFalse(player.isFinishing());

        player.btndel.performClick();
        // Yes removes the file and its row and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(song.exists());
        assertTrue(TestHost.media.rows.isEmpty());
        assertTrue(player.isFinishing());
    }

    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    static void chooseSetAs(Activity player, int option) {
        player.findViewById(R.id.imgsetringtone).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /** The media-store row of the file, checked to be the default tone of that type. */
    static Map<String, Object> defaultTone(Activity screen, int type, String flag) {
        // Exactly one row is expected, so repeated set-as choices on the same file must reuse its
        // row.
        assertEquals(1, TestHost.media.rows.size());
        Map<String, Object> row = TestHost.media.rows.get(0);
        // The flag is stored as a Boolean, so it must equal true.
        assertEquals(true, row.get(flag));
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(screen, type);
        assertNotNull(tone);
        // _id is a Long, hence String.valueOf; row 1 must give a default URI ending in "/1".
        assertEquals(String.valueOf(row.get("_id")), tone.getLastPathSegment());
        return row;
    }

    /**
     * The user reads the explaining dialog (where the screen shows one), allows modifying system
     * settings on the screen it opens, and comes back.
     */
    static void allowWriteSettings(Activity screen, boolean explained) {
        if (explained) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestHost.idle();
        }
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // Nothing is written while the permission is missing.
        assertTrue(TestHost.media.rows.isEmpty());
        // Allowed before the result is delivered, so the screen's check on return sees it.
        TestHost.canWriteSettings(true);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
    }

    /** Allows modifying system settings, then grants storage when the screen asks for it. */
    static void allowBoth(Activity screen, boolean explained) {
        allowWriteSettings(screen, explained);
        // The storage request follows the return from settings and is answered with the screen's
        // own request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(STORAGE, asked.requestedPermissions[0]);
        shadowOf(TestHost.app()).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void setAsRingtoneAsksWriteSettingsThenStorage() {
        // Starting refused makes the screen explain first.
        TestHost.canWriteSettings(false);
        SaveAndPlayActivity player = player();
        chooseSetAs(player, R.id.setringtone1);
        allowWriteSettings(player, true);
        assertEquals(STORAGE, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(TestHost.media.rows.isEmpty());

        shadowOf(TestHost.app()).grantPermissions(STORAGE);
        // Request code 1 is assumed here, while allowBoth uses the recorded one.
        player.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Map<String, Object> row = defaultTone(player, RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE);
        assertEquals(song.getAbsolutePath(), row.get(MediaStore.MediaColumns.DATA));
        assertEquals("Sam7.mp3 is set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsNotificationAndAlarmUpdateTheFilesRow() {
        // Only storage is granted; write settings keeps the shadow's default, and the tone is
        // expected set without asking.
        shadowOf(TestHost.app()).grantPermissions(STORAGE);
        SaveAndPlayActivity player = player();
        chooseSetAs(player, R.id.f_set_as_notification);
        defaultTone(player, RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION);
        assertEquals("Sam7.mp3 is set as notification tone", ShadowToast.getTextOfLatestToast());

        // Alarm after notification on the same file must update the single row defaultTone
        // expects.
        chooseSetAs(player, R.id.f_set_as_alarm);
        defaultTone(player, RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM);
        assertEquals("Sam7.mp3 is set as alarm tone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedStorageSetsNothing() {
        SaveAndPlayActivity player = player();
        chooseSetAs(player, R.id.setringtone1);
        player.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
        assertTrue(TestHost.media.rows.isEmpty());
    }

    /** Opens the contact chooser the screen started and taps its contact Ann. */
    static ChooseContactActivity pickAnn(Activity screen, String path) {
        Intent choose = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(path, choose.getStringExtra("songmp"));
        // Contact access is granted before the chooser is built, so it lists Ann at once.
        shadowOf(TestHost.app()).grantPermissions(ChooseContactActivity.CONTACT_PERMISSIONS);
        ContentValues ann = new ContentValues();
        ann.put("display_name", "Ann");
        TestHost.contacts.add(ann);
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, choose).setup().get();
        ListView list = chooser.contactList;
        // A real item view is passed here, unlike the null view in the word dialogs.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // The media table must be empty before this, so the new row sits at index 0.
        Map<String, Object> tone = TestHost.media.rows.get(0);
        assertEquals(path, tone.get(MediaStore.MediaColumns.DATA));
        assertTrue(String.valueOf(TestHost.contacts.rows.get(0).get("custom_ringtone")).endsWith("/audio/media/" + tone.get("_id")));
        assertTrue(chooser.isFinishing());
        return chooser;
    }

    @Test
    public void contactGetsTheSongAsRingtone() {
        shadowOf(TestHost.app()).grantPermissions(STORAGE);
        SaveAndPlayActivity player = player();
        shadowOf(player.mp).invokePreparedListener();
        chooseSetAs(player, R.id.setringtone2);
        // Choosing a contact stops playback first.
        assertFalse(player.mp.isPlaying());
        pickAnn(player, song.getAbsolutePath());
        assertEquals("Sam7.mp3 is set as the ringtone of Ann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactOpensTheChooserOnceBothPermissionsAreGranted() {
        TestHost.canWriteSettings(false);
        SaveAndPlayActivity player = player();
        chooseSetAs(player, R.id.setringtone2);
        allowBoth(player, true);
        // Granting both only opens the chooser; no row exists until a contact is picked.
        assertTrue(TestHost.media.rows.isEmpty());
        pickAnn(player, song.getAbsolutePath());
    }

    @Test
    public void contactChooserAsksForContactAccess() {
        Intent choose = new Intent(TestHost.app(), ChooseContactActivity.class).putExtra("songmp", song.getAbsolutePath());
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, choose).setup().get();
        // Both permissions are asked for at once, and the list has no adapter until they are
        // granted.
        assertEquals(2, shadowOf(chooser).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(null, chooser.contactList.getAdapter());
        chooser.onRequestPermissionsResult(1, ChooseContactActivity.CONTACT_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
    }
}

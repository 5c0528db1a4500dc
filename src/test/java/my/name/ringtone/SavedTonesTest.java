/*
 * Covers the saved-tones screen and the player it opens. setUp makes one saved file, Sam7.mp3,
 * through TestHost.savedTone with a 75000 ms duration, fills it with 1536 zero bytes, and runs
 * AsyncTask work inline. Each test reaches Savedmusic through the launcher's saved-tones button.
 * From there it drives either a row's popup menu (ringtone, notification, alarm, contact, rename,
 * delete, share) or the MyMusicPlayActivity a row tap starts. Permission answers are given by
 * calling onRequestPermissionsResult directly, and tone results are read back from TestHost's
 * media and contacts rows, partly through VoicePlayerTest helpers.
 */
package my.name.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import my.name.ringtone.ringcutter.Savedmusic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SavedTonesTest {
    /**
     * The one saved tone each test starts with; some tests rename or delete it.
     */
    File song;

    @Before
    public void setUp() throws IOException {
        TestHost.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        song = TestHost.savedTone("Sam7.mp3", 75000);
        // The 1536 bytes give a size the row shows as 1.50 KB.
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[1536]);
        }
    }

    static Savedmusic saved() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Savedmusic saved = (Savedmusic) LauncherTest.open(launcher, R.id.saved_tones, Savedmusic.class);
        // Pending work runs before the screen is returned, so its rows can be read right away.
        TestHost.idle();
        return saved;
    }

    /**
     * Measures and lays out the RecyclerView at 480 by 800 px so its row views exist. getChildAt
     * counts laid-out children, so position must be among the rows that fit.
     */
    static View row(Savedmusic saved, int position) {
        RecyclerView list = saved.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's menu and taps one entry. */
    static void menu(Savedmusic saved, int entry) {
        // Always acts on row 0; the entry is looked up in the latest dialog, the one the menu
        // button opened.
        row(saved, 0).findViewById(R.id.menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void listsTheSavedFilesOrSaysThereAreNone() {
        Savedmusic saved = saved();
        assertEquals(View.GONE, saved.emptyText.getVisibility());
        assertEquals(1, saved.recyclerView.getAdapter().getItemCount());
        assertEquals("Sam7.mp3", text(row(saved, 0), R.id.saved_row_title));
        // The size is bytes over 1024 to two decimals, 1536 / 1024 = 1.50. It is built with
        // String.format so the decimal separator follows the default locale.
        assertEquals(String.format("%.2f KB", 1.5), text(row(saved, 0), R.id.size));

        // With the only file gone, a newly opened screen shows the empty text.
        assertTrue(song.delete());
        assertEquals(View.VISIBLE, saved().emptyText.getVisibility());
    }

    /**
     * Taps row 0 and checks that the player intent carries the file's absolute path and name. It
     * then builds the player from that intent and fires MediaPlayer's prepared callback, after
     * which playback is running.
     */
    MyMusicPlayActivity player() {
        Savedmusic saved = saved();
        row(saved, 0).performClick();
        Intent open = shadowOf(saved).getNextStartedActivity();
        assertEquals(song.getAbsolutePath(), open.getStringExtra("songpath"));
        assertEquals("Sam7.mp3", open.getStringExtra("songname"));
        MyMusicPlayActivity player = Robolectric.buildActivity(MyMusicPlayActivity.class, open).setup().get();
        shadowOf(player.mediaPlayer).invokePreparedListener();
        return player;
    }

    @Test
    public void rowOpensThePlayerWhichPlaysSeeksTogglesAndShares() {
        MyMusicPlayActivity player = player();
        // 75000 ms shows as 1:15, minutes then two-digit seconds.
        assertEquals("1:15", player.musictotaltime_text.getText().toString());
        assertTrue(player.mediaPlayer.isPlaying());
        // The change is sent as user-made (fromUser true); after idling, the player sits at 30000
        // ms.
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 30000, true);
        TestHost.idle();
        assertEquals(30000, player.mediaPlayer.getCurrentPosition());
        // The pause button toggles playback, and its icon becomes R.drawable.play while paused.
        player.btnpause.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, shadowOf(player.btnpause.getDrawable()).getCreatedFromResId());
        player.btnpause.performClick();
        assertTrue(player.mediaPlayer.isPlaying());

        // Share starts a chooser whose wrapped EXTRA_INTENT carries the file Uri as EXTRA_STREAM.
        player.btnshare.performClick();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(song), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playerSetsAsToneAfterBothPermissionsOrSaysRefused() {
        // Without write-settings access, the alarm choice asks for that first and then for
        // storage. Request code 4 is the one the player answers.
        TestHost.canWriteSettings(false);
        MyMusicPlayActivity player = player();
        VoicePlayerTest.chooseSetAs(player, R.id.f_set_as_alarm);
        VoicePlayerTest.allowWriteSettings(player, true);
        assertEquals(VoicePlayerTest.STORAGE, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);

        // Refused storage gives the toast and inserts no media row.
        player.onRequestPermissionsResult(4, new String[]{VoicePlayerTest.STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
        assertTrue(TestHost.media.rows.isEmpty());

        shadowOf(TestHost.app()).grantPermissions(VoicePlayerTest.STORAGE);
        player.onRequestPermissionsResult(4, new String[]{VoicePlayerTest.STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        VoicePlayerTest.defaultTone(player, RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM);
        // The player's toast keeps the file extension, unlike the toasts from the Savedmusic menu.
        assertEquals("Sam7.mp3 is set as alarm tone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerGivesTheSongToAContact() {
        shadowOf(TestHost.app()).grantPermissions(VoicePlayerTest.STORAGE);
        MyMusicPlayActivity player = player();
        VoicePlayerTest.chooseSetAs(player, R.id.setringtone2);
        // Choosing a contact pauses playback before the contact pick.
        assertFalse(player.mediaPlayer.isPlaying());
        VoicePlayerTest.pickAnn(player, song.getAbsolutePath());
    }

    @Test
    public void playerGivesTheSongToAContactOnceBothPermissionsAreGranted() {
        TestHost.canWriteSettings(false);
        MyMusicPlayActivity player = player();
        VoicePlayerTest.chooseSetAs(player, R.id.setringtone2);
        VoicePlayerTest.allowBoth(player, true);
        // No media row is added while the contact is still to be picked.
        assertTrue(TestHost.media.rows.isEmpty());
        VoicePlayerTest.pickAnn(player, song.getAbsolutePath());
    }

    @Test
    public void leavingThePlayerReleasesIt() {
        Savedmusic saved = saved();
        row(saved, 0).performClick();
        ActivityController<MyMusicPlayActivity> screen = Robolectric.buildActivity(MyMusicPlayActivity.class, shadowOf(saved).getNextStartedActivity()).setup();
        MediaPlayer player = screen.get().mediaPlayer;
        // Pause, stop and destroy release the MediaPlayer, which is left in state END, and clear
        // the activity's field.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(null, screen.get().mediaPlayer);
    }

    @Test
    public void aSongThePlayerCannotOpenClosesThePlayer() {
        // An IOException on this path makes the player finish during setup.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song.getAbsolutePath()), new IOException("unreadable"));
        Savedmusic saved = saved();
        row(saved, 0).performClick();
        Intent open = shadowOf(saved).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(MyMusicPlayActivity.class, open).setup().get().isFinishing());
    }

    @Test
    public void aNameWithoutExtensionIsKeptWhole() {
        // With no dot in the name, the whole name Sam7 becomes the tone title and appears in the
        // toast.
        assertTrue(song.renameTo(new File(song.getParentFile(), "Sam7")));
        Savedmusic saved = saved();
        menu(saved, R.id.set_as_ringtone);
        TestHost.idle();
        assertEquals("Sam7", VoicePlayerTest.defaultTone(saved, RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE)
                .get(MediaStore.MediaColumns.TITLE));
        menu(saved, R.id.set_as_notification);
        TestHost.idle();
        assertEquals("Sam7 is set as notification tone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRenamesTheFileAndFlagsAnEmptyName() throws IOException {
        Savedmusic saved = saved();
        menu(saved, R.id.rename);
        // The rename dialog opens with the full file name, extension included.
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.editText);
        assertEquals("Sam7.mp3", name.getText().toString());

        // A blank name sets an error and keeps both the file and the dialog.
        name.setText(" ");
        rename.findViewById(R.id.okay).performClick();
        assertEquals("Please Enter Name", String.valueOf(name.getError()));
        assertTrue(song.exists());
        assertTrue(rename.isShowing());

        // An existing Bob.mp3 is refused and left untouched at 1 byte; the test then deletes it.
        File other = new File(song.getParentFile(), "Bob.mp3");
        Files.write(other.toPath(), new byte[]{7});
        name.setText("Bob.mp3");
        rename.findViewById(R.id.okay).performClick();
        assertEquals("Filename already exists.", String.valueOf(name.getError()));
        assertTrue(song.exists());
        assertEquals(1, other.length());
        assertTrue(other.delete());

        // A fresh menu and dialog are opened for the rename that succeeds.
        menu(saved, R.id.rename);
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Ann.mp3");
        rename.findViewById(R.id.okay).performClick();
        File renamed = new File(song.getParentFile(), "Ann.mp3");
        assertTrue(renamed.exists());
        assertFalse(song.exists());
        // Both the old and the new path are handed to the media scanner, and the row shows the new
        // name.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(renamed.getPath()));
        assertEquals("Ann.mp3", text(row(saved, 0), R.id.saved_row_title));
    }

    @Test
    public void deleteAsksFirst() {
        Savedmusic saved = saved();
        menu(saved, R.id.delete);
        // Cancel in the confirmation alert keeps the file and the row.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        TestHost.idle();
        assertTrue(song.exists());
        assertEquals(1, saved.recyclerView.getAdapter().getItemCount());

        menu(saved, R.id.delete);
        // Confirm deletes the file, scans its path and empties the list.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(song.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getPath()));
        assertEquals(0, saved.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void shareSendsTheFileUri() {
        Savedmusic saved = saved();
        menu(saved, R.id.sharemusic);
        Intent send = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(song), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsRingtoneAsksWriteSettingsFirst() {
        TestHost.canWriteSettings(false);
        Savedmusic saved = saved();
        menu(saved, R.id.set_as_ringtone);
        VoicePlayerTest.allowWriteSettings(saved, true);
        TestHost.idle();
        // The title drops the .mp3 extension. This toast, unlike the notification and alarm ones,
        // has no tone after ringtone.
        assertEquals("Sam7", VoicePlayerTest.defaultTone(saved, RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE)
                .get(MediaStore.MediaColumns.TITLE));
        assertEquals("Sam7 is set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsNotificationAndAlarmRunAtOnceWithAccess() {
        // Nothing here calls canWriteSettings(false), and both entries apply with no prompt.
        Savedmusic saved = saved();
        menu(saved, R.id.set_as_notification);
        TestHost.idle();
        VoicePlayerTest.defaultTone(saved, RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION);
        assertEquals("Sam7 is set as notification tone", ShadowToast.getTextOfLatestToast());
        menu(saved, R.id.set_as_alarm);
        TestHost.idle();
        VoicePlayerTest.defaultTone(saved, RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM);
    }

    @Test
    public void contactAsksAccessThenPicksAContact() {
        Savedmusic saved = saved();
        menu(saved, R.id.set_as_contact);
        // The contact entry asks for two permissions under request code 1; asked is kept to see
        // whether a later answer asks again.
        Object asked = shadowOf(saved).getLastRequestedPermission();
        assertEquals(2, shadowOf(saved).getLastRequestedPermission().requestedPermissions.length);
        int[] refused = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // A refusal with no rationale to show does not ask again. Once
        // shouldShowRequestPermissionRationale is true for the second permission, the same refusal
        // leads to a new request.
        saved.onRequestPermissionsResult(1, ChooseContactActivity.CONTACT_PERMISSIONS, refused);
        assertSame(asked, shadowOf(saved).getLastRequestedPermission());
        shadowOf(saved.getPackageManager()).setShouldShowRequestPermissionRationale(ChooseContactActivity.CONTACT_PERMISSIONS[1], true);
        saved.onRequestPermissionsResult(1, ChooseContactActivity.CONTACT_PERMISSIONS, refused);
        assertNotSame(asked, shadowOf(saved).getLastRequestedPermission());

        // With both permissions granted, the screen starts an ACTION_PICK for a contact.
        shadowOf(TestHost.app()).grantPermissions(ChooseContactActivity.CONTACT_PERMISSIONS);
        saved.onRequestPermissionsResult(1, ChooseContactActivity.CONTACT_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestHost.idle();
        Intent pick = shadowOf(saved).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues ann = new ContentValues();
        ann.put("display_name", "Ann");
        TestHost.contacts.add(ann);
        // Returning contact 1 sets that contact's custom_ringtone to a Uri ending in the inserted
        // tone's media row id. The toast then names Sam7 and Ann.
        shadowOf(saved).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        String tone = String.valueOf(TestHost.contacts.rows.get(0).get("custom_ringtone"));
        assertTrue(tone.endsWith("/audio/media/" + TestHost.media.rows.get(0).get("_id")));
        assertEquals("Sam7 is set as the ringtone of Ann", ShadowToast.getTextOfLatestToast());
    }
}

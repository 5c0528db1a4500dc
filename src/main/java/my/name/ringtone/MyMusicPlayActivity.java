/*
 * Plays one audio file named by path in the launching intent, and lets the user share it, make it
 * the default ringtone, notification or alarm sound, or pass it to contact selection. onCreate
 * builds the player and wires the buttons. It also starts a background thread that posts the play
 * position once a second to a main-thread handler, which moves the seek bar and the time label.
 * Setting a sound needs the system-settings write grant and then storage permission. Each request
 * carries the sound type or 100 as its code, so onActivityResult and onRequestPermissionsResult
 * resume the same action. Banner and native ads load beside the player.
 */
package my.name.ringtone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;


import java.io.File;
import java.lang.reflect.Method;

public class MyMusicPlayActivity extends Activity {
    /**
     * File path from the "songpath" extra; it is used to open the player, as the share stream and
     * as the media-store DATA value.
     */
    public String songpath;
    /**
     * Display name from the "songname" extra; the set-sound toasts put it in front of their
     * message.
     */
    public String songName;
    /**
     * Built on the first settings request and reused afterwards, so each request opens the same
     * write-settings screen for this package.
     */
    public Intent settingsintent;
    /**
     * Replaced in onCreate by the player built for songpath. The polling thread keeps running
     * while this field is non-null; onDestroy releases the player and clears it.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public TextView musictv, contactTv_Header, musictotaltime_text, musiccurrenttime, optionLabelOne, optionLabelTwo, optionLabelThree, optionLabelFour;
    public LinearLayout setRingtoneOne, setRingtoneTwo, f_setAsNotification, f_setAsAlarm;
    public ImageView btnpause, btnshare, backbtn, btnsetmp3;
    public SeekBar seekBar;
    /**
     * Loaded from assets once in onCreate and applied to the title, song name and dialog labels.
     */
    public Typeface MediumFont, HeadingFont;
    /**
     * Replaced each time the set-sound dialog opens, so it always holds the most recent dialog's
     * layout.
     */
    public View dialogView;
    // Ad Code
    public AdView adView;
    public FrameLayout natads_frame;
    /**
     * The native ad now on screen; it is destroyed when a newer one arrives and in onDestroy.
     */
    public UnifiedNativeAd nativeAd;

    /**
     * Created on the thread that builds the activity, so its Looper is the main one and the
     * polling thread's messages update views on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The polling thread stores the play position in milliseconds in msg.what, the same
            // unit as the seek bar's max.
            int position = msg.what;

            seekBar.setProgress(position);

            String showTime = formatTime(position);
            musiccurrenttime.setText(showTime);
        }
    };

    /**
     * Turns milliseconds into minutes and seconds, padding seconds to two digits; for example
     * 125000 becomes 125 seconds, then 2 minutes and 5 seconds, giving "2:05".
     */
    public String formatTime(int time) {
        // Integer division drops the leftover milliseconds, so 59999 shows as "0:59".
        time = time / 1000;

        int finaltime = time / 60;
        int sec = time % 60;

        String part = finaltime + ":" + sec;
        // Without this branch 5 seconds would print as "2:5"; minutes are never padded, so 600000
        // gives "10:00".
        if (sec < 10) {
            part = finaltime + ":0" + sec;
        }
        return part;
    }

    /**
     * Only a playing player is paused, so the play icon is set only when playback actually stopped
     * here.
     */
    public void pauseMusic() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnpause.setImageResource(R.drawable.play);
        }
    }

    /**
     * Registers each asset view with the ad view first, then fills it; setNativeAd comes last so
     * the ad is tied to a view whose assets are already set.
     */
    public final void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView nativeAdView) {
        nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action hides the view but keeps its space, while a missing
        // icon below uses GONE and collapses it.
        if (nativeAd.getBody() == null) {
            nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Starts contact selection with the file path under "songmp"; if starting it throws, nothing
     * is shown and the player keeps its state.
     */
    public void openSelectContactsUI(String songData) {

        try {
            Intent selectContact = new Intent(MyMusicPlayActivity.this, ChooseContactActivity.class);
            selectContact.putExtra("songmp", songData);
            startActivity(selectContact);
        } catch (Exception e) {
        }

    }

    /**
     * Asks for one permission; its result returns to onRequestPermissionsResult under the same
     * code.
     */
    public void requestWritePermission(String permssion, int requestcode) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permssion)) {
            ActivityCompat.requestPermissions(this, new String[]{permssion}, requestcode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permssion}, requestcode);
        }
    }

    /**
     * Starts playback and shows the pause icon when the player exists and is idle; any other state
     * goes to pauseMusic.
     */
    public void togglePlaySong() {
        if (mediaPlayer != null && mediaPlayer.isPlaying() == false) {
            mediaPlayer.start();
            Log.d("mpplay", "playmusic: if" + mediaPlayer);
            btnpause.setImageResource(R.drawable.pause);
        } else {
            pauseMusic();
        }
    }

    /**
     * Opens the system screen where the user grants this app the right to change settings; the
     * code comes back unchanged in onActivityResult, so 2 resumes the notification path there.
     */
    public void requestSettingsWritePermission(int permissionCode) {

        if (settingsintent == null) {
            settingsintent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            settingsintent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivityForResult(settingsintent, permissionCode);

    }

    // Registers the file in the media store and makes it the default sound of the given ringtone type.
    @SuppressLint("WrongConstant")
    public final void writeRingtoneToMediaStore(String songFile, int ringtoneTypeFlag) {
        // Only the path is read from this File; it becomes both the DATA key for the lookup and
        // the row's title.
        File k = new File(songFile);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, k.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // The toast is shown here, before the media store or settings are touched, so it appears
        // even when a later step fails; the default case sets the ringtone flag with no toast.
        switch (ringtoneTypeFlag) {
            case RingtoneManager.TYPE_RINGTONE:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                Toast.makeText(getApplicationContext(), songName + getText(R.string.ringi_info_setringtoast).toString(), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                Toast.makeText(getApplicationContext(), songName + getText(R.string.ringi_info_setnotifitoast).toString(), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                Toast.makeText(getApplicationContext(), songName + getText(R.string.ringi_info_setalarmtoast).toString(), Toast.LENGTH_SHORT).show();
                break;
            default:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
        }
        // Chooses the media-store audio table that matches where the path lives; the query,
        // update, insert and final URI all use this table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        if (getContentResolver() != null) {
            try {
                // Looks for an existing row with the same absolute path, so the same file set
                // twice reuses its row instead of adding another.
                Cursor cursor = getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()}, null);
                Uri newRingtoneUri = null;
                if (cursor != null) {
                    // With a match, the row is updated with the new flags and the first column of
                    // its first result is taken as the id; a failed update is ignored and the id
                    // is still used.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String _id = cursor.getString(0);
                        try {
                            getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
                        } catch (Exception e) {
                        }
                        newRingtoneUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
                    } else {
                        // With no match a new row is inserted; insert returns the new row's URI,
                        // or null, which stops the method below.
                        newRingtoneUri = getContentResolver().insert(uri, values);
                    }
                    cursor.close();
                }
                // A null cursor leaves the URI unset as well, so neither a failed query nor a
                // failed insert changes the default sound.
                if (newRingtoneUri == null)
                    return;
                // The type flag chooses which default is replaced; this system setting write is
                // the reason the settings grant is requested first.
                RingtoneManager.setActualDefaultRingtoneUri(MyMusicPlayActivity.this, ringtoneTypeFlag, newRingtoneUri);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Requests one native ad; each success replaces the frame's content, and a failed load leaves
     * the frame as it was.
     */
    public final void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.small_native_ad));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Destroys the ad being replaced before keeping the new one, so only one native ad
                // is held at a time.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                try {
                    // Inflated with no parent because the frame is emptied and the view is then
                    // added to it.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.unifiednativead_main_acti, null);
                    bindNativeAd(unifiedNativeAd, adView);
                    natads_frame.removeAllViews();
                    natads_frame.addView(adView);
                } catch (Exception ignored) {
                }
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * requestCode takes the RingtoneManager values, TYPE_RINGTONE 1, TYPE_NOTIFICATION 2 and
     * TYPE_ALARM 4, or 100 for contact selection. Any other value is treated as a ringtone.
     */
    public void showPermissionDialog(int requestCode) {
        // The OK button pauses playback, since the settings screen covers this one, and forwards
        // the code; Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sys_permission));
        builder.setMessage(getString(R.string.permission_msg));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mediaPlayer.pause();
                btnpause.setImageResource(R.drawable.play);

                switch (requestCode) {
                    case RingtoneManager.TYPE_RINGTONE:
                        requestSettingsWritePermission(RingtoneManager.TYPE_RINGTONE);

                        break;
                    case RingtoneManager.TYPE_NOTIFICATION:
                        requestSettingsWritePermission(RingtoneManager.TYPE_NOTIFICATION);

                        break;
                    case RingtoneManager.TYPE_ALARM:
                        requestSettingsWritePermission(RingtoneManager.TYPE_ALARM);

                        break;
                    case 100:
                        requestSettingsWritePermission(100);

                        break;
                    default:
                        requestSettingsWritePermission(RingtoneManager.TYPE_RINGTONE);
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Entered when the settings screen closes, routed by the code given to
     * requestSettingsWritePermission. Each branch acts only when the write grant is now present;
     * otherwise nothing happens.
     */
    @Override
    public void onActivityResult(int requestcode, int resultCode, Intent data) {
        super.onActivityResult(requestcode, resultCode, data);

        switch (requestcode) {
            case RingtoneManager.TYPE_RINGTONE:

                // With settings granted, storage permission is checked next; if missing it is
                // requested under the same code, and onRequestPermissionsResult then sets the
                // ringtone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestWritePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_RINGTONE);
                        break;
                    } else {
                        writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_RINGTONE);
                    }
                }
                break;
            case RingtoneManager.TYPE_NOTIFICATION:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                    if (Settings.System.canWrite(this)) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestWritePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_NOTIFICATION);

                        } else {
                            writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_NOTIFICATION);
                        }
                    }
                }
                break;
            case RingtoneManager.TYPE_ALARM:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestWritePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_ALARM);

                    } else {
                        writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_ALARM);
                    }
                }
                break;
            // Contact selection opens once both are granted.
            case 100:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestWritePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);
                    } else {
                        openSelectContactsUI(songpath);
                    }
                }
                break;
        }
    }

    /**
     * Stops playback before finishing so the song ends right away; onDestroy releases the player
     * later.
     */
    @Override
    public void onBackPressed() {
        mediaPlayer.stop();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymusicplay);
        // Colours the status bar with the app's main colour; this needs the system-bar background
        // flag and translucency turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            View decorView = getWindow().getDecorView();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(this.getResources().getColor(R.color.maincolor));

            decorView.setSystemUiVisibility(8);
        }

        // Turns off, through reflection, the check that rejects file URIs leaving the app; the
        // share button sends a file URI. A failed lookup is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Banner Ad code
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Both fonts must exist in assets; createFromAsset is called with no fallback.
        MediumFont = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Medium.otf");
        HeadingFont = Typeface.createFromAsset(getAssets(), "fonts/heding.ttf");

        btnpause = findViewById(R.id.music_play);
        btnshare = findViewById(R.id.mybtnshare);
        backbtn = findViewById(R.id.back);
        btnsetmp3 = findViewById(R.id.imgsetringtone);
        musictv = findViewById(R.id.myplaytvsongname);
        contactTv_Header = findViewById(R.id.tv_myr_title);
        contactTv_Header.setTypeface(HeadingFont);
        musictv.setTypeface(HeadingFont);
        // Found in the activity layout here, then reassigned to the dialog's label whenever the
        // set-sound dialog opens.
        optionLabelOne = findViewById(R.id.tvny1);
        musictotaltime_text = findViewById(R.id.myring_musicplay_time);
        musiccurrenttime = findViewById(R.id.mymusic_curTime);
        seekBar = findViewById(R.id.my_music_SeekBar);

        natads_frame = findViewById(R.id.mpay_natads);
        loadNativeAd();

        musictv.setTypeface(MediumFont);
        try {
            // With no extras the exception is swallowed and the title is left unset, and songpath
            // keeps its current value.
            songpath = getIntent().getExtras().getString("songpath");
            songName = getIntent().getExtras().getString("songname");
            musictv.setText(songName);
        } catch (Exception e) {

        }
        // The player is built from the path given in the extras, which replaces the one created at
        // field initialisation; that one is released unused. A file the player cannot open leaves
        // nothing to play, so the screen closes.
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(MyMusicPlayActivity.this, Uri.parse(songpath));
        if (mediaPlayer == null) {
            finish();
            return;
        }

        // Shows the total length, sets the seek bar's max to the duration in milliseconds so
        // progress matches positions, then starts playback and shows the pause icon.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                String showTime = formatTime(mediaPlayer.getDuration());
                musictotaltime_text.setText(showTime);
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
                btnpause.setImageResource(R.drawable.pause);

            }
        });

        // Only changes made by the user seek the player; the handler's setProgress calls report
        // fromUser as false, so updates from the polling thread never seek back.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // At the end of the song only the icon resets to play; the seek bar and time label keep
        // their last values.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                btnpause.setImageResource(R.drawable.play);
            }
        });
        // Posts the playback position to the handler once a second while playing.
        new Thread(new Runnable() {
            @Override
            public void run() {


                // The loop ends only when mediaPlayer becomes null, which onDestroy may do between
                // two calls here. It sleeps one second on each pass, playing or not.
                while (mediaPlayer != null) {

                    try {

                        // A paused player sends nothing, so the seek bar stays where it was until
                        // playback resumes.
                        if (mediaPlayer.isPlaying()) {
                            Message msg = new Message();
                            // The position in milliseconds travels in msg.what; a fresh Message is
                            // built for each update.
                            msg.what = mediaPlayer.getCurrentPosition();
                            handler.sendMessage(msg);
                        }
                        Thread.sleep(1000);

                    } catch (InterruptedException | RuntimeException e) {

                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // Any exception from the player while toggling is swallowed, so the tap simply has no
        // effect.
        btnpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    togglePlaySong();


                } catch (Exception e) {

                }
            }
        });

        // Pauses first so the song is not playing behind the share chooser. The file's URI is sent,
        // which relies on the StrictMode change in onCreate.
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.pause();
                btnpause.setImageResource(R.drawable.play);

                // Converts the stored path to a file URI, typed as generic audio so any
                // audio-capable app can be offered.
                Uri uri = Uri.fromFile(new File(songpath));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(intent, "Share File"));
                Log.d("songpathaa", "onClick: " + songpath);

            }
        });

        // Builds a new dialog with four choices on each tap and rebinds the option fields to it.
        btnsetmp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog MyDialog = new Dialog(MyMusicPlayActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                dialogView = inflater.inflate(R.layout.dialog_setringtone, null);

                // Option one sets the default ringtone, option two opens contact selection, and
                // the other two set notification and alarm sounds.
                setRingtoneOne = dialogView.findViewById(R.id.setringtone1);
                setRingtoneTwo = dialogView.findViewById(R.id.setringtone2);
                optionLabelOne = dialogView.findViewById(R.id.tvny1);
                optionLabelTwo = dialogView.findViewById(R.id.tvny2);
                optionLabelThree = dialogView.findViewById(R.id.tvny3);
                optionLabelFour = dialogView.findViewById(R.id.tvny4);
                f_setAsNotification = dialogView.findViewById(R.id.f_set_as_notification);
                f_setAsAlarm = dialogView.findViewById(R.id.f_set_as_alarm);
                optionLabelOne.setTypeface(MediumFont);
                optionLabelTwo.setTypeface(MediumFont);
                optionLabelThree.setTypeface(MediumFont);
                optionLabelFour.setTypeface(MediumFont);
                MyDialog.setContentView(dialogView);

                MyDialog.show();

                setRingtoneOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From Android M, a missing settings grant shows the explanation dialog,
                        // and a missing storage permission is requested with the ringtone code;
                        // before M the write happens at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(MyMusicPlayActivity.this)) {
                                showPermissionDialog(RingtoneManager.TYPE_RINGTONE);

                            } else {
                                if (ContextCompat.checkSelfPermission(MyMusicPlayActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    requestWritePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_RINGTONE);

                                } else {
                                    writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_RINGTONE);
                                }
                            }
                        } else {
                            writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_RINGTONE);
                        }
                        // The dialog closes whichever branch ran, including when a permission flow
                        // has only just started.
                        MyDialog.dismiss();
                    }
                });

                // Permission requests here use code 100, so their results finish in contact
                // selection.
                setRingtoneTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(MyMusicPlayActivity.this)) {
                                showPermissionDialog(100);
                                MyDialog.dismiss();
                                return;
                            } else {
                                if (ContextCompat.checkSelfPermission(MyMusicPlayActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    requestWritePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);
                                    MyDialog.dismiss();
                                    return;
                                } else {
                                    // Playback pauses after the contact screen is launched, and
                                    // the icon shows play.
                                    MyMusicPlayActivity.this.openSelectContactsUI(songpath);

                                    mediaPlayer.pause();
                                    btnpause.setImageResource(R.drawable.play);
                                }
                            }
                        } else {
                            MyMusicPlayActivity.this.openSelectContactsUI(songpath);

                            mediaPlayer.pause();
                            btnpause.setImageResource(R.drawable.play);
                        }

                        MyDialog.dismiss();
                    }
                });

                // Same permission chain as the ringtone option, carrying the notification code
                // through every request.
                f_setAsNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(MyMusicPlayActivity.this)) {
                                showPermissionDialog(RingtoneManager.TYPE_NOTIFICATION);

                            } else {
                                if (ContextCompat.checkSelfPermission(MyMusicPlayActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    requestWritePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_NOTIFICATION);

                                } else {
                                    writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_NOTIFICATION);
                                }
                            }
                        } else {
                            writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_NOTIFICATION);
                        }
                        MyDialog.dismiss();
                    }
                });

                // Same chain again with the alarm code, so a granted result writes the alarm
                // default.
                f_setAsAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(MyMusicPlayActivity.this)) {
                                showPermissionDialog(RingtoneManager.TYPE_ALARM);

                            } else {
                                if (ContextCompat.checkSelfPermission(MyMusicPlayActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    requestWritePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_ALARM);

                                } else {
                                    writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_ALARM);
                                }
                            }
                        } else {
                            writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_ALARM);
                        }

                        MyDialog.dismiss();
                    }
                });

            }
        });

        // The on-screen back arrow follows the same path as the system back key.
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * The native ad is destroyed first; the player is released after it.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Releases the player; clearing the field ends the polling thread.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Each request asks for a single permission, so only the first grant result is read. A grant
     * resumes the action its code names, and a grant under any other code does nothing.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case RingtoneManager.TYPE_RINGTONE:
                    writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_RINGTONE);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    writeRingtoneToMediaStore(songpath, RingtoneManager.TYPE_ALARM);
                    break;
                // Opens contact selection with this song, paused.
                case 100:
                    openSelectContactsUI(songpath);
                    pauseMusic();
                    break;
            }
        } else {
            // A denial shows this message under every code, and the pending action is dropped.
            Toast.makeText(this, "Authorization failed", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Shows one tone from DOnlineActivity.songList, picked by the "songmy" index extra, plays it from
 * its raw resource, and lets the user step through the list, seek, share the tone, or assign it as
 * the default ringtone, notification sound or alarm, or to one contact. Playback lives in the
 * mediaPlayer field: onStart creates it, playAt swaps it for another song, and onStop releases and
 * clears it. Each player gets a background thread that posts its position to progressHandler while
 * that player is still in the field. Assigning copies the raw resource to external storage with
 * copyTone, registers the copy in MediaStore through applyRingtone, then sets the system default
 * or a contact's custom_ringtone. On Android M and later each action first goes through the
 * write-settings screen and the storage permission request, with the ringtone type (or 100 for
 * contacts) as request code, so onActivityResult and onRequestPermissionsResult resume the same
 * action.
 */
package my.name.ringtone.online;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import ringtone.app.shared.model.RingtoneItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import my.name.ringtone.ChooseContactActivity;
import my.name.ringtone.R;
import my.name.ringtone.perdialog.DOnlineActivity;

public class MyRingInfo extends Activity {
    /**
     * Null before the first onStart and between onStop and the next onStart. The listeners and
     * polling threads read this field rather than the player they were attached to, so they always
     * act on whichever player is current.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Index into DOnlineActivity.songList. playPrevious, playNext and the completion listener wrap
     * it at both ends, so it stays in 0..size-1 as long as the list does not shrink.
     */
    public int currentIndex;
    /**
     * Song shown and played. copyTone always reads this song's raw id, and every assigning action
     * uses its name as the name of the copied file.
     */
    public RingtoneItem currentSong;
    public ImageView playButton,shareButton, prevButton, nextButton,backButton;
    public TextView songNameText,timeText,currentTimeText,titleText;
    public View ringFab,contactFab,notificationFab,alarmFab,toolbarFab;
    public SeekBar seekBar;
    public Typeface typeface;
    public FABToolbarLayout fabToolbar;
    public FrameLayout adContainer;
    /**
     * Last native ad received, kept so it can be destroyed when a newer one arrives and in
     * onDestroy.
     */
    public UnifiedNativeAd nativeAd;
    /**
     * Shown from onBackPressed when loaded, and reloaded each time it is closed.
     */
    public InterstitialAd interstitialAd;
    /**
     * Increased each time the toolbar is opened, lowered by a back press while it is 1 and reset
     * when an action collapses the toolbar.
     */
    public int toolbarState=0;
    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and may touch the views. msg.what carries a position in milliseconds from a polling
     * thread; for example, 75000 moves the bar to 75000 and shows "1:15".
     */
    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgi = msg.what;
            seekBar.setProgress(msgi);
            String time=formatTime(msgi);
            currentTimeText.setText(time);};};

    /**
     * Built on first use by requestWriteSettings and reused for every later request.
     */
    public Intent writeSettingsIntent;

    /**
     * Any refusal, or an empty result array from a cancelled request, only shows a toast, and the
     * user has to tap the action again.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request asks for exactly one permission.
        // The request code picks what to resume: 1 ringtone, 2 notification, 4 alarm, 100 contact
        // chooser.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case RingtoneManager.TYPE_RINGTONE:
                    copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_RINGTONE, null, null);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_NOTIFICATION, null, null);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_ALARM, null, null);
                    break;
                case 100:
                    // For a contact the tone is only copied here, and ChooseContactActivity
                    // receives the path; nothing is applied in this method.
                    openContactChooser(copyTone(currentSong.getName()).getAbsolutePath());
                    break;
            }
        } else {
            Toast.makeText(this, "Authorization failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * resultCode is never read; each branch checks Settings.System.canWrite itself, so leaving the
     * settings screen without granting access simply ends here and leaves the action undone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor cursor;
        switch (requestCode) {
            // Result of a contact picker started under code 100. If no data comes back, the
            // query fails or there are no rows, nothing is assigned. The write-settings screen
            // opened by the contact button returns here with no data; once access is granted,
            // storage access is asked with the same code or the contact chooser opens.
            case 100:
                if (data != null) {
                    Uri contactData = data.getData();
                    String[] projection = new String[]{Phone.NUMBER};
                    if (contactData == null) {
                        cursor = null;
                    } else {
                        // Any exception from the query is treated like a query with no rows, so
                        // nothing is assigned.
                        ContentResolver resolver = getContentResolver();
                        try {
                            cursor = resolver != null ? resolver.query(contactData, projection, null, null, null) : null;
                        } catch (Exception e) {
                            cursor = null;
                        }
                    }
                    if (cursor != null && cursor.getCount() > 0) {
                        // Only the first row is read, and column 0 holds the number because the
                        // projection asks for Phone.NUMBER alone.
                        cursor.moveToFirst();
                        String phoneNumber = cursor.getString(0);
                        copyAndSetRingtone(currentSong.getName(), 100, cursor.getString(1), phoneNumber);
                        break;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);
                        return;
                    }
                    openContactChooser(copyTone(currentSong.getName()).getAbsolutePath());
                }
                break;
            // Below M the buttons apply the tone at once and never open the settings screen, so
            // this case does nothing there; the version check also guards
            // Settings.System.canWrite, which needs API 23.
            case RingtoneManager.TYPE_RINGTONE:
                // Only continue once write-settings access was granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        // Returning here leaves the action undone; the user must tap the ringtone
                        // button again after granting access.
                        return;
                    }
                    // Storage access is asked with the same request code so that
                    // onRequestPermissionsResult resumes the ringtone case.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_RINGTONE);
                        return;
                    }
                    copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_RINGTONE, null, null);
                }
                break;
            // Same sequence as the ringtone case, applied to the notification sound.
            case RingtoneManager.TYPE_NOTIFICATION: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)){
                        return;}
                    if (!Settings.System.canWrite(this)) {
                        return;
                    }
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_NOTIFICATION);
                        return;
                    }
                    copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_NOTIFICATION, null, null);
                }
            } break;
            // Same sequence as the ringtone case, applied to the alarm sound.
            case RingtoneManager.TYPE_ALARM:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        return;
                    }
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_ALARM);
                        return;
                    }
                    copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_ALARM, null, null);
                }
                break;
        }
    }

    /**
     * While the toolbar is open after one opening, a back press only closes it. Otherwise the
     * screen finishes, playback stops and a loaded interstitial is shown. The empty catch keeps
     * any ad failure from escaping the back press.
     */
    @Override
    public void onBackPressed() {
        if (toolbarState == 1) {
            fabToolbar.hide();
            toolbarState -= 1;
        } else {
            super.onBackPressed();
            mediaPlayer.stop();
            try {
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
            } catch (Exception e) { }
        }
    }

    /**
     * Reads the chosen song, binds the views, starts both ad loads and wires every button. The
     * player itself is made in onStart, which runs after this method.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myring_info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = getWindow().getDecorView();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.maincolor));
            decorView.setSystemUiVisibility(View.INVISIBLE);}
        // Allow file:// URIs to be handed to other apps on Android N and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try {
                // Looked up by reflection because the method is not part of the public SDK. Any
                // failure is only printed, and onCreate carries on.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch(Exception e) {e.printStackTrace();}}
        // getExtras() must not be null, and the "songmy" index, which defaults to 0, must be valid
        // for DOnlineActivity.songList, since get() is called with it right away.
        currentIndex = getIntent().getExtras().getInt("songmy", 0);
        currentSong = DOnlineActivity.songList.get(currentIndex);
        // Loaded from the app's assets and applied to the title and song name only.
        typeface =  Typeface.createFromAsset(getAssets(), "fonts/heding.ttf");
        playButton = findViewById(R.id.myring_info_play);
        songNameText = findViewById(R.id.myring_info_name);
        timeText = findViewById(R.id.myring_info_time);
        backButton = findViewById(R.id.myring_info_goback);
        currentTimeText = findViewById(R.id.curTime);
        seekBar = findViewById(R.id.mSeekBar);
        prevButton = findViewById(R.id.prevIcon);
        nextButton = findViewById(R.id.nextIcon);
        titleText = findViewById(R.id.tv_info_title);
        titleText.setTypeface(typeface);
        songNameText.setTypeface(typeface);
        fabToolbar = findViewById(R.id.fabtoolbar);
        ringFab = findViewById(R.id.fabsetring);
        contactFab = findViewById(R.id.fabsetcontact);
        notificationFab = findViewById(R.id.fabsetnotification);
        alarmFab = findViewById(R.id.fabsetalarm);
        toolbarFab = findViewById(R.id.fabtoolbar_fab);
        shareButton = findViewById(R.id.online_btnshare);
        adContainer = findViewById(R.id.natads_mp);
        loadNativeAd();
        loadInterstitialAd();
        // Each opening increments toolbarState, which onBackPressed checks so that the first back
        // press closes the toolbar instead of leaving.
        toolbarFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                fabToolbar.show();
                toolbarState += 1;
            }
        });
        // On M and later the ringtone is applied only when write-settings and storage access are
        // both held. Otherwise the missing one is requested with TYPE_RINGTONE as request code,
        // and the result handlers resume the action. Playback stops only when the settings screen
        // is opened. Below M the tone is applied at once.
        ringFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(MyRingInfo.this)) {
                        requestWriteSettings(RingtoneManager.TYPE_RINGTONE);
                        mediaPlayer.stop();
                    }else if (ContextCompat.checkSelfPermission(MyRingInfo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_RINGTONE);
                    } else {
                        copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_RINGTONE, null, null);}
                } else {
                    copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_RINGTONE, null, null);}
                // The toolbar closes and toolbarState resets whichever branch ran, even while a
                // permission request is still pending.
                fabToolbar.hide();
                toolbarState = 0;
            }}
        );
        // Uses request code 100 for both requests, so the result handlers open the contact
        // chooser. The copied file's path, not the raw resource, is what ChooseContactActivity
        // receives.
        contactFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(MyRingInfo.this)) {
                        requestWriteSettings(100);
                        mediaPlayer.stop();
                    }else if (ContextCompat.checkSelfPermission(MyRingInfo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);
                    } else {
                        // The tone is copied first, as copyAndSetRingtone() does, and that file is
                        // handed on.
                        openContactChooser(copyTone(currentSong.getName()).getAbsolutePath());
                        mediaPlayer.stop();
                    }
                } else {
                    openContactChooser(copyTone(currentSong.getName()).getAbsolutePath());
                    mediaPlayer.stop();}
                fabToolbar.hide();
                toolbarState = 0;
            }}
        );
        // Same flow as the ringtone button, with TYPE_NOTIFICATION as the request code and the
        // type applied.
        notificationFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(MyRingInfo.this)) {
                        requestWriteSettings(RingtoneManager.TYPE_NOTIFICATION);
                        mediaPlayer.stop();
                    }else if (ContextCompat.checkSelfPermission(MyRingInfo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_NOTIFICATION);
                    } else {
                        copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_NOTIFICATION, null, null);}
                } else {
                    copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_NOTIFICATION, null, null);}
                fabToolbar.hide();
                toolbarState = 0;
            }}
        );
        // Same flow as the ringtone button, with TYPE_ALARM as the request code and the type
        // applied.
        alarmFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(MyRingInfo.this)) {
                        requestWriteSettings(RingtoneManager.TYPE_ALARM);
                        mediaPlayer.stop();
                    }else if (ContextCompat.checkSelfPermission(MyRingInfo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_ALARM);
                    } else {
                        copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_ALARM, null, null);}
                } else {
                    copyAndSetRingtone(currentSong.getName(), RingtoneManager.TYPE_ALARM, null, null);}
                fabToolbar.hide();
                toolbarState = 0;
            }}
        );
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String dirpath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/RingTone Maker/";
                File dirs=new File(dirpath);
                if(!dirs.exists())
                    dirs.mkdirs();
                File outFile=new File(dirpath,currentSong.getName());
                if(!outFile.exists()){
                    try {
                        InputStream is = getResources().openRawResource(currentSong.getRawId());
                        FileOutputStream fos = new FileOutputStream(outFile);
                        byte[] buffer =new byte[1024];
                        int iterator;
                        // Copies in 1 KB chunks; read returns -1 at the end of the stream, which
                        // ends the loop.
                        while ((iterator = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, iterator);}
                        fos.flush();
                        fos.close();
                        is.close();
                    } catch(IOException ie) {
                        ie.printStackTrace();}}
                try {
                    mediaPlayer.stop();
                    Uri fileUri = Uri.fromFile(outFile);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM,fileUri);
                    startActivity(Intent.createChooser(share, "Share Sound File"));
                } catch (IllegalStateException e){
                    e.printStackTrace();}
            }
        });
        // Any exception from the player is swallowed, so a tap while the player is in a bad state
        // does nothing.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    togglePlayback();
                }catch (Exception e) {}}
        });
        // On a first creation the field is still null here, because onStart has not run yet, so
        // this stop is skipped.
        if (mediaPlayer != null)
            mediaPlayer.stop();
        // Exceptions from switching songs are swallowed like those of the play button.
        prevButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                try {
                    playPrevious();
                }catch (Exception e) {}}});
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    playNext();
                }catch (Exception e) {}}});
        // Goes through onBackPressed so that the on-screen back button also closes an open toolbar
        // first.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();}});
    }

    /**
     * Destroys the native ad currently held before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * The player is released when the screen stops; clearing the field ends its polling thread.
     * onStart creates the player again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * A new player is built from currentSong each time the screen becomes visible, because onStop
     * released the previous one.
     */
    @Override
    public void onStart() {
        super.onStart();
        mediaPlayer = MediaPlayer.create(MyRingInfo.this, currentSong.getRawId());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                String mytextTime = formatTime(mediaPlayer.getDuration());
                timeText.setText(mytextTime);
                songNameText.setText(currentSong.getName());
                // The seek bar range is the duration in milliseconds, the same unit as the
                // positions posted by the polling thread and the value passed to seekTo.
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.pause_online);
            }});
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresmy, boolean fromUser) {
                // Only drags by the user seek. The handler's setProgress calls arrive with
                // fromUser false, so they never feed back into seekTo.
                if (fromUser) {
                    mediaPlayer.seekTo(progresmy);
                    seekBar.setProgress(progresmy);}}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // Runs while this player is the one in the field; playAt() starts a thread of its own for
        // the player it swaps in, and onStop clears the field, which may happen between two calls
        // here. While playing, it posts the current position about once a second.
        final MediaPlayer player = mediaPlayer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mediaPlayer == player) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            Message msg = new Message();
                            msg.what = mediaPlayer.getCurrentPosition();
                            progressHandler.sendMessage(msg);}
                        Thread.sleep(1000);
                    } catch (InterruptedException | RuntimeException e) {
                        e.printStackTrace();}}}
        }).start();
        mediaPlayer.getCurrentPosition();
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds, with no hour part. For example,
     * 125000 gives 125 s, that is 2 min 5 s, shown as "2:05"; 3725000 gives "62:05".
     */
    public String formatTime(int milliseconds) {
        String textTime = "";
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        textTime = minutes + ":";
        if (seconds < 10) { textTime += "0"; }
        textTime += seconds;
        return textTime;
    }
    /**
     * Creates the interstitial, starts its first load and registers a listener that reloads it
     * after each close.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interestial_add));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdOpened() { }
            @Override
            public void onAdClosed() {
                // A new ad is requested as soon as one is closed, so another can be ready for a
                // later back press.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
            @Override
            public void onAdFailedToLoad(int errorCode) { }
            @Override
            public void onAdLeftApplication() { }});}
    /**
     * Requests one small native ad. When it arrives, it replaces and destroys any earlier one and
     * is inflated into adContainer.
     */
    public final void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.small_native_ad));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                try {
                    // If inflating or binding throws, the exception is swallowed before
                    // removeAllViews runs, so adContainer keeps whatever it showed before.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.unifiednativead_main_acti, null);
                    bindNativeAd(unifiedNativeAd,adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                } catch (Exception e) { }}}
        );
        // The listener is empty, so a failed load leaves adContainer unchanged.
        AdLoader adLoader = builder.withAdListener(new AdListener() { }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Registers each asset view with the ad view and then fills it. A missing body or call to
     * action is made INVISIBLE, which keeps its space in the layout; a missing icon is made GONE,
     * which frees that space. setNativeAd is called only after all asset views are set.
     */
    public final void bindNativeAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());}
        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());}
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);}
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * ChooseContactActivity receives the copied file's path in the "songmp" extra; any failure to
     * start it is swallowed.
     */
    public void openContactChooser(String path) {
        try {
            Intent intent = new Intent(this, ChooseContactActivity.class);
            intent.putExtra("songmp", path);
            startActivity(intent);
        } catch (Exception e) { }
    }

    /**
     * The same request code returns in
     * onRequestPermissionsResult(), so it must be 1, 2 or 4 to resume an action.
     */
    public void requestStoragePermission(String permission, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, new String[] {permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[] {permission}, requestCode);
        }
    }

    /**
     * inputPath is a file name, not a path: copyTone places it in its own folder, and the absolute
     * path of the copy goes to applyRingtone. contactId and phoneNumber are read only when
     * ringtoneType is 100.
     */
    public void copyAndSetRingtone(String inputPath, int ringtoneType, String contactId, String phoneNumber) {
        applyRingtone(copyTone(inputPath).getAbsolutePath(), ringtoneType, contactId, phoneNumber);
    }

    /**
     * Copies currentSong's raw resource to "system/picx/inputPath" under external storage, unless
     * that file exists, and gives the file.
     */
    public File copyTone(String inputPath) {
        // Folders are created one level at a time. An existing file of the same name is returned
        // without copying again, so the result depends only on the name.
        String dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/system/";
        File dirs = new File(dirpath);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        File dirspic = new File(dirpath + "/picx");
        if (!dirspic.exists()) {
            dirspic.mkdirs();}
        // dirpath already ends in "/", so the joined path contains "//", which java.io.File
        // collapses to a single separator.
        File outFile = new File(dirpath + "/picx", inputPath);
        if(!outFile.exists()){
            try {
                // The bytes always come from currentSong's raw resource, never from inputPath, so
                // callers must pass currentSong's name for the name and the content to match.
                InputStream is = getResources().openRawResource(currentSong.getRawId());
                FileOutputStream fos = new FileOutputStream(outFile);
                byte[] buffer =new byte[1024];
                int iterator=0;
                while ((iterator = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, iterator);
                }
                fos.flush();
                fos.close();
                is.close();
            } catch(IOException ie) {
                ie.printStackTrace();
            }
        }
        return outFile;
    }

    /**
     * Registers filePath in MediaStore with the flag that matches type. It then makes the file the
     * system default for that type, or, when type is 100, the custom ringtone of the contact whose
     * _id is key.
     */
    @SuppressLint("WrongConstant")
    public final void applyRingtone(String filePath, int type, String key, String phone) {
        File k = new File(filePath);
        ContentValues values = new ContentValues();
        values.put(MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaColumns.TITLE, k.getName());
        values.put(MediaColumns.MIME_TYPE, "audio/*");
        if (type == RingtoneManager.TYPE_RINGTONE) {
            values.put("is_ringtone", Boolean.valueOf(true));
            // The name shown drops its last four characters; for example, "bell.mp3" is shown as
            // "bell".
            Toast.makeText(getApplicationContext(), currentSong.getName().substring(0,currentSong.getName().length()-4)+ getText(R.string.ringi_info_setringtoast), Toast.LENGTH_SHORT).show();
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            values.put("is_notification", Boolean.valueOf(true));
            Toast.makeText(getApplicationContext(), currentSong.getName().substring(0,currentSong.getName().length()-4)+ getText(R.string.ringi_info_setnotifitoast), Toast.LENGTH_SHORT).show();
        } else if (type == RingtoneManager.TYPE_ALARM) {
            values.put("is_alarm", Boolean.valueOf(true));
            Toast.makeText(getApplicationContext(), currentSong.getName().substring(0,currentSong.getName().length()-4) + getText(R.string.ringi_info_setalarmtoast), Toast.LENGTH_SHORT).show();
        } else {
            values.put("is_ringtone", Boolean.valueOf(true));
        }
        // getContentUriForPath picks the external or internal audio table from the path, and this
        // copy lives in external storage.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        if (getContentResolver() != null) {
            try {
                // Looks for a row whose DATA equals this path, so assigning the same copy again
                // updates that row instead of inserting another one.
                Cursor cursor = getContentResolver().query(uri, null, MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()}, null);
                Uri newUri = null;
                if (cursor != null) {
                    String id;
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The first column of the found row is read as its id and appended to uri
                        // to form the content URI that is assigned.
                        id = cursor.getString(0);
                        try {
                            // A failed update is ignored, and the existing row's URI is still
                            // used.
                            getContentResolver().update(uri, values, MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
                        } catch (Exception e) { }
                        newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));
                    } else {
                        // If the insert returns null, nothing is assigned and no further toast
                        // appears.
                        newUri = getContentResolver().insert(uri, values);
                    }
                }
                if (newUri != null) {
                    // Request code 100 assigns the tone to a single contact
                    if (type == 100) {
                        ContentValues contactValues = new ContentValues();
                        contactValues.put("custom_ringtone", newUri.toString());
                        try {
                            // key is used as the contact's _id. Only custom_ringtone is written
                            // to that contact row.
                            getContentResolver().update(Contacts.CONTENT_URI, contactValues, "_id = ?", new String[]{key});
                        } catch (Exception e) { }
                        Toast.makeText(getApplicationContext(), "successful assinged ringtone " + currentSong.getName().substring(0,currentSong.getName().length() - 4) + " to " + phone, Toast.LENGTH_LONG).show();
                    } else {
                        // type is the RingtoneManager constant passed in, which selects which
                        // default is replaced. Any exception here falls to the outer empty catch
                        // after the type's toast has already been shown.
                        RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
                    }}} catch (Exception e) { }}}

    /**
     * Only a playing player is paused, and only then does the icon switch to play.
     */
    public void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.play_online);}
    }

    /**
     * Opens the system page where the user can grant this package write-settings access.
     * settingType comes back as the request code in onActivityResult, where it picks the action to
     * resume.
     */
    public void requestWriteSettings(int settingType) {
        if (writeSettingsIntent == null) {
            writeSettingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            writeSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivityForResult(writeSettingsIntent, settingType);
    }

    /**
     * Pauses when the player is playing; otherwise it starts the current player and shows the
     * pause icon.
     */
    public void togglePlayback() {
        if (mediaPlayer == null || mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.pause_online);}
    }

    /**
     * Wraps from the first song to the last. With 5 songs, currentIndex 0 makes i 5 and the new
     * index 4, while currentIndex 3 becomes 2.
     */
    public void playPrevious(){
        int i = currentIndex <= 0 ? DOnlineActivity.songList.size() : currentIndex;
        currentIndex = i - 1;
        playAt(currentIndex);}

    /**
     * Wraps from the last song to the first. With 5 songs, index 4 becomes 0 and index 2 becomes
     * 3.
     */
    public void playNext() {
        currentIndex = currentIndex < DOnlineActivity.songList.size()-1 ? currentIndex+1 : 0;
        playAt(currentIndex);}

    /**
     * The new player replaces the field, after the previous one is released, so the seek listener
     * acts on it and a polling thread is started for it. A completion listener is added to chain
     * to the next song.
     */
    public void playAt(int index) {
        if (mediaPlayer != null) {
            mediaPlayer.release();}
        // index must be within songList. currentSong changes before the new player is made, so the
        // prepared listener shows the new song's name.
        currentSong = DOnlineActivity.songList.get(index);
        mediaPlayer = MediaPlayer.create(this,currentSong.getRawId());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                String textTime = formatTime(mediaPlayer.getDuration());
                timeText.setText(textTime);
                songNameText.setText(currentSong.getName());
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.pause_online);}
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresmy, boolean fromUser) {
                if (fromUser) {
                    mediaPlayer.seekTo(progresmy);
                    seekBar.setProgress(progresmy);}}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // Only players made here chain to the next song; the player created in onStart gets no
        // completion listener.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Advances from the index this player was started with, and currentIndex follows
                // so prev and next move from the song now playing.
                int i = index < DOnlineActivity.songList.size() - 1 ? index + 1 : 0;
                currentIndex = i;
                playAt(i);}
        });
        // Same polling loop as in onStart, bound to the player just created.
        final MediaPlayer player = mediaPlayer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The field is compared with this thread's own player on each pass, so a later
                // playAt or onStop ends the loop within about one sleep of a second.
                while (mediaPlayer == player) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            Message msg = new Message();
                            msg.what = mediaPlayer.getCurrentPosition();
                            progressHandler.sendMessage(msg);}
                        Thread.sleep(1000);
                    } catch (InterruptedException | RuntimeException e) {
                        e.printStackTrace();}}
            }
        }).start();
    }
}

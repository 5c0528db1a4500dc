/*
 * Plays one saved audio file whose path and display name arrive as the "songpath" and
 * "finalsongname" intent extras, and offers to share it, delete it, or set it as the default
 * ringtone, notification or alarm sound, or as a contact's tone. A background thread reads the
 * playback position once a second and passes it through the handler, which moves the seek bar and
 * the time label on the UI thread. Setting a sound on Android 6.0+ needs the write-settings grant
 * first and then storage permission, in that order. The ringtone type constant, or 100 for the
 * contact option, is carried as the request code through the settings screen and the permission
 * prompt, so onActivityResult and onRequestPermissionsResult can resume the chosen action. The
 * player `mp` is shared by every handler and the polling thread, and onDestroy releases it and
 * clears it to end that thread. A banner ad and a native ad are also loaded when the screen opens.
 */
package my.name.ringtone;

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

public class SaveAndPlayActivity extends Activity {
    /**
     * View references are filled in onCreate or when a dialog is built, so they are null before
     * that point.
     */
    public ImageView btnsetRingtone, btnshare, btndel, btnplay, btn_msback;
    public Typeface heding_typeface, avenir_typeface;
    public String songpath, finalsongname;
    /**
     * This first player is only a placeholder: onCreate releases it and replaces it with one built
     * for the song.
     */
    public MediaPlayer mp = new MediaPlayer();
    public AdView adView;
    public TextView tvsongname_sp, tvms_ringtotime, tv_mycurrenttime, tv_topname;
    public SeekBar seekBar;
    public FrameLayout mymusic_natfadslayout;
    public TextView tvny1, tvny2, tvny3, tvny4;
    public LinearLayout mylayt_option1, mylayt_option2, mylayt_option3, mylayt_option4;
    /**
     * Both the set-ringtone dialog and the delete dialog store their inflated layout here, so it
     * holds whichever dialog was built last.
     */
    public View mydialogview;
//for native
    public UnifiedNativeAd nativeAd;

    /**
     * Static accessor the polling thread uses to reach the handler; it takes the activity
     * explicitly because the thread runs outside it.
     */
    public static Handler getHandler(final SaveAndPlayActivity activity) {
        return activity.handler;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, and field
     * initializers run while the activity is built on the main thread, so handleMessage may touch
     * views safely.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // msg.what carries the player position in milliseconds, which matches the seek bar scale
        // because its max is set to the duration in ms; e.g. 75000 sets progress 75000 and shows
        // "1:15".
        @Override
        public void handleMessage(Message msg) {
            int progress = msg.what; //获取音乐进度
            seekBar.setProgress(progress);

            String pro = formatTime(progress); //把进度换成分钟
            tv_mycurrenttime.setText(pro);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saveandplay);

        // On Android 5.0+ the status bar is drawn by the app in the main color instead of staying
        // translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //LOLLIPOP代表安卓版本5.0
            Window window = this.getWindow();
            View decorView = this.getWindow().getDecorView();
            //clear FLAG_TRANSLUCENT_STATUS flag
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(getResources().getColor(R.color.maincolor));

            final int ui = 8;
            decorView.setSystemUiVisibility(ui);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try
            {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        //For banner ad
        adView = (AdView) findViewById(R.id.adView);
        // Banner request with default targeting; loading runs asynchronously and does not block
        // setup.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        //for text typeface
        avenir_typeface = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Medium.otf");
        heding_typeface = Typeface.createFromAsset(getAssets(), "fonts/heding.ttf");
        //get all the layouts ids
        btnplay = (ImageView) findViewById(R.id.btn1);
        btnshare = (ImageView) findViewById(R.id.btnshare);
        tvsongname_sp = (TextView) findViewById(R.id.tvsongname_sp);
        btn_msback = (ImageView) findViewById(R.id.back);
        btnsetRingtone = (ImageView) findViewById(R.id.imgsetringtone);
        btndel = (ImageView) findViewById(R.id.btndelete);
        tv_topname = (TextView) findViewById(R.id.tv_topname);
        tv_topname.setTypeface(heding_typeface);
        tvsongname_sp.setTypeface(heding_typeface);
        tvms_ringtotime = (TextView) findViewById(R.id.myring_musicplay_time);
        tv_mycurrenttime = (TextView) findViewById(R.id.mymusic_curTime);
        seekBar = (SeekBar) findViewById(R.id.my_music_SeekBar);
        mymusic_natfadslayout = (FrameLayout) findViewById(R.id.mspay_natads);
        // Runs before the song is read, so the ad load starts even if the extras are missing.
        loadNativeAd();

        tvsongname_sp.setTypeface(avenir_typeface);
        // getExtras() is dereferenced directly, so the launching intent must carry extras; a
        // missing key gives a null string instead.
        songpath = getIntent().getExtras().getString("songpath");
        finalsongname = getIntent().getExtras().getString("finalsongname");

        tvsongname_sp.setText(finalsongname);
        // The player is replaced here, so the instance created at the field declaration is released
        // unused.
        mp.release();
        // MediaPlayer.create prepares the player synchronously from the parsed URI before
        // returning it.
        mp = MediaPlayer.create(SaveAndPlayActivity.this, Uri.parse(songpath));
        // The duration in ms becomes both the total-time label and the seek bar max, so progress
        // values and player positions share one millisecond scale.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int time = mp.getDuration(); //获取音乐时长
                String times = formatTime(time);
                tvms_ringtotime.setText(times); //把时长换成分钟设置给TextView

                seekBar.setMax(mp.getDuration()); //把音乐长度设置给seekBar
                mp.start(); //播放音乐
                btnplay.setImageResource(R.drawable.pause);
            }
        });
        //for seekbar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //滑动条改变时的操作
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                //拉动改变音乐进度
                if (b) {
                    mp.seekTo(i);
                    seekBar.setProgress(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from toggling is swallowed, leaving the button icon as it was.
                try {
                    togglePlayback();
                } catch (Exception e) {
                }
            }
        });

        // When the track ends, the icon returns to play so the next tap restarts playback through
        // togglePlayback.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btnplay.setImageResource(R.drawable.play);
            }
        });

        // Playback is paused and the icon set to play before the chooser opens, so the song is not
        // heard behind another app.
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is paused before the chooser covers the screen. The file's URI is sent
                // as the stream.
                mp.pause();
                btnplay.setImageResource(R.drawable.play);
                // A raw file URI, which relies on the StrictMode call in onCreate on newer Android
                // versions.
                Uri pathUri = Uri.fromFile(new File(songpath));
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("audio/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, pathUri);
                startActivity(Intent.createChooser(sharingIntent, "Share File"));
            }
        });

        btndel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirm();
            }
        });

        // Builds a fresh dialog on every tap with four options: ringtone, contact, notification
        // and alarm. Each option fields are reassigned here, so they always point at the latest
        // dialog.
        btnsetRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开自定义的dialog
                final Dialog dialog = new Dialog(SaveAndPlayActivity.this);

                LayoutInflater localLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mydialogview = localLayoutInflater.inflate(R.layout.dialog_setringtone, null);

                mylayt_option1 = (LinearLayout) mydialogview.findViewById(R.id.setringtone1);
                mylayt_option2 = (LinearLayout) mydialogview.findViewById(R.id.setringtone2);

                tvny1 = (TextView) mydialogview.findViewById(R.id.tvny1);
                tvny2 = (TextView) mydialogview.findViewById(R.id.tvny2);
                tvny3 = (TextView) mydialogview.findViewById(R.id.tvny3);
                tvny4 = (TextView) mydialogview.findViewById(R.id.tvny4);
                mylayt_option3 = (LinearLayout) mydialogview.findViewById(R.id.f_set_as_notification);
                mylayt_option4 = (LinearLayout) mydialogview.findViewById(R.id.f_set_as_alarm);

                tvny1.setTypeface(avenir_typeface);
                tvny2.setTypeface(avenir_typeface);
                tvny3.setTypeface(avenir_typeface);
                tvny4.setTypeface(avenir_typeface);

                dialog.setContentView(mydialogview);
                dialog.show();

                // Ringtone option. On 6.0+ the write-settings grant is checked first; without it
                // the explanation dialog leads to the settings screen with TYPE_RINGTONE as
                // request code. With it, storage permission is checked and requested with the same
                // code, and only when both are held is the ringtone set directly. Below 6.0 both
                // permissions come with installation, so it is set at once.
                mylayt_option1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(!Settings.System.canWrite(SaveAndPlayActivity.this)){
                                showPermissionDialog(RingtoneManager.TYPE_RINGTONE);

                            } else {//用此判断权限是否获取

                                if (ContextCompat.checkSelfPermission(SaveAndPlayActivity.this,
                                        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                    requestStoragePermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_RINGTONE);

                                } else {
                                    setRingtone(songpath, RingtoneManager.TYPE_RINGTONE);
                                }

                            }
                        } else {
                            setRingtone(songpath, RingtoneManager.TYPE_RINGTONE);
                        }
                        dialog.dismiss();
                    }
                });

                // Contact option, using 100 as its request code in place of a ringtone type so the
                // result callbacks can tell it apart. When both permissions are held it opens the
                // contact chooser and pauses playback; every branch closes the dialog itself.
                mylayt_option2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(!Settings.System.canWrite(SaveAndPlayActivity.this)){
                                //申请WRITE_SETTINGS权限
                                showPermissionDialog(100);
                                dialog.dismiss();
                            } else {//用此判断权限是否获取

                                if (ContextCompat.checkSelfPermission(SaveAndPlayActivity.this,
                                        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                    requestStoragePermission("android.permission.WRITE_EXTERNAL_STORAGE", 100);
                                    dialog.dismiss();
                                } else {
                                    openContactChooser(songpath);
                                    mp.pause();
                                    btnplay.setImageResource(R.drawable.play);
                                    dialog.dismiss();
                                }

                            }
                        } else {
                            openContactChooser(songpath);
                            mp.pause();
                            btnplay.setImageResource(R.drawable.play);
                            dialog.dismiss();
                        }
                    }
                });

                // Notification option, following the same two-step permission order as the
                // ringtone option with TYPE_NOTIFICATION as the request code.
                mylayt_option3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(!Settings.System.canWrite(SaveAndPlayActivity.this)){
                                //申请WRITE_SETTINGS权限
                                showPermissionDialog(RingtoneManager.TYPE_NOTIFICATION);

                            } else {//用此判断权限是否获取

                                if (ContextCompat.checkSelfPermission(SaveAndPlayActivity.this,
                                        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                    requestStoragePermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_NOTIFICATION);

                                } else {
                                    setRingtone(songpath, RingtoneManager.TYPE_NOTIFICATION);
                                }

                            }
                        } else {
                            setRingtone(songpath, RingtoneManager.TYPE_NOTIFICATION);
                        }

                        dialog.dismiss();
                    }
                });

                // Alarm option, following the same permission order with TYPE_ALARM as the request
                // code.
                mylayt_option4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(!Settings.System.canWrite(SaveAndPlayActivity.this)){
                                //申请WRITE_SETTINGS权限
                                showPermissionDialog(RingtoneManager.TYPE_ALARM);

                            } else {//用此判断权限是否获取

                                if (ContextCompat.checkSelfPermission(SaveAndPlayActivity.this,
                                        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                    requestStoragePermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_ALARM);

                                } else {
                                    setRingtone(songpath, RingtoneManager.TYPE_ALARM);
                                }

                            }
                        } else {
                            setRingtone(songpath, RingtoneManager.TYPE_ALARM);
                        }

                        dialog.dismiss();
                    }
                });
            }
        });

        //for back button
        btn_msback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the back-key path, so the player is stopped and the activity finished
                // either way.
                onBackPressed();
            }
        });

        // polls the playback position once a second while the player exists. onDestroy releases
        // it and clears the field, which may happen between two calls here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mp != null) {
                    try {
                        if (mp.isPlaying()) {
                            Message msg = new Message();
                            // Position in ms is packed into what, the only field handleMessage
                            // reads.
                            msg.what = mp.getCurrentPosition();
                            getHandler(SaveAndPlayActivity.this).sendMessage(msg);
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Requests one native ad for the ad unit held in the string resource. Each successful load
     * destroys the previous ad, inflates a new ad view, fills it and swaps it into the frame, so
     * the frame shows at most one ad. Load failures are ignored and leave the frame as it was.
     */
    public final void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.small_native_ad));

        AdLoader adLoader = builder
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The new ad is stored before the old one is destroyed, so the field never
                        // points at a destroyed ad.
                        UnifiedNativeAd previousAd;
                        previousAd = nativeAd;
                        nativeAd = unifiedNativeAd;
                        if (previousAd != null) {
                            previousAd.destroy();
                        }

                        // Inflating or filling the view can throw if the layout lacks an expected
                        // view; the exception is dropped and the frame keeps its old content.
                        try {

                            UnifiedNativeAdView mNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.unifiednativead_main_acti, null);
                            populateNativeAdView(unifiedNativeAd, mNativeAdView);

                            mymusic_natfadslayout.removeAllViews();
                            mymusic_natfadslayout.addView(mNativeAdView);
                        } catch (Exception e) {
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                }).build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }


    /**
     * Registers each asset view with the ad view, fills the views from the ad, and attaches the ad
     * last, after every asset is set.
     */
    public final void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call-to-action is made INVISIBLE, which keeps its space in the layout,
        // while a missing icon is made GONE, which collapses it.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Turns milliseconds into minutes and zero-padded seconds, dropping leftover milliseconds.
     * Example: 125400 ms gives 125 s, so min 2 and sec 5, giving "2:05"; 600000 ms gives "10:00",
     * since minutes are not padded.
     */
    public String formatTime(int length) {
        int totalSeconds = length / 1000;
        int min = totalSeconds / 60; //获取分钟
        int sec = totalSeconds % 60; //获取秒
        String time = min + ":";
        return (sec < 10 ? time + "0" : time) + sec; //返回时长 分:秒
    }

    /**
     * Passes the song path under the "songmp" extra; if the activity cannot be started, the
     * exception is swallowed and nothing happens.
     */
    public void openContactChooser(String songpath) {
        try {
            Intent intent=new Intent(SaveAndPlayActivity.this, ChooseContactActivity.class);
            intent.putExtra("songmp",songpath);
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Full-screen translucent confirmation. "No" only closes it. "Yes" deletes the file when it
     * exists, then removes the media-store rows whose DATA column equals the path so the song no
     * longer shows as a library entry.
     */
    public void showDeleteConfirm() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater localLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mydialogview = localLayoutInflater.inflate(R.layout.dialog_confirmdelete, null);
        TextView dialog_no = (TextView) mydialogview.findViewById(R.id.no);
        TextView dialog_yes = (TextView) mydialogview.findViewById(R.id.yes);
        dialog.setContentView(mydialogview);
        dialog.show();
        dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File deleteFile = new File(songpath);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                    try {
                        // getContentUriForPath picks the internal or external audio table from the
                        // path, matching the table setRingtone writes to.
                        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(songpath);
                        getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{songpath});
                        finish();
                    } catch (Exception e) {
                    }
                }
                // Runs whether or not the file existed, so the screen always closes after "Yes";
                // onBackPressed also stops the player.
                onBackPressed();
                dialog.dismiss();
            }
        });

    }

    /**
     * Both branches make the same single-permission request; the request code comes back unchanged
     * in onRequestPermissionsResult, which decides what to resume.
     */
    public void requestStoragePermission(String permission, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission},requestCode);
        } else {
            //这边直接一模一样
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Pausing is skipped when nothing is playing, so the icon changes only when the state actually
     * changes.
     */
    public void pausePlayer() {
        if (mp.isPlaying()) {
            mp.pause();
            btnplay.setImageResource(R.drawable.play);
        }
    }

    /**
     * A stopped, paused or finished player is started; a playing one is paused.
     */
    public void togglePlayback() {
        if (mp != null && !mp.isPlaying()) {
            mp.start();
            btnplay.setImageResource(R.drawable.pause);
        } else {
            pausePlayer();
        }
    }

    /**
     * Registers the file in the media store and makes it the system default for the given
     * RingtoneManager type. The file is matched by absolute path: an existing row is updated and
     * its URI is built from the row id, otherwise a new row is inserted. The resulting URI is then
     * set as the default sound.
     */
    @SuppressLint("WrongConstant")
    public final void setRingtone(String path, int type) {
        File songFile = new File(path);
        //返回的是一个绝对路径的string
        Log.d("mysongfinalpath", "setRing: " + songFile.getAbsolutePath());

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, songFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

        // Each known type sets its own media-store flag and shows a toast built from the song name
        // and a string resource. Any other code flags the file as a ringtone without a toast,
        // while the default is still set for the code that was passed.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                // The toast is shown before any database write, so it appears even when the later
                // steps fail silently.
                Toast.makeText(getApplicationContext(), finalsongname + getText(R.string.ringi_info_setringtoast).toString(), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                Toast.makeText(getApplicationContext(), finalsongname + getText(R.string.ringi_info_setnotifitoast).toString(), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                Toast.makeText(getApplicationContext(), finalsongname + getText(R.string.ringi_info_setalarmtoast).toString(), Toast.LENGTH_SHORT).show();
                break;
            default:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
        }

        Uri mUri = MediaStore.Audio.Media.getContentUriForPath(songFile.getAbsolutePath());


        //Insert it into the database
        if (this.getContentResolver() != null) {
            Uri uri = null;
            try {
                Cursor cursor = this.getContentResolver().query(mUri, null,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{songFile.getAbsolutePath()}, null);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {//if file is exist
                        String id;
                        cursor.moveToFirst();
                        // The row's first column is read as its id; for an existing row at id 42
                        // the final URI is the table URI with "/42" appended.
                        id = cursor.getString(0);
                        try {
                            this.getContentResolver().update(mUri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{songFile.getAbsolutePath()});

                        } catch (Exception e) {
                        }

                        Uri newUri = ContentUris.withAppendedId(mUri, Long.valueOf(id));
                        uri = newUri;

                    } else {//if file is new
                        // insert returns the new row's URI, or null when the provider rejects it.
                        Uri newUri = this.getContentResolver().insert(mUri, values);
                        uri = newUri;
                    }
                    // The cursor is closed only on this path; an exception thrown above skips the
                    // close.
                    cursor.close();

                }

                // With no row URI, nothing is passed to RingtoneManager and the current default
                // stays.
                if (uri == null) return;

                // Writing the default is a system-settings write, which is why the write-settings
                // grant is needed before this point.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Explains why the write-settings screen is about to open. The caller's type code (or 100 for
     * a contact) is forwarded as the request code, and unknown codes fall back to 1. Cancel does
     * nothing.
     */
    public void showPermissionDialog(final int requestCode) {
        AlertDialog.Builder mdialog = new AlertDialog.Builder(this);
        mdialog.setTitle(getString(R.string.sys_permission));
        mdialog.setMessage(getString(R.string.permission_msg));
        mdialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Playback is paused before the settings screen covers this activity.
                        mp.pause();
                        btnplay.setImageResource(R.drawable.play);
                        switch (requestCode) {
                            case RingtoneManager.TYPE_RINGTONE:
                                requestWriteSettings(RingtoneManager.TYPE_RINGTONE);
                                break;
                            case RingtoneManager.TYPE_NOTIFICATION:
                                requestWriteSettings(RingtoneManager.TYPE_NOTIFICATION);
                                break;
                            case RingtoneManager.TYPE_ALARM:
                                requestWriteSettings(RingtoneManager.TYPE_ALARM);
                                break;
                            case 100:
                                requestWriteSettings(100);
                                break;
                            default:
                                requestWriteSettings(RingtoneManager.TYPE_RINGTONE);
                                break;
                        }
                    }
                });
        mdialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        mdialog.create().show();
    }

    public Intent intent;

    /**
     * The settings intent is built once and kept in the field, then reused; it targets this
     * package so the system opens this app's write-settings toggle. The request code comes back in
     * onActivityResult.
     */
    public void requestWriteSettings(int requestCode) {
        if (intent == null) {
            intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Called when the user returns from the write-settings screen. For each known code the grant
     * is checked again, since the user may have left it off; if it is still missing nothing
     * happens. If granted, the storage step follows with the same code, or the action runs when
     * storage is already held. Below 6.0 these branches do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RingtoneManager.TYPE_RINGTONE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {

                    } else {

                        if (ContextCompat.checkSelfPermission(SaveAndPlayActivity.this,

                                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            requestStoragePermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_RINGTONE);

                        }
                        else {
                            setRingtone(songpath, RingtoneManager.TYPE_RINGTONE);
                        }

                    }
                }
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {

                    } else {
                        if (!Settings.System.canWrite(this)) {

                        }else {
                            if (ContextCompat.checkSelfPermission(SaveAndPlayActivity.this,

                                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                requestStoragePermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_NOTIFICATION);

                            }
                            else {
                                setRingtone(songpath, RingtoneManager.TYPE_NOTIFICATION);
                            }
                        }
                    }
                }
                break;
            case RingtoneManager.TYPE_ALARM:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {

                    } else {

                        if (ContextCompat.checkSelfPermission(SaveAndPlayActivity.this,

                                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            requestStoragePermission("android.permission.WRITE_EXTERNAL_STORAGE", RingtoneManager.TYPE_ALARM);

                        }
                        else {
                            setRingtone(songpath, RingtoneManager.TYPE_ALARM);
                        }
                    }
                }
                break;
            // The contact option resumes by opening the contact chooser once both are granted.
            case 100:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                    if (ContextCompat.checkSelfPermission(SaveAndPlayActivity.this,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission("android.permission.WRITE_EXTERNAL_STORAGE", 100);
                    } else {
                        openContactChooser(songpath);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Stopping before finish silences playback at once instead of waiting for onDestroy to
        // release the player.
        mp.stop();
        finish();
        super.onBackPressed();

    }

    @Override
    public void onDestroy() {
        // The current native ad is destroyed so its resources are freed with the screen.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The player goes too, and clearing the field ends the polling thread.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }


    /**
     * Only the first grant result is read because each request here asks for a single permission.
     * A grant resumes the action matching the request code; a denial shows a failure toast
     * whatever the code was. Codes not listed fall through the switch and do nothing.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //获取到权限，作相应处理
            switch (requestCode) {
                case RingtoneManager.TYPE_RINGTONE:
                    setRingtone(songpath, RingtoneManager.TYPE_RINGTONE);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    setRingtone(songpath, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    setRingtone(songpath, RingtoneManager.TYPE_ALARM);
                    break;
                case 100:
                    // The contact option opens the app's contact chooser with this song, paused.
                    openContactChooser(songpath);
                    // The chooser covers this screen, so playback is paused and the icon reset to
                    // play.
                    pausePlayer();
                    break;
            }
        } else {
            Toast.makeText(this, "Authorization failed",
                    Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Lists the bundled ringtones with their durations and lets the user preview one or open its
 * detail screen. onCreate walks ringRawIds, creating a MediaPlayer for each raw file only to read
 * its duration. It fills the static songList with RingtoneItem entries (name from ring_names plus
 * ".mp3", raw id, "mm:ss" text). RingAdapter draws songList; its play button toggles a looping
 * preview and the items' playing flags. Tapping a row stops any preview and starts MyRingInfo with
 * the position and the item. A single mediaPlayer field is shared by the loader, the play buttons
 * and the row taps, and onDestroy releases it.
 */
package my.name.ringtone.perdialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ringtone.app.shared.model.RingtoneItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import my.name.ringtone.R;
import my.name.ringtone.online.MyRingInfo;

public class DOnlineActivity extends Activity {
    /**
     * Static, so it outlives this activity; onCreate clears and rebuilds it. Positions sent with
     * row taps index this list.
     */
    public static List<RingtoneItem> songList = new ArrayList<>();
    /**
     * Read in parallel with ringRawIds by the same index, so it needs at least as many entries as
     * ringRawIds, or songNames[i] throws.
     */
    public static String[] songNames;

    public RingAdapter adapter;
    /**
     * Overwritten by the loader, by every getView call and by both click handlers. After getView
     * it points at the last row drawn, which is why the handlers re-read it from songList by
     * position first.
     */
    public RingtoneItem currentSong;

    public ListView listView;

    public DateFormat durationFormat;
    public ImageView backButton;
    public TextView titleView;

    /**
     * Holds at most one player at a time; every path that creates a new one releases the previous
     * one first.
     */
    public MediaPlayer mediaPlayer;
    public Typeface myring;
    public int[] ringRawIds;
    {
        // The order here sets the list order and must match R.array.ring_names; there are 35 raw
        // files.
        ringRawIds = new int[]{R.raw.a1,R.raw.a2,R.raw.s3,R.raw.s4,R.raw.s5,R.raw.s6,R.raw.s7,R.raw.s8,
                R.raw.s9, R.raw.s10, R.raw.s11, R.raw.s12, R.raw.s13,R.raw.s14,R.raw.s15,R.raw.s16,
                R.raw.s17,R.raw.s18, R.raw.s19, R.raw.s20,R.raw.s21, R.raw.s22,R.raw.s23,R.raw.s24,
                R.raw.s25,R.raw.s26, R.raw.s27,R.raw.s28,R.raw.s29, R.raw.s30,R.raw.s31,R.raw.s32,
                R.raw.s33,R.raw.s34, R.raw.s35
        };
    }
    @Override
    public void onBackPressed() {
        // Only a player that is still playing is released here; a stopped or merely created player
        // is left for onDestroy.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.release();
            finish();
        }
        finish();
    }

    /**
     * The player still held (a preview, or the one made for a tapped row) is released with the
     * screen.
     */
    @Override
    public void onDestroy() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donlineactivity);
        this.myring = Typeface.createFromAsset(getAssets(), "fonts/heding.ttf");
        this.listView = (ListView) findViewById(R.id.myring_list);
        this.titleView = (TextView) findViewById(R.id.tv_d_online);
        this.titleView.setTypeface(this.myring);
        this.backButton = (ImageView) findViewById(R.id.back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = getWindow().getDecorView();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.maincolor));
            decorView.setSystemUiVisibility(8);
        }
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DOnlineActivity.this.onBackPressed();
            }
        });
        this.adapter = new RingAdapter();
        this.listView.setAdapter(this.adapter);
        // The list is filled later in onCreate, before the ListView first lays out, so the
        // adapter's getCount sees the full list.
        songNames = getResources().getStringArray(R.array.ring_names);
        this.durationFormat = new SimpleDateFormat("mm:ss");
        // Without clearing, every new instance would append another copy of all ringtones to the
        // static list.
        songList.clear();
        // Load every bundled ringtone once to read its duration
        for (int i = 0; i < this.ringRawIds.length; i++) {
            // Releasing the previous file's player before creating the next keeps one native
            // player alive during the scan; the last one stays held until a row tap, a play button
            // or onDestroy releases it.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer = MediaPlayer.create(this,this.ringRawIds[i]);
            // MediaPlayer.create returns null when a file cannot be prepared. That ringtone is
            // then skipped, and the later entries shift down one place relative to ringRawIds and
            // songNames.
            if (this.mediaPlayer != null) {
                int originalDuration = this.mediaPlayer.getDuration();
                // For a duration of 95,500 ms, 95500 / 60000 = 1 minute and (95500 % 60000) / 1000
                // = 35 seconds, giving "01:35".
                String durationText = String.format("%02d:%02d", (originalDuration / 60000) % 60000, (originalDuration % 60000) / 1000);
                this.currentSong = new RingtoneItem(songNames[i] + ".mp3", this.ringRawIds[i], durationText);
                this.durationFormat.format(this.mediaPlayer.getDuration());
                songList.add(this.currentSong);
            }
        }
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops any preview and clears all playing flags so the list shows no row as
                // playing. It then creates, but does not start, a player for the tapped file and
                // passes the position under "songmy" and the item as a Serializable under
                // "myringone".
                if (DOnlineActivity.this.mediaPlayer != null) {
                    DOnlineActivity.this.mediaPlayer.stop();
                    DOnlineActivity.this.mediaPlayer.release();
                    DOnlineActivity.this.mediaPlayer = null;
                }
                for (int i = 0; i < DOnlineActivity.songList.size(); i++) {
                    DOnlineActivity.songList.get(i).setPlaying(false);
                }
                DOnlineActivity.this.currentSong = DOnlineActivity.songList.get(position);
                DOnlineActivity.this.adapter.notifyDataSetChanged();
                DOnlineActivity.this.mediaPlayer = MediaPlayer.create(DOnlineActivity.this, DOnlineActivity.this.currentSong.getRawId());
                Intent in = new Intent(DOnlineActivity.this, MyRingInfo.class);
                in.putExtra("songmy", position);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("myringone", DOnlineActivity.this.currentSong);
                in.putExtras(mBundle);
                DOnlineActivity.this.startActivity(in);
            }
        });
    }

    /**
     * getItem and getItemId return placeholders; callers use the position to index songList
     * directly.
     */
    public class RingAdapter extends BaseAdapter {

        /**
         * Caches one row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public AnimationDrawable settingAnimation;
            public ImageView setRington;
            public TextView rname;
            public TextView time;

            public ImageView play;

            public ViewHolder() {
            }
        }

        public RingAdapter() {
        }

        @Override
        public int getCount() {
            return DOnlineActivity.songList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder holder;
            // Rows are inflated only when no recycled view is offered, and the holder travels with
            // the view through its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(DOnlineActivity.this).inflate(R.layout.ring_tab1_list_item, null);
                holder.rname = (TextView) view.findViewById(R.id.myring_list_name);
                holder.time = (TextView) view.findViewById(R.id.myring_list_time);
                ImageView img_icon = (ImageView) view.findViewById(R.id.myring_list_icon);
                holder.play = (ImageView) view.findViewById(R.id.myring_list_play);
                holder.setRington = (ImageView) view.findViewById(R.id.myring_list_setting);
                holder.rname.setTypeface(DOnlineActivity.this.myring);

                // The setting icon's drawable must be an AnimationDrawable in the layout, or this
                // cast throws.
                holder.settingAnimation = (AnimationDrawable) holder.setRington.getDrawable();
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            DOnlineActivity.this.currentSong = DOnlineActivity.songList.get(position);
            // Show the name without its ".mp3" extension
            holder.rname.setText(DOnlineActivity.this.currentSong.getName().substring(0, DOnlineActivity.this.currentSong.getName().length() - 4));
            holder.rname.setLinkTextColor(Color.WHITE);
            holder.time.setText(DOnlineActivity.this.currentSong.getDuration());
            // The item's playing flag chooses the pause or play icon and starts or stops the row's
            // animation; notifyDataSetChanged redraws rows from these flags.
            if (DOnlineActivity.this.currentSong.isPlaying()) {
                holder.play.setBackgroundResource(R.drawable.item_pause);
                holder.settingAnimation.start();
            } else {
                holder.play.setBackgroundResource(R.drawable.item_play);
                holder.settingAnimation.stop();
            }
            // If this row is flagged as playing, its player is stopped and released. Otherwise any
            // other player is released and a new looping one is started for this row.
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DOnlineActivity.this.currentSong = DOnlineActivity.songList.get(position);
                    if (DOnlineActivity.this.currentSong != null) {
                        if (DOnlineActivity.this.currentSong.isPlaying()) {
                            DOnlineActivity.this.mediaPlayer.stop();
                            DOnlineActivity.this.mediaPlayer.release();
                            DOnlineActivity.this.mediaPlayer = null;
                            DOnlineActivity.songList.get(position).setPlaying(false);
                            System.out.println("1" + DOnlineActivity.this.currentSong.isPlaying());
                        } else {
                            if (DOnlineActivity.this.mediaPlayer != null) {
                                DOnlineActivity.this.mediaPlayer.stop();
                                DOnlineActivity.this.mediaPlayer.release();
                                DOnlineActivity.this.mediaPlayer = null;
                            }
                            DOnlineActivity.this.mediaPlayer = MediaPlayer.create(DOnlineActivity.this, DOnlineActivity.this.currentSong.getRawId());

                            DOnlineActivity.this.mediaPlayer.setLooping(true);
                            DOnlineActivity.this.mediaPlayer.start();
                            DOnlineActivity.songList.get(position).setPlaying(true);
                        }
                    }
                    // The flags are recomputed from the player's real state: all are cleared, and
                    // only this row is set, and only if the player is actually playing. After a
                    // stop, mediaPlayer is null, so every row ends unflagged.
                    for (int j = 0; j < DOnlineActivity.songList.size(); j++) {
                        DOnlineActivity.songList.get(j).setPlaying(false);
                    }
                    if (DOnlineActivity.this.mediaPlayer != null && DOnlineActivity.this.mediaPlayer.isPlaying()) {
                        DOnlineActivity.songList.get(position).setPlaying(true);
                    }
                    DOnlineActivity.this.adapter.notifyDataSetChanged();
                }
            });

            return view;
        }

    }
}

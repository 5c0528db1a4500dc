/*
 * Lists the audio files saved in the app's folder on external storage and routes the actions taken
 * on each file. onCreate builds the views and calls loadSongs, which appends one SongItem per file
 * to songs and installs a fresh SongAdapter. Row menus store the current choice in selectedItem,
 * selectedFileName and the static selectedFilePath, and pass settings to ConvertTask through
 * ConversionSettings. The permission flows park those settings there and resume in
 * onActivityResult (request code 3) or onRequestPermissionsResult (request code 1).
 */
package my.name.ringtone.ringcutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import shared.ringtone.audio.media.SongItem;
import shared.ringtone.audio.media.setter.ConversionSettings;
import shared.ringtone.audio.media.setter.ConvertTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import my.name.ringtone.MyMusicPlayActivity;
import my.name.ringtone.R;

public class Savedmusic extends Activity {

    // Full path of the file chosen from the item menu.
    public static String selectedFilePath;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public TextView subtitleText;
    public ImageView backButton;
    /**
     * Every SongAdapter made by refreshList wraps this same list object, so clearing or appending
     * here changes what the adapter shows.
     */
    public ArrayList<SongItem> songs;
    public String selectedFileName;
    /**
     * Set by RenameConfirmListener on each confirm click: true when a file with the typed name
     * already exists. It is read right afterwards to decide whether to rename.
     */
    public boolean renameConflict;
    /**
     * Several paths write this field: every row bind overwrites it with that row, and menu, share
     * and row clicks set it to the clicked item, so it holds the last of these.
     */
    public SongItem selectedItem;
    public Typeface typeface;

    /**
     * Sets the file as a ringtone, notification or alarm sound by running ConvertTask with the
     * given mode. From Android M on, writing system settings needs the user's grant. Without that
     * grant, a dialog explains this and the method returns without converting.
     */
    public void applyAudio(final String sourcePath, final String outputName, final int mode, final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.sys_permission));
            builder.setMessage(context.getString(R.string.permission_msg));
            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The values are parked in the static ConversionSettings fields because
                    // control only comes back in onActivityResult, where request code 3 resumes
                    // the conversion from them.
                    ConversionSettings.sourcePath = sourcePath;
                    ConversionSettings.outputName = outputName;
                    ConversionSettings.conversionMode = mode;
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    // Request code 3 ties the result back to the write-settings branch of
                    // onActivityResult.
                    Savedmusic.this.startActivityForResult(intent, 3);
                }
            });
            builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
            return;
        }
        // Reached directly on older versions, or when the grant is already in place.
        new ConvertTask(sourcePath, outputName, mode, context).execute(new String[]{""});
    }

    /**
     * True only when both READ_CONTACTS and WRITE_CONTACTS are granted; either one alone is not
     * enough.
     */
    public boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_CONTACTS") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Appends rather than replaces, so any caller that reloads must clear songs first, as
     * RenameConfirmListener does. listFiles gives null when the folder is missing or unreadable,
     * and then nothing is added. Each entry's path is rebuilt from the storage root, the app_name
     * folder and the file name.
     */
    @SuppressLint({"WrongConstant"})
    public void loadSongs() {
        File extStore = Environment.getExternalStorageDirectory();
        File root = new File(extStore.getAbsolutePath() + "/" + getString(R.string.app_name));
        File[] contents = root.listFiles();
        if (contents != null) {
            for (File file : contents) {
                String name = file.getName();
                this.songs.add(new SongItem(extStore.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + name, name, false));
            }
        }
        // The empty message depends on the list after appending, so it also counts items that were
        // already in songs.
        if (this.songs.isEmpty()) {
            this.emptyText.setVisibility(View.VISIBLE);
        } else {
            this.emptyText.setVisibility(View.GONE);
        }
        refreshList();
    }

    /**
     * Request code 1 matches the branch in onRequestPermissionsResult that resumes the contact
     * conversion.
     */
    public void requestContactsPermission() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, 1);
    }

    /**
     * Builds a new adapter on each call rather than notifying the old one; the new adapter wraps
     * the same songs list.
     */
    public final void refreshList() {
        this.recyclerView.setAdapter(new SongAdapter(this, this.songs));
    }

    /**
     * Handles two results. For request code 1 with RESULT_OK, data holds a contact URI. Its _id
     * and display name are read, the contact's custom_ringtone is set to
     * ConversionSettings.contactRingtone, and a toast names the output and the contact. Any
     * exception on that path is shown as a toast with its message instead.
     */
    @Override
    @SuppressLint({"NewApi", "WrongConstant"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContentValues contentVa;
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    Cursor cursor = getContentResolver().query(data.getData(), new String[]{"_id", "display_name"}, null, null, null);
                    cursor.moveToFirst();
                    String contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
                    cursor.close();
                    contentVa = new ContentValues();
                    contentVa.put("custom_ringtone", ConversionSettings.contactRingtone);
                    // The update matches on _id, so only the picked contact changes.
                    getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, contentVa, "_id = ?", new String[]{contactId});
                    Toast.makeText(this, ConversionSettings.outputName + " " + getString(R.string.success_contact_ring) + " " + name, 1).show();
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), 1).show();
                }
            }
        } else if (requestCode == 3 && Settings.System.canWrite(this)) {
            // Returned from the system write-settings screen with permission granted.
            new ConvertTask(ConversionSettings.sourcePath, ConversionSettings.outputName, ConversionSettings.conversionMode, this).execute(new String[]{""});
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Views are found and styled before loadSongs runs, since loadSongs uses emptyText and
     * refreshList uses recyclerView.
     */
    @Override
    @SuppressLint({"WrongConstant"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedmusic);


        songs = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerViewRecordings);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/heding.ttf");
        backButton = (ImageView) findViewById(R.id.btnback);

        emptyText = (TextView) findViewById(R.id.tv_empty);
        subtitleText = (TextView) findViewById(R.id.tv_smtext);
        subtitleText.setTypeface(typeface);
        emptyText.setTypeface(typeface);

        // Status bar colouring applies from Lollipop on; older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = getWindow().getDecorView();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.maincolor));
            decorView.setSystemUiVisibility(8);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        loadSongs();
    }

    /**
     * For request code 1, when both contact permissions are granted, the contact conversion (mode
     * 100) starts with the path ContactListener stored. Otherwise the permissions are requested
     * again, unless the user chose not to be asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0) {
            boolean readGranted;
            boolean writeGranted;
            // Indexes 0 and 1 follow the order in which requestContactsPermission asks:
            // READ_CONTACTS, then WRITE_CONTACTS.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readGranted = true;
            } else {
                readGranted = false;
            }
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                writeGranted = true;
            } else {
                writeGranted = false;
            }
            if (readGranted && writeGranted) {
                new ConvertTask(ConversionSettings.sourcePath, ConversionSettings.outputName, 100, this).execute(new String[]{""});
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS")
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_CONTACTS")) {
                requestContactsPermission();
            }
        }
    }

    /**
     * Binds songs to rows of the saved_music_list layout. The adapter keeps the list it was given,
     * which refreshList always passes as the activity's songs. So the item listeners change the
     * activity's list through the songs field here.
     */
    public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongRowHolder> {
        public Context context;
        public ArrayList<SongItem> songs;


        /**
         * Holds one row's title, size, menu button and row layout; the title uses the activity's
         * typeface.
         */
        public class SongRowHolder extends RecyclerView.ViewHolder {
            public LinearLayout rowLayout;
            public TextView size;
            public TextView titleView;
            public ImageView menuButton;

            public SongRowHolder(View itemView) {
                super(itemView);

                this.titleView = (TextView) itemView.findViewById(R.id.saved_row_title);
                this.titleView.setTypeface(Savedmusic.this.typeface);
                this.menuButton = (ImageView) itemView.findViewById(R.id.menu);
                TextView length = (TextView) itemView.findViewById(R.id.time);
                this.size = (TextView) itemView.findViewById(R.id.size);
                rowLayout = (LinearLayout) itemView.findViewById(R.id.main);
            }
        }

        public SongAdapter(Context context, ArrayList<SongItem> songs) {
            this.context = context;
            this.songs = songs;
        }

        @Override
        public SongRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongRowHolder(LayoutInflater.from(this.context).inflate(R.layout.saved_music_list, parent, false));
        }

        @Override
        @SuppressLint({"DefaultLocale", "SetTextI18n", "ResourceType"})
        public void onBindViewHolder(final SongRowHolder holder, final int position) {
            Savedmusic.this.selectedItem = this.songs.get(position);
            holder.titleView.setText(Savedmusic.this.selectedItem.getName());
            final String selectedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Savedmusic.this.getString(R.string.app_name) + "/" + Savedmusic.this.selectedItem.getName();
            // Size is shown in KB with two decimals; e.g. a 2048-byte file gives 2048 / 1024.0 =
            // 2.00, shown as "2.00 KB". A missing file has length 0 and shows "0.00 KB".
            holder.size.setText(String.format("%.2f", fileSizeKb(new File(selectedPath))) + " KB");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // setDataSource throws a RuntimeException for a path it cannot open. The exception is
            // printed, binding continues, and the retriever is released either way.
            try {
                retriever.setDataSource(selectedPath);

            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            try {
                retriever.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The listener keeps the bound position, so it stays tied to that row index until the
            // row is rebound.
            holder.menuButton.setOnClickListener(new ItemMenuListener(SongAdapter.this, position, position, holder));
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the player for the tapped file, passing its path under "songpath" and
                    // its name under "songname". The path uses the fixed "RingTone Maker" folder
                    // under the storage root, which mkdirs creates first if it is absent.
                    getActivity().selectedItem = SongAdapter.this.songs.get(position);
                    String extStore = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File myDir = new File(extStore + "/RingTone Maker/");
                    myDir.mkdirs();
                    String selectedItem = String.valueOf(SongAdapter.this.songs.get(position).getName());
                    String str = myDir.getAbsolutePath() + "/" + selectedItem;
                    Intent ii = new Intent(Savedmusic.this, MyMusicPlayActivity.class);
                    ii.putExtra("songpath", str);
                    ii.putExtra("songname", selectedItem);
                    startActivity(ii);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.songs.size();
        }

        /**
         * Converts bytes to kilobytes with 1024 as the unit; dividing by 1024.0 keeps the
         * fraction.
         */
        public final double fileSizeKb(File file) {
            return file.length() / 1024.0d;
        }

        /**
         * Lets the listener classes outside the activity reach the enclosing Savedmusic instance.
         */
        final Savedmusic getActivity() {
            return Savedmusic.this;
        }
    }

}

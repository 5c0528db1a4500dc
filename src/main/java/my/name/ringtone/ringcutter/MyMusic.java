/*
 * Lists the device's audio from the internal and external media stores in one list and opens the
 * tapped song in RingtoneEditActivity. Two loaders with ids 0 (internal) and 1 (external) each
 * fill a cursor field, and the adapter only gets a merged cursor once both have arrived. Search
 * text restarts both loaders with a "filter" argument that onCreateLoader turns into extra LIKE
 * clauses. A file picker offers a second route to the editor, passing a file path instead of a
 * media row.
 */
package my.name.ringtone.ringcutter;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import shared.ringtone.audio.media.SoundFile;

import java.io.File;
import java.util.ArrayList;

import my.name.ringtone.R;

/**
 * Serves as its own loader callback, so onCreateLoader and onLoadFinished tell the two queries
 * apart only by loader id.
 */
public class MyMusic extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public ListView songList;
    public boolean showAllFiles;
    public android.widget.ImageView backButton;
    /**
     * Both cursor fields are reset to null before loaders start or restart, so a merge only
     * happens with fresh results from both queries.
     */
    public Cursor externalCursor;
    public Cursor internalCursor;
    public boolean wasGetContentIntent;
    public Typeface titleTypeface;
    public androidx.appcompat.widget.SearchView searchView;
    public ImageView browseButton;
    /**
     * The two projections differ only in their last entry, the matching content URI wrapped in
     * double quotes.
     */
    public static final String[] externalProjection=new String[] {"_id" ,"_data","title","is_music","\""+ MediaStore.Audio.Media.EXTERNAL_CONTENT_URI+"\""};
    public static final String[] internalProjection=new String[]{"_id" ,"_data","title","is_music","\""+ MediaStore.Audio.Media.INTERNAL_CONTENT_URI+"\""};
    public static SimpleCursorAdapter listAdapter;
    public TextView titleText;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Ids other than 0 and 1 return here, leaving both stored cursors and the adapter
        // unchanged.
        switch (loader.getId()) {
            case 0:
                internalCursor = data;
                break;
            case 1:
                externalCursor = data;
                break;
            default:
                return;
        }
        if (internalCursor != null && externalCursor != null) {
            // Internal rows come first, so adapter positions 0..n-1 are internal songs and the
            // rest external.
            listAdapter.swapCursor(new MergeCursor(new Cursor[ ]{ internalCursor, externalCursor } ) );
        }
    }

    public void checkIsMusic( Cursor prev){
        int n=prev.getInt(prev.getColumnIndexOrThrow("is_music"));
    }

    // Converts a duration in milliseconds to whole seconds
    public int durationToSeconds( int ms)
    {
        // Example: 75,500 ms gives sec 75, x 1 and sec 15, so seconds is 60 + 15 = 75; the
        // remainder below one second is dropped.
        int sec=ms/1000;
        int x=sec/60;
        sec=sec%60;
        int seconds=0;
        seconds+=x*60;
        if(sec<10)
        {
            seconds+=0;
        }
        seconds+=sec;
        return seconds;
    }
    @SuppressLint("ResourceType")
    public final void setupAdapter() {
        try {
            int[] to = new int[] { R.id.row_title, R.id.row_icon };
            // The adapter starts with no cursor; rows appear only after onLoadFinished swaps in
            // the merged cursor.
            listAdapter = new SimpleCursorAdapter(this, R.layout.media_select_row,
                    null, new String[]{"title","_id"}, to, 0);
            songList.setAdapter(listAdapter);
            songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // startEditor reads the adapter's cursor, so it is moved to the tapped row.
                    listAdapter.getCursor().moveToPosition(position);
                    startEditor();
                }
            });
            Bundle bundle = null;

            internalCursor = null;
            externalCursor = null;
            // The loaders start after the adapter exists, because onLoadFinished calls swapCursor
            // on it.
            getLoaderManager().initLoader(0, bundle, this);
            getLoaderManager().initLoader(1, bundle, this);

        } catch ( IllegalArgumentException | SecurityException e) {
            Log.e("Ringdroid", e.toString());
        }

        listAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning true for the icon view tells SimpleCursorAdapter not to bind the "_id"
                // value to it; the title view falls through to default binding.
                if (view.getId() != R.id.row_icon)
                    return false;
                checkIsMusic(cursor);
                return true;
            }
        });
    }

    @Override
    @SuppressLint({"NewApi","WrongConstant"})
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.mymusic);
        titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/heding.ttf");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = getWindow().getDecorView();
            // Setting the status bar color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // status bar color
            window.setStatusBarColor(getResources().getColor(R.color.maincolor));
            decorView.setSystemUiVisibility(8);
        }
        songList=findViewById(R.id.listView);
        browseButton = (ImageView) findViewById(R.id.browse_file);
        showAllFiles = false;
        // This has to run after songList is looked up, since setupAdapter attaches the adapter and
        // click listener to it.
        setupAdapter();
        // The picker is rooted at /mnt and shows only files ending in mp3 or wav.
        final DialogProperties filter = new DialogProperties();
        filter.selection_mode = 0;
        filter.selection_type = 0;
        filter.root = new File("/mnt");
        filter.error_dir = new File("/mnt");
        filter.offset = new File("/mnt");
        filter.extensions = new String[]{"mp3", "wav"};
        backButton=findViewById(R.id.btnback);
        titleText=findViewById(R.id.tv_music_main);
        titleText.setTypeface(titleTypeface);

        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilePickerDialog fileOpen = new FilePickerDialog(MyMusic.this, filter);
                fileOpen.setTitle(getString(R.string.select_a_file));
                fileOpen.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(final String[] filenames) {
                        // Only the first selected path is used; it reaches the editor as the
                        // "data" extra, not as intent data like the list route in startEditor.
                        String filename = filenames[0];
                        Intent intent = new Intent(MyMusic.this, RingtoneEditActivity.class);
                        intent.putExtra("data", filename);
                        startActivity(intent);
                    }
                });
                fileOpen.show();

            }
        });

        TextView tv=findViewById(R.id.tv_empty1);
        if(songList==null)
        {
            tv.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ArrayList<String> selectionArgs = new ArrayList<String>();

        Uri baseUri;
        String[] projection;
        switch (id) {
            case 0:
                baseUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                projection = internalProjection;
                break;
            case 1:
                baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                projection = externalProjection;
                break;
            default:
                return null;
        }
        String selectClause;

        // The "%" pattern matches every path, keeping one placeholder so the argument list stays
        // non-empty.
        if (showAllFiles) {
            // We are selecting everything but still need a binding
            selectionArgs.add("%");
            selectClause = "(_DATA LIKE ?)";
        } else {
            String[] ext = SoundFile.getSupportedExtensions();
            selectClause = "(";
            // The first pattern adds no " OR " because selectClause is still just "(" (length 1).
            // With two extensions a and b the clause becomes "(((_DATA LIKE ?) OR (_DATA LIKE ?)))
            // AND (_DATA NOT LIKE ?)" with arguments "%.a", "%.b", "%espeak-data/scratch%", in
            // placeholder order.
            for (int i = 0; i < ext.length; i++) {
                selectionArgs.add("%." + ext[i]);
                if (selectClause.length() > 1) {
                    selectClause += " OR ";
                }
                selectClause += "(_DATA LIKE ?)";
            }
            selectClause += ")";

            selectClause = "(" + selectClause + ") AND (_DATA NOT LIKE ?)";
            selectionArgs.add("%espeak-data/scratch%");
        }

        // Filter on string typed by user
        String filterText = (args != null) ? args.getString("filter") : null;
        // An empty query adds no clause, so clearing the search box restores the full list.
        if (filterText != null && filterText.length() > 0) {
            String filterClause =
                    "((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?))";
            filterText = "%" + filterText + "%";
            // The three arguments are appended after the path arguments, matching where the three
            // placeholders sit in the final clause.
            selectClause = "(" + selectClause + " AND " + filterClause + ")";
            selectionArgs.add(filterText);
            selectionArgs.add(filterText);
            selectionArgs.add(filterText);
        }

        // Rows are sorted by the media store's title key within each of the two queries; merging
        // does not re-sort across them.
        return new CursorLoader(
                this,
                baseUri,
                projection,
                selectClause,
                selectionArgs.toArray(new String[selectionArgs.size()]),
                MediaStore.Audio.Media.TITLE_KEY);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_options, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search_filter);
        searchView = (SearchView) searchItem.getActionView();
        // Maximum width lets the search field span the whole action bar when expanded.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // reload the list when query submitted
                    restartLoaders();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Every keystroke restarts both queries, so the list filters as the user
                    // types.
                    restartLoaders();
                    return true;
                }
            });
        }

        return true;
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader){
        // A reset of either loader drops the merged cursor, since it wraps both.
        listAdapter.swapCursor(null);
    }

    /**
     * Reads searchView, so this only works after onCreateOptionsMenu has assigned it; both
     * listeners that call it are set up there.
     */
    public void restartLoaders()
    {
        internalCursor = null;
        externalCursor = null;

        Bundle args = new Bundle();
        // The "filter" key must match the one read in onCreateLoader.
        args.putString("filter", searchView.getQuery().toString());
        // restartLoader discards the old query results, unlike initLoader which would reuse them.
        getLoaderManager().restartLoader(0, args, this);
        getLoaderManager().restartLoader(1, args, this);
    }

    @SuppressLint("WrongConstant")
    public void startEditor(){
        Cursor c = listAdapter.getCursor();

        String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

        String name = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

        // MediaPlayer.create returns null when the file cannot be prepared, which the next check
        // catches.
        MediaPlayer mySong= MediaPlayer.create(this, Uri.parse(path));
        // A song the player cannot open gets the same message as an editor that fails to start.
        if (mySong == null) {
            Toast.makeText(MyMusic.this, "Couldn't start editor", Toast.LENGTH_SHORT).show();
            return;
        }

        // The duration is taken in whole seconds, so it truncates before the 15-second check
        // below. The player only serves to read it, so it is released at once.
        int duration =durationToSeconds(mySong.getDuration());
        mySong.release();
        Log.d("pathpaaaG", "startRingdroidEditor: "+mySong);
        Log.d("pathpaaaG", "startRingdroidEditor: "+duration);
        try {
            // Example: 14,999 ms gives 14 seconds and is rejected; 15,000 ms gives 15 and opens
            // the editor.
            if(duration>=15)
            {
                Log.d("pathpaaaG", "startRingdroidEditor: aavigiu bbb");

                // The song path travels as the intent's data URI, with setClass pinning the target
                // to RingtoneEditActivity rather than letting ACTION_EDIT resolve.
                Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
                intent.putExtra("was_get_content_intent", wasGetContentIntent);
                intent.setClass( getApplicationContext(), RingtoneEditActivity.class);
                startActivityForResult(intent, 1);

            }else {
                Log.d("pathpaaaG", "startRingdroidEditor: no way");
                Toast.makeText( MyMusic.this,  "Song is too Small", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.d("pathpaaaG", "startRingdroidEditor: "+e);
            Toast.makeText(MyMusic.this, "Couldn't start editor", Toast.LENGTH_SHORT).show();
        }
    }
}

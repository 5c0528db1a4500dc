/*
 * Lets the user give one contact the song whose path comes in the "songmp" extra as a personal
 * ringtone. onCreate reads the path and shows the contacts once read and write contacts access are
 * both held, and asks for them otherwise. The permission result then either loads the list or ends
 * the screen. A tap passes the row's contact id and shown name to setContactRingtone, which
 * registers the file through addToMediaStore and writes the resulting media URI into that
 * contact's custom ringtone. addToMediaStore is static, so ConvertTask registers its tones the
 * same way.
 */
package my.name.ringtone;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Lists the device's contacts; a tap makes the song in the "songmp" extra that contact's ringtone.
 */
public class ChooseContactActivity extends Activity {
    /**
     * Both are asked for in one request, and the grant handler reads the two results in this
     * order.
     */
    public static final String[] CONTACT_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    public String songpath;
    public ListView contactList;

    /**
     * Registers the file in the media store, titled title, as the tone type of flagColumn (IS_RINGTONE, IS_NOTIFICATION
     * or IS_ALARM): a row with the same path is updated, else one is inserted. Gives the row's URI, or
     * null when the media store has none.
     */
    public static Uri addToMediaStore(Context context, String path, String title, String flagColumn) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(flagColumn, true);
        // The audio table, internal or external media, is chosen from the file's path.
        Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        String[] args = {file.getAbsolutePath()};
        // Looking the path up first keeps one row per file, so registering the same file again
        // updates its flags instead of adding a second row.
        Cursor cursor = context.getContentResolver().query(table, null, MediaStore.MediaColumns.DATA + "=?", args, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                context.getContentResolver().update(table, values, MediaStore.MediaColumns.DATA + "=?", args);
                // The found row's first column is read as its id and appended to the table URI,
                // which gives a URI for that one row.
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
            return context.getContentResolver().insert(table, values);
        } finally {
            // Closing in finally covers both returns and any exception from update or insert.
            cursor.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_contact);
        songpath = getIntent().getStringExtra("songmp");
        contactList = (ListView) findViewById(R.id.contact_list);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            // Request code 1 is not checked in onRequestPermissionsResult, so any permission
            // result on this screen goes through the same both-granted test.
            ActivityCompat.requestPermissions(this, CONTACT_PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which an interrupted request can give, counts as a refusal and
        // ends the screen.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            Toast.makeText(this, "Authorization failed", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void loadContacts() {
        // _ID stays in the projection because SimpleCursorAdapter needs an _id column. The rows
        // come sorted by display name, and the cursor stays with the adapter.
        Cursor contacts = getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts.DISPLAY_NAME);
        contactList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts,
                new String[]{Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the clicked row's _id, which is the contact id. The row view is the
                // TextView of simple_list_item_1, so its text is the display name.
                setContactRingtone(id, ((TextView) view).getText().toString());
            }
        });
    }

    /**
     * If the song can't be registered, this returns quietly and leaves the screen open. Otherwise
     * it puts the tone URI string in that contact's CUSTOM_RINGTONE column, shows a toast such as
     * "song.mp3 <success text> Ann" and closes.
     */
    public void setContactRingtone(long contactId, String contactName) {
        Uri tone = addToMediaStore(this, songpath, new File(songpath).getName(), MediaStore.Audio.Media.IS_RINGTONE);
        if (tone == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Contacts.CUSTOM_RINGTONE, tone.toString());
        getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + " = ?", new String[]{String.valueOf(contactId)});
        Toast.makeText(this, new File(songpath).getName() + " " + getString(R.string.success_contact_ring) + " " + contactName,
                Toast.LENGTH_LONG).show();
        finish();
    }
}

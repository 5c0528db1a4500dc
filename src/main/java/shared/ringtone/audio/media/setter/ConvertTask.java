/*
 * Registers a saved tone in the media store on a background thread, then reacts on the main
 * thread. doInBackground finds the file under the app-named folder, picks the media flag from the
 * mode and registers the file with ChooseContactActivity.addToMediaStore. Unless the mode is 100,
 * it also makes the file the system default of that type. onPostExecute either shows a toast or
 * parks the URI in ConversionSettings and opens the contact picker.
 */
package shared.ringtone.audio.media.setter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

import my.name.ringtone.ChooseContactActivity;
import my.name.ringtone.R;

/**
 * Registers a saved tone (sourcePath, a file name in the app's folder) in the media store as the
 * tone of mode: 1 ringtone, 2 notification and 4 alarm become that type's default; for 100 the
 * contact picker opens (request code 1) and the picked contact gets the tone.
 */
public class ConvertTask extends AsyncTask<String, Void, Uri> {
    public final String sourcePath;
    public final String outputName;
    public final int mode;
    public final Context context;

    public ConvertTask(String sourcePath, String outputName, int mode, Context context) {
        this.sourcePath = sourcePath;
        this.outputName = outputName;
        this.mode = mode;
        this.context = context;
    }

    @Override
    protected Uri doInBackground(String... params) {
        // The folder is named by the app_name string, so sourcePath is only the file name inside
        // it.
        File file = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/" + sourcePath);
        // Mode 2 (TYPE_NOTIFICATION) gives IS_NOTIFICATION and 4 (TYPE_ALARM) gives IS_ALARM. Mode
        // 1 and the contact mode 100 both give IS_RINGTONE.
        String flag = mode == RingtoneManager.TYPE_NOTIFICATION ? MediaStore.Audio.Media.IS_NOTIFICATION
                : mode == RingtoneManager.TYPE_ALARM ? MediaStore.Audio.Media.IS_ALARM : MediaStore.Audio.Media.IS_RINGTONE;
        Uri tone = ChooseContactActivity.addToMediaStore(context, file.getAbsolutePath(), outputName, flag);
        // 100 is not a RingtoneManager type, so in that mode the tone is only registered and no
        // system default changes.
        if (tone != null && mode != 100) {
            RingtoneManager.setActualDefaultRingtoneUri(context, mode, tone);
        }
        return tone;
    }

    @Override
    protected void onPostExecute(Uri tone) {
        // A failed registration ends here, with no toast and no picker.
        if (tone == null) {
            return;
        }
        if (mode == 100) {
            // The URI is parked statically because the picked contact arrives later, in the
            // activity's onActivityResult with request code 1.
            ConversionSettings.contactRingtone = tone.toString();
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
            return;
        }
        int toast = mode == RingtoneManager.TYPE_NOTIFICATION ? R.string.ringi_info_setnotifitoast
                : mode == RingtoneManager.TYPE_ALARM ? R.string.ringi_info_setalarmtoast : R.string.ringi_info_setringtoast;
        // The toast is the output name followed directly by the type's text, for example "Bell"
        // plus " is set as ringtone".
        Toast.makeText(context, outputName + context.getString(toast), Toast.LENGTH_SHORT).show();
    }
}

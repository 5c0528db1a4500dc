/*
 * Opens the action menu for one saved file. A click first records the row's SongItem, its name and
 * its full path in the activity and in the static Savedmusic.selectedFilePath. It then inflates
 * the menu dialog and wires one listener per action. Those listeners read the shared selection, so
 * it must be set before the dialog shows.
 */
package my.name.ringtone.ringcutter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import my.name.ringtone.R;

public class ItemMenuListener implements View.OnClickListener {
    public final Savedmusic.SongAdapter adapter;
    public final Savedmusic.SongAdapter.SongRowHolder holder;
    public final int index;
    public final int position;

    // position and index both receive the bound row's position.
    public ItemMenuListener(Savedmusic.SongAdapter adapter, int position, int index, Savedmusic.SongAdapter.SongRowHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.index = index;
        this.holder = holder;
    }


    @Override
    public void onClick(View view) {
        // The item is looked up in the adapter's list at click time, so the selection follows the
        // list as it stands now, not as it stood when the row was bound.
        adapter.getActivity().selectedItem = adapter.songs.get(position);
        adapter.getActivity().selectedFileName = adapter.getActivity().selectedItem.getName();
        File extStore = Environment.getExternalStorageDirectory();
        // The path is the storage root, then the app_name string as a folder, then the file name;
        // e.g. root "/sdcard" and name "a.mp3" give "/sdcard/<app_name>/a.mp3".
        Savedmusic.selectedFilePath = extStore.getAbsolutePath() + "/" +  adapter.getActivity().getString(R.string.app_name) + "/" + adapter.getActivity().selectedItem.getName();
        Dialog dialog = new Dialog(adapter.getActivity());
        dialog.setContentView(R.layout.menu_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout rename = (LinearLayout) dialog.findViewById(R.id.rename);
        LinearLayout delete = (LinearLayout) dialog.findViewById(R.id.delete);
        LinearLayout ringtone = (LinearLayout) dialog.findViewById(R.id.set_as_ringtone);
        LinearLayout notification = (LinearLayout) dialog.findViewById(R.id.set_as_notification);
        LinearLayout alarm = (LinearLayout) dialog.findViewById(R.id.set_as_alarm);
        LinearLayout contact = (LinearLayout) dialog.findViewById(R.id.set_as_contact);
        ((LinearLayout) dialog.findViewById(R.id.sharemusic)).setOnClickListener(new ShareListener(this));
        rename.setOnClickListener(new RenameListener(this, extStore, dialog));
        delete.setOnClickListener(new DeleteListener(this, dialog));
        ringtone.setOnClickListener(new RingtoneListener(this, dialog));
        notification.setOnClickListener(new NotificationListener(this, dialog));
        alarm.setOnClickListener(new AlarmListener(this, dialog));
        // Unlike the other actions, the contact action gets no dialog reference, so the menu stays
        // open after it runs.
        contact.setOnClickListener(new ContactListener(this));
        dialog.show();
    }

}

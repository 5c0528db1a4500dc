/*
 * Applies a rename typed in the rename dialog. It rejects blank input, checks the selected file's
 * folder for a clash and records the outcome in the activity's renameConflict flag. When there is
 * no clash, it moves the file, rescans both paths, rebuilds the song list from disk and closes the
 * dialog.
 */
package my.name.ringtone.ringcutter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import shared.ringtone.audio.media.setter.ConversionSettings;

import java.io.File;

import my.name.ringtone.R;

public class RenameConfirmListener implements View.OnClickListener {
    public final Dialog renameDialog;
    public final EditText nameField;
    public final RenameListener renameListener;

    public RenameConfirmListener(RenameListener renameListener, EditText nameField, Dialog renameDialog) {
        this.renameListener = renameListener;
        this.nameField = nameField;
        this.renameDialog = renameDialog;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        String newName = nameField.getText().toString();
        // The row title takes the typed text at once, before any of the checks below run.
        renameListener.itemMenu.holder.titleView.setText(newName);
        // Flags an empty or single-space name on the field, and nothing is renamed.
        if (newName.equals("") || newName.equals(" ")) {
            nameField.setError("Please Enter Name");
            return;
        }
        // A file of that name already in the selected file's folder is a conflict;
        // renameConflict records the result for the step below.
        if (new File(new File(Savedmusic.selectedFilePath).getParentFile(), newName).exists()) {
            nameField.setError("Filename already exists.");
            Savedmusic savedmusic = renameListener.itemMenu.adapter.getActivity();
            savedmusic.renameConflict = true;
        } else {
            Savedmusic savedmusic = renameListener.itemMenu.adapter.getActivity();
            savedmusic.renameConflict = false;
        }
        // Reads back the flag set just above, so on a clash the file and the dialog stay as they
        // are and the error stays on the field.
        if (!renameListener.itemMenu.adapter.getActivity().renameConflict) {
            File from = new File(Savedmusic.selectedFilePath);
            // This is the same folder as selectedFilePath, since ItemMenuListener built that path
            // from the same storage root and app_name string.
            File to = new File(renameListener.storageDirectory.getAbsolutePath() + "/" + renameListener.itemMenu.adapter.getActivity().getString(R.string.app_name) + "/" + newName );

            from.renameTo(to);
            ConversionSettings.scanFile(renameListener.itemMenu.adapter.getActivity(), from.getPath());
            ConversionSettings.scanFile(renameListener.itemMenu.adapter.getActivity(), to.getPath());
            // The list is cleared first because loadSongs only appends; without this step every
            // entry would appear twice.
            renameListener.itemMenu.adapter.songs.clear();
            renameListener.itemMenu.adapter.getActivity().loadSongs();
            renameListener.itemMenu.adapter.notifyDataSetChanged();
            renameDialog.dismiss();
        }
    }
}

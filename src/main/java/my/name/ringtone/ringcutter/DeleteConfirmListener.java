package my.name.ringtone.ringcutter;

import java.io.File;

import c.a.a.l;

import shared.ringtone.audio.media.setter.ConversionSettings;

/**
 * Deletes the selected file, then drops the row at the position captured when the menu opened.
 */
public class DeleteConfirmListener implements l.c_2 {
    public final DeleteListener deleteListener;
    public final l confirmDialog;

    public DeleteConfirmListener(DeleteListener deleteListener, l confirmDialog){
        this.deleteListener = deleteListener;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void a(l dialog) {
        // Uses the path ItemMenuListener set when this menu was opened.
        File file = new File(Savedmusic.selectedFilePath);
        file.delete();
        ConversionSettings.scanFile(deleteListener.itemMenu.adapter.getActivity(), file.getPath());
        // The argument is an int, so this calls the List.remove(int) index overload.
        deleteListener.itemMenu.adapter.songs.remove(deleteListener.itemMenu.position);
        deleteListener.itemMenu.adapter.notifyDataSetChanged();
        confirmDialog.dismiss();
        deleteListener.dialog.dismiss();
    }
}

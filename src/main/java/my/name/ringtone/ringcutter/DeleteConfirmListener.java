/*
 * Runs when the user confirms a delete. It removes the file at Savedmusic.selectedFilePath,
 * rescans that path through ConversionSettings.scanFile, drops the menu's row from the adapter
 * list and closes both the confirmation dialog and the item menu dialog.
 */
package my.name.ringtone.ringcutter;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;

import shared.ringtone.audio.media.setter.ConversionSettings;

public class DeleteConfirmListener implements SweetAlertDialog.OnSweetClickListener {
    public final DeleteListener deleteListener;
    public final SweetAlertDialog confirmDialog;

    public DeleteConfirmListener(DeleteListener deleteListener, SweetAlertDialog confirmDialog){
        this.deleteListener = deleteListener;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onClick(SweetAlertDialog dialog) {
        File file = new File(Savedmusic.selectedFilePath);
        file.delete();
        ConversionSettings.scanFile(deleteListener.itemMenu.adapter.getActivity(), file.getPath());
        // Removes by the position captured when the row was bound; notifyDataSetChanged then
        // redraws the whole list.
        deleteListener.itemMenu.adapter.songs.remove(deleteListener.itemMenu.position);
        deleteListener.itemMenu.adapter.notifyDataSetChanged();
        confirmDialog.dismiss();
        deleteListener.dialog.dismiss();
    }
}

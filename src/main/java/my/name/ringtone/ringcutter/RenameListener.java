/*
 * Opens the rename dialog from the item menu. The text field starts with the selected file's
 * current name. OK hands the field and the dialog to RenameConfirmListener, which performs the
 * rename, while cancel only closes the rename dialog. The storage root given at construction is
 * kept so the confirm step can build the target path.
 */
package my.name.ringtone.ringcutter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import my.name.ringtone.R;

public class RenameListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ItemMenuListener itemMenu;
    public final File storageDirectory;

    public RenameListener(ItemMenuListener itemMenu, File storageDirectory, Dialog dialog) {
        this.itemMenu = itemMenu;
        this.storageDirectory = storageDirectory;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        final Dialog renameDialog = new Dialog(itemMenu.adapter.getActivity());
        renameDialog.setContentView(R.layout.rename_d);
        renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText name = (EditText) renameDialog.findViewById(R.id.editText);
        ImageView okButton = (ImageView) renameDialog.findViewById(R.id.okay);
        ImageView cancel = (ImageView) renameDialog.findViewById(R.id.cancel);
        name.setText(itemMenu.adapter.getActivity().selectedItem.getName());
        okButton.setOnClickListener(new RenameConfirmListener(this, name, renameDialog));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameDialog.dismiss();
            }
        });
        renameDialog.show();
        // The item menu closes as soon as the rename dialog opens, so cancelling does not return
        // to it.
        dialog.dismiss();
    }
}

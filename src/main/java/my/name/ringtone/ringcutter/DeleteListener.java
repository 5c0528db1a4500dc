/*
 * Opens a warning dialog asking the user to confirm deleting the selected file. Only its confirm
 * button acts further, through DeleteConfirmListener, which gets this listener so it can reach the
 * adapter, the row position and the menu dialog.
 */
package my.name.ringtone.ringcutter;

import android.app.Dialog;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class DeleteListener implements View.OnClickListener {
    public final ItemMenuListener itemMenu;
    public final Dialog dialog;

    public DeleteListener(ItemMenuListener itemMenu, Dialog dialog) {
        this.itemMenu = itemMenu;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        final SweetAlertDialog confirmDialog = new SweetAlertDialog(itemMenu.adapter.getActivity(), SweetAlertDialog.WARNING_TYPE);
        confirmDialog.setTitleText("Are you sure want to delete?");
        confirmDialog.setCancelText("Cancle");
        confirmDialog.setConfirmText("Yes");
        confirmDialog.setConfirmClickListener(new DeleteConfirmListener(this, confirmDialog));
        confirmDialog.show();
    }
}

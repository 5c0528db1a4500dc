package my.name.ringtone.ringcutter;

import android.app.Dialog;
import android.view.View;

import c.a.a.l;

/**
 * Shows a confirmation dialog. The delete runs only from its confirm callback.
 */
public class DeleteListener implements View.OnClickListener {
    public final ItemMenuListener itemMenu;
    public final Dialog dialog;

    public DeleteListener(ItemMenuListener itemMenu, Dialog dialog) {
        this.itemMenu = itemMenu;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        final l confirmDialog = new l(itemMenu.adapter.getActivity(), 3);
        confirmDialog.f("Are you sure want to delete?");
        confirmDialog.b("Cancle");
        confirmDialog.c("Yes");
        // The confirm callback also closes the item menu held by this listener.
        confirmDialog.a(new DeleteConfirmListener(this, confirmDialog));
        confirmDialog.show();
    }
}

package my.name.ringtone.ringcutter;

import android.app.Dialog;
import android.media.RingtoneManager;
import android.view.View;

/**
 * Applies the selected file as a notification sound, mode 2.
 */
public class NotificationListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ItemMenuListener itemMenu;

    public NotificationListener(ItemMenuListener itemMenu, Dialog dialog) {
        this.itemMenu = itemMenu;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
       // The output name drops everything from the last '.', e.g. "tone.wav" gives "tone"; a name
       // with no dot is kept whole.
       itemMenu.adapter.getActivity().applyAudio(itemMenu.adapter.getActivity().selectedItem.getName(), itemMenu.adapter.getActivity().selectedItem.getName().replaceFirst("\\.[^.]*$", ""), RingtoneManager.TYPE_NOTIFICATION, itemMenu.adapter.getActivity());
        dialog.dismiss();
    }
}

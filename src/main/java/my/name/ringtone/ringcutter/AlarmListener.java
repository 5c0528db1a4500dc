package my.name.ringtone.ringcutter;

import android.app.Dialog;
import android.media.RingtoneManager;
import android.view.View;

/**
 * Applies the selected file as an alarm sound, mode 4.
 */
public class AlarmListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ItemMenuListener itemMenu;

    public AlarmListener(ItemMenuListener itemMenu, Dialog dialog) {
        this.itemMenu = itemMenu;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The output name drops everything from the last '.', e.g. "wake.mp3" gives "wake"; a name
        // with no dot is kept whole.
        this.itemMenu.adapter.getActivity().applyAudio(itemMenu.adapter.getActivity().selectedItem.getName(), this.itemMenu.adapter.getActivity().selectedItem.getName().replaceFirst("\\.[^.]*$", ""), RingtoneManager.TYPE_ALARM, this.itemMenu.adapter.getActivity());
        dialog.dismiss();
    }
}

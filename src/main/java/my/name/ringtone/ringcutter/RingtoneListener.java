package my.name.ringtone.ringcutter;

import android.app.Dialog;
import android.media.RingtoneManager;
import android.view.View;

/**
 * Applies the selected file as a ringtone, mode 1.
 */
public class RingtoneListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ItemMenuListener itemMenu;

    public RingtoneListener(ItemMenuListener itemMenu, Dialog dialog) {
        this.itemMenu = itemMenu;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The output name is the file name without its last extension, e.g. "song.mp3" gives
        // "song". A name with no dot is kept whole.
        this.itemMenu.adapter.getActivity().applyAudio(itemMenu.adapter.getActivity().selectedItem.getName(), this.itemMenu.adapter.getActivity().selectedItem.getName().replaceFirst("\\.[^.]*$", ""), RingtoneManager.TYPE_RINGTONE, this.itemMenu.adapter.getActivity());
        this.dialog.dismiss();
    }
}

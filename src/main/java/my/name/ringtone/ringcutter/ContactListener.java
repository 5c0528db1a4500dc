/*
 * Starts the contact conversion for the file picked in the row menu. The selected name and its
 * extension-less form go into the shared ConversionSettings fields before the permission check.
 * That way Savedmusic.onRequestPermissionsResult can start the same ConvertTask with mode 100 once
 * both contact permissions are granted.
 */
package my.name.ringtone.ringcutter;

import android.view.View;

import shared.ringtone.audio.media.setter.ConversionSettings;
import shared.ringtone.audio.media.setter.ConvertTask;

public class ContactListener implements View.OnClickListener {
    public final ItemMenuListener itemMenu;

    public ContactListener(ItemMenuListener itemMenu) {
        this.itemMenu = itemMenu;
    }

    @Override
    public void onClick(View view) {
        ConversionSettings.sourcePath = itemMenu.adapter.getActivity().selectedItem.getName();
        // The last extension is dropped: "song.mp3" gives "song", and a name with no dot is kept.
        ConversionSettings.outputName = itemMenu.adapter.getActivity().selectedItem.getName().replaceFirst("\\.[^.]*$", "");
        if (itemMenu.adapter.getActivity().hasContactsPermission()) {
            new ConvertTask(ConversionSettings.sourcePath, ConversionSettings.outputName, 100, itemMenu.adapter.getActivity()).execute(new String[]{""});
        } else {
            itemMenu.adapter.getActivity().requestContactsPermission();
        }
    }
}

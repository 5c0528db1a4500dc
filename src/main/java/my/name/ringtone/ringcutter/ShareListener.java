package my.name.ringtone.ringcutter;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

public class ShareListener implements View.OnClickListener {
    public final ItemMenuListener itemMenu;

    public ShareListener(ItemMenuListener itemMenu) {
        this.itemMenu = itemMenu;
    }

    @Override
    public void onClick(View view) {
        Savedmusic.SongAdapter songAdapter = itemMenu.adapter;
        // Uses index, which the adapter sets to the same row position as position. The activity's
        // selection is overwritten before the path is built from it.
        songAdapter.getActivity().selectedItem = songAdapter.songs.get(itemMenu.index);
        Uri uriTOSdCard = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RingTone Maker/" + this.itemMenu.adapter.getActivity().selectedItem.getName()));
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("audio/*");
        shareIntent.putExtra("android.intent.extra.STREAM", uriTOSdCard);
        this.itemMenu.adapter.getActivity().startActivity(Intent.createChooser(shareIntent, "Share File"));
    }
}

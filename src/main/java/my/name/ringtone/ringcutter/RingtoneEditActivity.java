/*
 * Shows one song's name and length, and two seek bars in milliseconds for the start and end of a
 * cut, with their times in minutes and seconds. onCreate gets the length from SoundFile.durationMs
 * and ends the screen when the file can't be read. save checks the name and the order of the bars,
 * and has SoundFile.cut write the part. It then hands the new file's path and name to
 * MyMusicPlayActivity and closes.
 */
package my.name.ringtone.ringcutter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import shared.ringtone.audio.media.SoundFile;

import java.io.File;
import java.io.IOException;

import my.name.ringtone.MyMusicPlayActivity;
import my.name.ringtone.R;

/**
 * The cutter's editor. The song comes as the intent's data (from the song list) or in the extra
 * "data" (from the file picker). The part between the start and end bars is saved under the typed
 * name into the "RingTone Maker" folder and opens in the player, as a saved tone does.
 */
public class RingtoneEditActivity extends Activity {
    public File song;
    public String extension;
    public SeekBar startBar, endBar;
    public TextView startTime, endTime;
    public EditText nameField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_edit);
        // Intent data wins over the extra, and only the path part of the data URI is used.
        song = new File(getIntent().getData() != null ? getIntent().getData().getPath() : getIntent().getStringExtra("data"));
        String fileName = song.getName();
        // The extension keeps its dot, for example ".mp3" from "Bell.mp3". It is reused for the
        // cut, so the new file keeps the song's format, which SoundFile chooses by file name.
        extension = fileName.substring(fileName.lastIndexOf('.'));
        startBar = (SeekBar) findViewById(R.id.start_bar);
        endBar = (SeekBar) findViewById(R.id.end_bar);
        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.end_time);
        nameField = (EditText) findViewById(R.id.edit_name);
        int length;
        try {
            // The length comes from parsing the whole file. A read failure shows a toast and
            // closes the screen before any bar is set up.
            length = (int) SoundFile.durationMs(song);
        } catch (IOException e) {
            Toast.makeText(this, "Couldn't open " + fileName, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.edit_song_name)).setText(fileName);
        ((TextView) findViewById(R.id.edit_song_length)).setText(DateUtils.formatElapsedTime(length / 1000));
        SeekBar.OnSeekBarChangeListener showTimes = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both labels are refreshed whichever bar moved, so one listener serves the two
                // bars.
                startTime.setText(DateUtils.formatElapsedTime(startBar.getProgress() / 1000));
                endTime.setText(DateUtils.formatElapsedTime(endBar.getProgress() / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // The listeners are attached before the maxima and the end position are set, so the end
        // bar's setProgress already fills both labels.
        startBar.setOnSeekBarChangeListener(showTimes);
        endBar.setOnSeekBarChangeListener(showTimes);
        startBar.setMax(length);
        endBar.setMax(length);
        // The end bar starts at the song's end, so the whole song is selected by default.
        endBar.setProgress(length);
        // The default name is the file name without its extension, for example "Bell".
        nameField.setText(fileName.substring(0, fileName.lastIndexOf('.')));
        findViewById(R.id.edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Cuts the chosen part into "RingTone Maker/<name><extension>" and opens it in the player. */
    public void save() {
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            nameField.setError("Please Enter Name");
            return;
        }
        // Equal positions are refused too, so a cut always covers some time.
        if (endBar.getProgress() <= startBar.getProgress()) {
            Toast.makeText(this, "The end must come after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "RingTone Maker");
        // mkdirs does nothing when the folder exists. A name already there is replaced, because
        // SoundFile.cut writes the target through a new FileOutputStream.
        folder.mkdirs();
        File cut = new File(folder, name + extension);
        try {
            SoundFile.cut(song, cut, startBar.getProgress(), endBar.getProgress());
        } catch (IOException e) {
            // The IOException's message becomes the toast, and the screen stays open for another
            // try.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent play = new Intent(this, MyMusicPlayActivity.class);
        // The player gets the full path and the file name with its extension, for example "Bell
        // part.mp3".
        play.putExtra("songpath", cut.getAbsolutePath());
        play.putExtra("songname", cut.getName());
        startActivity(play);
        finish();
    }
}

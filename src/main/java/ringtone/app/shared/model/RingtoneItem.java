package ringtone.app.shared.model;

import java.io.Serializable;

/**
 * A bundled tone: its file name, raw resource id and duration text, and whether its preview plays.
 */
public class RingtoneItem implements Serializable {
    public String name;
    public int rawId;
    public String duration;
    public boolean playing;

    public RingtoneItem(String name, int rawId, String duration) {
        this.name = name;
        this.rawId = rawId;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public int getRawId() {
        return rawId;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}

package shared.ringtone.audio.media;

/**
 * A saved tone: its full path, its file name and whether it is selected.
 */
public class SongItem {
    public String path;
    public String name;
    public boolean selected;

    public SongItem(String path, String name, boolean selected) {
        this.path = path;
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }
}

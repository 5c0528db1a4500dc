package shared.ringtone.audio.media.setter;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * What the saved-tones menu parks between the permission round trips, and the media rescan.
 */
public class ConversionSettings {
    public static String sourcePath;
    public static String outputName;
    public static int conversionMode;
    /** The media-store URI of the tone that the picked contact gets. */
    public static String contactRingtone;

    /** Asks the media scanner to rescan path, as it is now or as it is gone. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}

package shared.ringtone.audio.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The audio files the cutter handles (MP3 and WAV): their length, and the cut of a part of one into
 * a new file of the same format. MP3 is cut by whole frames (after any ID3v2 tag), WAV by whole
 * sample frames under a new header.
 */
public class SoundFile {
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    /** The extensions the cutter handles. */
    public static String[] getSupportedExtensions() {
        return new String[]{"mp3", "wav"};
    }

    public static long durationMs(File song) throws IOException {
        return cut(song, null, 0, Long.MAX_VALUE);
    }

    /**
     * Copies the part of song between startMs and endMs into target (none when target is null)
     * and gives the length of the whole song in milliseconds.
     */
    public static long cut(File song, File target, long startMs, long endMs) throws IOException {
        byte[] data = Files.readAllBytes(song.toPath());
        ByteArrayOutputStream part = target == null ? null : new ByteArrayOutputStream();
        long length = song.getName().toLowerCase(Locale.ROOT).endsWith(".wav")
                ? cutWav(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN), part, startMs, endMs)
                : cutMp3(data, part, startMs, endMs);
        if (target != null) {
            try (OutputStream out = new FileOutputStream(target)) {
                part.writeTo(out);
            }
        }
        return length;
    }

    /** Writes to part (when there is one) the MP3 frames (layer III) that start inside the part; gives the song's length in ms. */
    private static long cutMp3(byte[] data, ByteArrayOutputStream part, long startMs, long endMs) throws IOException {
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            pos += (data[5] & 0x10) != 0 ? 10 : 0;
        }
        double timeMs = 0;
        while (pos + 4 <= data.length) {
            int header = ByteBuffer.wrap(data, pos, 4).getInt();
            int version = header >> 19 & 3, layer = header >> 17 & 3, bitrate = header >> 12 & 15, rate = header >> 10 & 3;
            if ((header >>> 21) != 0x7ff || version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
                break;
            }
            boolean mpeg1 = version == 3;
            int sampleRate = MPEG1_RATES[rate] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
            int kbps = (mpeg1 ? MPEG1_KBPS : MPEG2_KBPS)[bitrate];
            int frameLength = (mpeg1 ? 144000 : 72000) * kbps / sampleRate + (header >> 9 & 1);
            if (part != null && timeMs >= startMs && timeMs < endMs) {
                part.write(data, pos, Math.min(frameLength, data.length - pos));
            }
            timeMs += (mpeg1 ? 1152 : 576) * 1000.0 / sampleRate;
            pos += frameLength;
        }
        return Math.round(timeMs);
    }

    /** Writes to part (when there is one) the WAV's sample frames inside the part under a new 44-byte header; gives the song's length in ms. */
    private static long cutWav(ByteBuffer wav, ByteArrayOutputStream part, long startMs, long endMs) throws IOException {
        short channels = 0, blockAlign = 0, bits = 0;
        int sampleRate = 0, byteRate = 0, pos = 12;
        while (pos + 8 <= wav.limit()) {
            String id = new String(wav.array(), pos, 4, "US-ASCII");
            int size = wav.getInt(pos + 4);
            if (id.equals("fmt ")) {
                channels = wav.getShort(pos + 10);
                sampleRate = wav.getInt(pos + 12);
                byteRate = wav.getInt(pos + 16);
                blockAlign = wav.getShort(pos + 20);
                bits = wav.getShort(pos + 22);
            } else if (id.equals("data")) {
                int frames = Math.min(size, wav.limit() - pos - 8) / blockAlign;
                long from = Math.min(frames, startMs * sampleRate / 1000);
                long to = Math.min(frames, endMs >= Long.MAX_VALUE / sampleRate ? frames : endMs * sampleRate / 1000);
                int bytes = (int) Math.max(0, to - from) * blockAlign;
                if (part == null) {
                    return frames * 1000L / sampleRate;
                }
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                header.put("RIFF".getBytes("US-ASCII")).putInt(36 + bytes).put("WAVEfmt ".getBytes("US-ASCII")).putInt(16)
                        .putShort((short) 1).putShort(channels).putInt(sampleRate).putInt(byteRate).putShort(blockAlign)
                        .putShort(bits).put("data".getBytes("US-ASCII")).putInt(bytes);
                part.write(header.array());
                part.write(wav.array(), pos + 8 + (int) from * blockAlign, bytes);
                return frames * 1000L / sampleRate;
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException("No WAV data");
    }
}

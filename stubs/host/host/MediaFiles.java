// Stand-in for the device's media decoder (the host's part only): Robolectric's MediaPlayer plays a data
// source only once it knows its duration. For a local MP4/MOV/M4A file that duration is read from the
// file's movie header ("mvhd"); any other source stays unknown, so the player fails on it as on a file it
// can't decode.
package host;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class MediaFiles extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        String file = path.startsWith("file://") ? path.substring(7) : path;
        int duration = duration(new File(file));
        if (duration > 0) {
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration, 0));
        } else {
            throw new IOException("cannot decode " + path);
        }
        super.setDataSource(path);
    }

    /** The movie header's duration in ms, or -1. */
    static int duration(File file) {
        if (!file.isFile()) {
            return -1;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // A movie header past the first 4 MiB is not found, so such a file fails here, though
            // a device plays it.
            byte[] head = new byte[(int) Math.min(in.length(), 4 << 20)];
            in.readFully(head);
            for (int i = 4; i + 32 <= head.length; i++) {
                if (head[i] == 'm' && head[i + 1] == 'v' && head[i + 2] == 'h' && head[i + 3] == 'd') {
                    ByteBuffer box = ByteBuffer.wrap(head, i + 4, head.length - i - 4);
                    int version = box.get() & 0xFF;
                    box.position(box.position() + 3 + (version == 1 ? 16 : 8));
                    long timescale = box.getInt() & 0xFFFFFFFFL;
                    long length = version == 1 ? box.getLong() : box.getInt() & 0xFFFFFFFFL;
                    return timescale == 0 ? -1 : (int) (length * 1000 / timescale);
                }
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        return -1;
    }
}

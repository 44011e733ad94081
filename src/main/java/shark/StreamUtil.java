/*
 * Reads an exact number of bytes from a stream and reports progress to an optional listener.
 */
package shark;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
    public interface ProgressListener {
        void onProgress(boolean ended, int received, int total);
    }

    // Returns null when the stream ends before length bytes were read.
    public static byte[] readFully(InputStream inputStream, int offset, int length, ProgressListener listener) throws IOException {
        byte[] temp = new byte[length];
        int count = 0;
        int remain = length;
        // read may return fewer bytes than asked, so the loop keeps reading into the unfilled tail
        // until length bytes arrive. For length 10, reads of 6 and 4 fill the array and report
        // progress 6/10, then 10/10.
        while (count < length && remain > 0) {
            int len = inputStream.read(temp, count, remain);
            if (len > 0) {
                count += len;
                offset += len;
                remain -= len;
                if (listener != null) {
                    listener.onProgress(false, count, length);
                }
            } else {
                if (listener != null) {
                    listener.onProgress(true, count, length);
                }
                break;
            }
        }
        if (count == length) {
            return temp;
        }
        return null;
    }
}

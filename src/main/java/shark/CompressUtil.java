/*
 * Compresses and decompresses byte arrays in the zlib format using java.util.zip deflate streams
 * held in memory. When the stream work fails, both methods log a warning and return null instead
 * of throwing. Both close their streams in a finally block.
 */
package shark;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressUtil {
    public static byte[] compress3(byte[] data) {
        byte[] output = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream);
        try {
            deflaterOutputStream.write(data);
            // finish flushes the deflater's remaining output and trailer into the byte stream.
            // Reading toByteArray before it would give a truncated result.
            deflaterOutputStream.finish();
            output = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            Logger2.warn("CompressUtil", "[shark_w]compress(), exception: " + e);
        } finally {
            try {
                byteArrayOutputStream.close();
                deflaterOutputStream.close();
            } catch (IOException e) {
            }
        }
        return output;
    }

    public static byte[] decompress3(byte[] data) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        InflaterInputStream inflaterInputStream = new InflaterInputStream(byteArrayInputStream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] output = null;
        try {
            // The buffer is sized to the input, but never below one byte so read can reach EOF.
            byte[] temp = new byte[Math.max(data.length, 1)];
            while (true) {
                // Each read may return fewer bytes than the buffer holds. The loop appends exactly
                // readLen bytes until read returns -1 at the end of the inflated data.
                int readLen=inflaterInputStream.read(temp);
                if (readLen==-1){
                    break;
                }
                byteArrayOutputStream.write(temp,0,readLen);
            }
            output=byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            // Corrupt or non-zlib input ends up here, and the method returns null.
            Logger2.warn("CompressUtil", "[shark_w]decompress(), exception: " + e);
        } finally {
            try {
                byteArrayInputStream.close();
                inflaterInputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
            }
        }
        return output;
    }
}

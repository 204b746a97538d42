/*
 * Static helpers for raw byte streams: reading a whole stream into a string, closing a stream
 * without propagating errors, and gzip-compressing a byte array in memory.
 */
package com.brareno.base.util;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPOutputStream;

public class PPStreamUtil {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPStreamUtil.class);

    private PPStreamUtil() {
    }

    /**
     * Reads to end of stream in 2048-char chunks. It closes the caller's stream on return, because
     * closing the buffered wrapper closes the stream it wraps. Bytes are decoded with the platform
     * default charset.
     */
    public static String readStreamToString(InputStream stream) throws IOException {
        try (InputStream is = new BufferedInputStream(stream)) {
            Reader in = new InputStreamReader(is);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[2048];

            for (
                    int read = in.read(buffer);
                    read != -1;
                    read = in.read(buffer)
            ) {
                sb.append(buffer, 0, read);
            }

            return sb.toString();
        }
    }

    /**
     * Any exception from close is logged and swallowed, and a null stream is ignored.
     */
    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                logger.e("close input stream failed", e);
            }
        }
    }

    public static byte[] compress(byte[] bytes) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length)) {
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baos);
            gzipOutputStream.write(bytes);
            // Closing the gzip stream first writes the remaining deflated data and the gzip
            // trailer into baos. Reading the bytes before this would return an incomplete archive.
            gzipOutputStream.close();
            return baos.toByteArray();
        }
    }

}

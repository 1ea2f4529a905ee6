/*
 * Decompresses a whole gzip byte array in memory; data without a gzip header fails with an
 * IOException as soon as the stream is opened.
 */
package cn.tellerex.common.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.springframework.util.StreamUtils;

public class GzipUtils {

    public static byte[] decompress(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return StreamUtils.copyToByteArray(in);
        }
    }
}

// Small working replacement for VasDolly's channel reader (com.tencent.vasdolly.helper), called members only:
// reads the channel written into the installed APK: the APK Signing Block's channel entry (id 0x881155ff),
// else the V1 form at the end of the zip comment (channel bytes, their length as a little-endian short,
// then the magic "ltlovezh"). null when there is none.
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ChannelReaderUtil {
    private static final int CHANNEL_BLOCK_ID = 0x881155ff;
    private static final byte[] V1_MAGIC = "ltlovezh".getBytes(StandardCharsets.UTF_8);
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;  // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;  // "Block 42"
    private static String cache;

    public static String getChannel(Context context) {
        if (cache == null) {
            String apk = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
            if (apk == null || !new File(apk).isFile()) {
                return null;
            }
            try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
                String channel = readV2(raf);
                cache = channel != null ? channel : readV1(raf);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return cache;
    }

    private static String readV2(RandomAccessFile raf) throws IOException {
        long eocd = findEocd(raf);
        if (eocd < 0) {
            return null;
        }
        long cdOffset = readLe(raf, eocd + 16, 4).getInt() & 0xffffffffL;
        if (cdOffset < 32) {
            return null;
        }
        ByteBuffer footer = readLe(raf, cdOffset - 24, 24);
        long size = footer.getLong();
        if (footer.getLong() != APK_SIG_BLOCK_MAGIC_LO || footer.getLong() != APK_SIG_BLOCK_MAGIC_HI
                || size < 24 || size > cdOffset - 8) {
            return null;
        }
        // pairs lie between the leading size field and the footer (size field + magic)
        ByteBuffer pairs = readLe(raf, cdOffset - size, (int) (size - 24));
        while (pairs.remaining() >= 12) {
            long len = pairs.getLong();
            if (len < 4 || len > pairs.remaining()) {
                return null;
            }
            int id = pairs.getInt();
            int next = pairs.position() + (int) len - 4;
            if (id == CHANNEL_BLOCK_ID) {
                String channel = new String(pairs.array(), pairs.position(), (int) len - 4, StandardCharsets.UTF_8).trim();
                return channel.isEmpty() ? null : channel;
            }
            pairs.position(next);
        }
        return null;
    }

    private static String readV1(RandomAccessFile raf) throws IOException {
        long end = raf.length() - V1_MAGIC.length;
        if (end < 2) {
            return null;
        }
        byte[] magic = new byte[V1_MAGIC.length];
        raf.seek(end);
        raf.readFully(magic);
        if (!java.util.Arrays.equals(magic, V1_MAGIC)) {
            return null;
        }
        int len = readLe(raf, end - 2, 2).getShort() & 0xffff;
        if (len <= 0 || len > end - 2) {
            return null;
        }
        byte[] bytes = new byte[len];
        raf.seek(end - 2 - len);
        raf.readFully(bytes);
        String channel = new String(bytes, StandardCharsets.UTF_8).trim();
        return channel.isEmpty() ? null : channel;
    }

    /** Offset of the End of Central Directory record, searched back over the longest comment. */
    private static long findEocd(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        if (length < 22) {
            return -1;
        }
        int tail = (int) Math.min(length, 22 + 0xffff);
        ByteBuffer buf = readLe(raf, length - tail, tail);
        for (int i = tail - 22; i >= 0; i--) {
            if (buf.getInt(i) == 0x06054b50 && (buf.getShort(i + 20) & 0xffff) == tail - 22 - i) {
                return length - tail + i;
            }
        }
        return -1;
    }

    private static ByteBuffer readLe(RandomAccessFile raf, long offset, int count) throws IOException {
        byte[] b = new byte[count];
        raf.seek(offset);
        raf.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }
}

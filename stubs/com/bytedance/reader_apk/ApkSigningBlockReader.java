// Stand-in for the APK channel reader SDK: reads the APK Signing Block that sits right before the
// ZIP central directory (size, id-value pairs, size, magic "APK Sig Block 42").
package com.bytedance.reader_apk;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApkSigningBlockReader {
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIG = 0x06054b50;

    /**
     * @return the whole signing block and its offset in the file
     */
    public static Pair<ByteBuffer, Long> findSigningBlock(FileChannel channel)
            throws IOException, ApkSigningBlockException {
        long cdOffset = centralDirectoryOffset(channel);
        if (cdOffset < 32) {
            throw new ApkSigningBlockException("APK too small for an APK Signing Block");
        }
        ByteBuffer footer = read(channel, cdOffset - 24, 24);
        long sizeInFooter = footer.getLong(0);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new ApkSigningBlockException("No APK Signing Block before ZIP Central Directory");
        }
        long totalSize = sizeInFooter + 8;
        if (sizeInFooter < 24 || totalSize > cdOffset || totalSize > Integer.MAX_VALUE) {
            throw new ApkSigningBlockException("APK Signing Block size out of range: " + sizeInFooter);
        }
        long blockOffset = cdOffset - totalSize;
        ByteBuffer block = read(channel, blockOffset, (int) totalSize);
        if (block.getLong(0) != sizeInFooter) {
            throw new ApkSigningBlockException("APK Signing Block sizes in header and footer do not match");
        }
        return new Pair<>(block, blockOffset);
    }

    /**
     * @return the values of the block's id-value pairs by id
     */
    public static Map<Integer, ByteBuffer> parseIdValues(ByteBuffer block) throws ApkSigningBlockException {
        ByteBuffer pairs = block.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        pairs.position(8);
        pairs.limit(block.capacity() - 24);
        Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
        while (pairs.remaining() >= 8) {
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                throw new ApkSigningBlockException("Bad id-value pair length: " + length);
            }
            int id = pairs.getInt();
            int valueLength = (int) (length - 4);
            ByteBuffer value = pairs.slice();
            value.limit(valueLength);
            values.put(id, value.order(ByteOrder.LITTLE_ENDIAN));
            pairs.position(pairs.position() + valueLength);
        }
        return values;
    }

    private static long centralDirectoryOffset(FileChannel channel) throws IOException, ApkSigningBlockException {
        long size = channel.size();
        if (size < EOCD_MIN_SIZE) {
            throw new ApkSigningBlockException("Not a ZIP file");
        }
        int searchLength = (int) Math.min(size, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = read(channel, size - searchLength, searchLength);
        for (int i = searchLength - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIG
                    && (tail.getShort(i + 20) & 0xffff) == searchLength - EOCD_MIN_SIZE - i) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        throw new ApkSigningBlockException("ZIP End of Central Directory not found");
    }

    private static ByteBuffer read(FileChannel channel, long offset, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, offset + buffer.position()) < 0) {
                throw new IOException("Unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }
}

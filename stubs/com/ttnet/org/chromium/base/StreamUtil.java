// Stand-in for the network library's StreamUtil: closes a stream, ignoring errors.
package com.ttnet.org.chromium.base;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }
}

// Stand-in for the APK channel reader SDK: the file has no well-formed APK signing block.
package com.bytedance.reader_apk;

public class ApkSigningBlockException extends Exception {
    public ApkSigningBlockException(String message) {
        super(message);
    }
}

/*
 * Built through Builder, which collects three values and hands them to the private constructor.
 * FileLogger reads the fields directly within the package.
 */
package jaldalix.common.host;

import android.content.Context;

/**
 * Where FileLogger writes and how much it keeps.
 */
public class FileLogConfig {
    final long maxTotalSize;
    final long maxFileSize;
    final String logDir;

    private FileLogConfig(Builder builder) {
        maxTotalSize = builder.maxTotalSize;
        maxFileSize = builder.maxFileSize;
        logDir = builder.logDir;
    }

    public static class Builder {
        /**
         * Left unset, both sizes stay 0: every write then opens a new file, and trim removes every
         * older file.
         */
        private long maxTotalSize;
        private long maxFileSize;
        private String logDir;

        public Builder(Context context) {
        }

        public Builder maxTotalSize(long size) {
            maxTotalSize = size;
            return this;
        }

        public Builder maxFileSize(long size) {
            maxFileSize = size;
            return this;
        }

        public Builder logDir(String dir) {
            logDir = dir;
            return this;
        }

        public FileLogConfig build() {
            return new FileLogConfig(this);
        }
    }
}

/*
 * Recursive file helpers for deleting a tree, copying a directory tree and testing whether a path
 * holds anything. They report failure as false and never throw for I/O.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static boolean deleteFile(File file) {
        // Returns false for null or a missing path without touching anything.
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so only directories recurse. Children go first
        // because a non-empty directory cannot be deleted, and a child's failure shows only as
        // false from the parent's delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies the files of srcDir (and its sub-directories) into dstDir.
     *
     * @return false when srcDir is no directory or a copy fails
     */
    public static boolean copyDir(String srcDir, String dstDir) {
        File src = new File(srcDir);
        File[] children = src.listFiles();
        // listFiles is null when srcDir is missing or not a directory. An empty directory still
        // copies, creating dstDir and returning true.
        if (children == null) {
            return false;
        }
        File dst = new File(dstDir);
        // Creates the whole target path when it is missing. An existing dstDir is reused, and
        // files in it with the same names are overwritten.
        if (!dst.exists() && !dst.mkdirs()) {
            return false;
        }
        for (File child : children) {
            File target = new File(dst, child.getName());
            if (child.isDirectory()) {
                if (!copyDir(child.getPath(), target.getPath())) {
                    // Stops at the first failure and leaves whatever was already copied in place.
                    return false;
                }
            } else if (!copyFile(child, target)) {
                return false;
            }
        }
        return true;
    }

    private static boolean copyFile(File src, File dst) {
        // Both streams close when the block ends, on failure too. Opening the output truncates an
        // existing destination.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Whether the path holds nothing: missing, an empty file, or a directory without files.
     */
    public static boolean isFileEmpty(String path) {
        if (path == null) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles is null when the directory cannot be read, which also counts as empty.
            return children == null || children.length == 0;
        }
        return file.length() == 0;
    }
}

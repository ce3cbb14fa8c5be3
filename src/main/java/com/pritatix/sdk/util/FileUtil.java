/*
 * Reads and writes whole UTF-8 text files under getFilesDir()/pritatix, resolved through file().
 * file() creates the folder on every call, so a write never meets a missing directory.
 * savePritatixData overwrites the file and lets IOException reach the caller, while
 * loadPritatixData logs errors and answers null.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.PritatixApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * SDK data files, kept in the app's "pritatix" files folder.
 */
public class FileUtil {
    public static void savePritatixData(String data, String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The file's text, or null when there is none. */
    public static String loadPritatixData(String name) {
        File f = file(name);
        if (!f.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // The buffer is sized from the file length.
            byte[] buf = new byte[(int) f.length()];
            int off = 0;
            int n;
            // One read may return fewer bytes than asked, so the loop keeps going until the buffer
            // is full or the stream ends. Only the bytes actually read are decoded.
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
                off += n;
            }
            return new String(buf, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot read " + name, e);
            return null;
        }
    }

    static File file(String name) {
        // Needs PritatixApplication's stored context before any file call.
        File dir = new File(PritatixApplication.getAppContext().getFilesDir(), "pritatix");
        dir.mkdirs();
        return new File(dir, name);
    }
}

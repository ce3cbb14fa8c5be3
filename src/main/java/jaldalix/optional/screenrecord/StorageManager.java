/*
 * A lazily built singleton that keeps one save directory and one optional cleaner for each
 * SaveType, screen recording and screenshot. The create methods make an empty file in the type's
 * directory, named either with the type prefix and a timestamp or with a name the caller gives.
 * They then hand the type's prefixed file list to its cleaner, which for screenshots is by default
 * a MaxCountCleaner that keeps the 50 newest files. listFiles, deleteFile and deleteAll work on
 * the same directory, and lastPath holds the path of the latest recording file unless setLastPath
 * changes it.
 */
package jaldalix.optional.screenrecord;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * 文件管理类
 */
public final class StorageManager {
    private static final String TAG = "StorageManager";

    private SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    /**
     * Two slots, indexed by SaveType.index, and cleaners uses the same indexing, so a new SaveType
     * needs both arrays grown.
     */
    private File[] dirs = new File[2];
    private FileListCallback[] cleaners = new FileListCallback[2]; //记录数据清理方法
    /**
     * Set by createRecordFile and createNamedRecordFile only; screenshots leave it unchanged.
     */
    private String lastPath;

    /**
     * index selects the slot in dirs and cleaners. name is the prefix of timestamped file names
     * and the filter that listFiles uses, and the default subfolder names in the constructor match
     * it.
     */
    public enum SaveType {
        SCREEN_RECORD(0, "ScreenRecord"),
        SCREEN_SHOT(1, "ScreenShot");

        public static ChangeQuickRedirect changeQuickRedirect;
        private int index;
        private String name;

        SaveType(int index, String name) {
            this.index = index;
            this.name = name;
        }
    }


    /**
     * 单例实例
     */
    private volatile static StorageManager instance;

    /**
     * A non-null result from PatchProxy.proxy in most methods below makes the method return that
     * result's value, or skip its body for void methods.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Double-checked locking: the volatile instance lets the unlocked first check see a fully
     * built object, and the locked second check stops two threads from each creating one.
     */
    public static StorageManager getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                "b83c4ef48a993b5d565bae16657d3901");
        if (result != null) {
            return (StorageManager) result.result;
        }
        if (instance == null) {
            synchronized (StorageManager.class) {
                if (instance == null) {
                    instance = new StorageManager();
                }
            }
        }
        return instance;
    }

    /**
     * On API 22 and below the public DCIM folder is used, and above that the app's own external
     * DCIM folder, which needs GRecorderSdk.getAppContext() to return a context. Only the ByteRec
     * parent is made here; createFile makes the type subfolders on first use.
     */
    private StorageManager() {
        File dir = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ByteRec");
        } else {
            dir = new File(GRecorderSdk.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DCIM), "ByteRec");
        }

        if (!dir.exists()) dir.mkdirs();
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "recDir path = " + dir.getAbsolutePath());
        }
        dirs[SaveType.SCREEN_RECORD.index] = new File(dir, "ScreenRecord"); //default dir
        dirs[SaveType.SCREEN_SHOT.index] = new File(dir, "ScreenShot"); //default dir
        // Recordings get no default cleaner, so their files are never trimmed unless setCleaner
        // adds one.
        cleaners[SaveType.SCREEN_SHOT.index] = new MaxCountCleaner(50);
    }

    public File getDir(SaveType saveType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{saveType}, this, changeQuickRedirect, false,
                "7c112104395aa9d744d95aa232d6b354");
        if (result != null) {
            return (File) result.result;
        }
        return dirs[saveType.index];
    }

    public void setDir(SaveType saveType, File dir) {
        if (PatchProxy.proxy(new Object[]{saveType, dir}, this, changeQuickRedirect, false,
                "a4b3613d58d9ae41ea795615085b7be2") != null) {
            return;
        }
        // A null dir is ignored and the old one kept. Otherwise the dir is stored whatever mkdirs
        // returns.
        if (dir == null) return;
        if (!dir.exists() || !dir.isDirectory()) dir.mkdirs();
        dirs[saveType.index] = dir;
    }

    public void setDir(SaveType saveType, String path) {
        if (PatchProxy.proxy(new Object[]{saveType, path}, this, changeQuickRedirect, false,
                "035e20fae34afb09a5c631f2076b9000") != null) {
            return;
        }
        // A null path makes the File constructor throw; that is caught and logged, and the stored
        // dir stays as it was.
        File dir = null;
        try {
            dir = new File(path);
            if (!dir.exists()) dir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            ByteRecLogger.error(TAG, "set SaveDir error.");
            return;
        }
        setDir(saveType, dir);
    }

    public void setCleaner(SaveType saveType, FileListCallback cleaner) {
        if (PatchProxy.proxy(new Object[]{saveType, cleaner}, this, changeQuickRedirect, false,
                "3b6addae4e765f36c2443b75d1c50e89") != null) {
            return;
        }
        // Passing null removes the type's cleaner, so createFile stops trimming for that type.
        cleaners[saveType.index] = cleaner;
    }


    /**
     * Lists the files in the save dir whose names start with the type's name.
     *
     * @return ArrayList of Files.
     */
    public List<File> listFiles(SaveType saveType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{saveType}, this, changeQuickRedirect, false,
                "10a311ff28cdc751807995145b875b22");
        if (result != null) {
            return (List<File>) result.result;
        }
        // Returns a new list on each call, and a missing directory makes list() return null,
        // giving an empty list. A file whose name lacks the type prefix, such as one from
        // createNamedRecordFile with another name, is left out, so cleaners never count it and
        // deleteAll never removes it.
        File saveDir = dirs[saveType.index];
        String[] paths = saveDir.list();
        List<File> files = new ArrayList<File>();
        if (paths != null) {
            for (String path : paths) {
                if (path.startsWith(saveType.name)) {
                    files.add(new File(saveDir, path));
                }
            }
        }
        return files;
    }


    public String getLastPath() {
        return lastPath;
    }

    public void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }

    public File createRecordFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "23d0dbdb0c6537786494d13f4e4944f9");
        if (result != null) {
            return (File) result.result;
        }
        // Gives ScreenRecord-<timestamp>.mp4 in the record dir.
        File file = createTimestampedFile(SaveType.SCREEN_RECORD, "mp4");
        lastPath = file.getAbsolutePath();
        return file;
    }

    /**
     * 创建录屏文件，并指定文件名
     */
    public File createNamedRecordFile(String fileName) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{fileName}, this, changeQuickRedirect, false,
                "73c6510f78e450cac9e23855dc4c139f");
        if (result != null) {
            return (File) result.result;
        }
        // fileName is used as given, with no prefix, timestamp or extension added.
        File file = createFile(SaveType.SCREEN_RECORD, fileName);
        lastPath = file.getAbsolutePath();
        return file;
    }

    public File createScreenshotFile() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "05744bf345a9dafcadfd409134983811");
        if (result != null) {
            return (File) result.result;
        }
        // Gives ScreenShot-<timestamp>.jpg and leaves lastPath unchanged.
        return createTimestampedFile(SaveType.SCREEN_SHOT, "jpg");
    }

    /**
     * 根据时间戳创建文件
     *
     * @param type   文件保存类型
     * @param extension 文件扩展名
     * @return 文件
     */
    private File createTimestampedFile(SaveType type, String extension) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type, extension}, this, changeQuickRedirect, false,
                "8185e144f9fd3dd54240a2b1b9992504");
        if (result != null) {
            return (File) result.result;
        }
        // A screenshot gets a name such as
        // ScreenShot-yyyyMMddHHmmss.jpg, with 14 timestamp digits; a null or empty extension
        // leaves no dot. Two calls in the same second get the same name, and createNewFile then
        // leaves the existing file as it is.
        StringBuilder fileName = new StringBuilder(type.name);
        fileName.append("-").append(dateFormat.format(new Date()));
        if (!TextUtils.isEmpty(extension)) {
            fileName.append(".").append(extension);
        }
        return createFile(type, fileName.toString());
    }

    private File createFile(SaveType type, String fileName) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type, fileName}, this, changeQuickRedirect, false,
                "13e9fc89d67e456c89d4b9682f056ae0");
        if (result != null) {
            return (File) result.result;
        }
        // The directory is made if it is missing. An IOException from createNewFile goes to
        // ByteRecLogger.reportUnhandled, and the File is still returned.
        File saveDir = dirs[type.index];
        if (!saveDir.exists() || !saveDir.isDirectory()) saveDir.mkdirs();
        File targetFile = new File(saveDir, fileName);
        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            ByteRecLogger.reportUnhandled(TAG, new RuntimeException(e));
        }
        // The cleaner sees the prefixed listing including the new file. With the default limit of
        // 50, the 51st screenshot triggers deletion of the single oldest file by modification
        // time.
        if (cleaners[type.index] != null) {
            cleaners[type.index].onFilesLoaded(listFiles(type));
        }
        return targetFile;
    }


    public boolean deleteFile(SaveType saveType, String filePath) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{saveType, filePath}, this, changeQuickRedirect, false,
                "fdf8785d71858636a827d1f0308c727e");
        if (result != null) {
            return (Boolean) result.result;
        }
        // filePath is resolved against the type's dir. The method returns false when nothing is
        // there, and otherwise returns the result of File.delete.
        File saveDir = dirs[saveType.index];
        File target = new File(saveDir, filePath);
        if (target.exists())
            return target.delete();
        else return false;
    }

    public void deleteAll(SaveType saveType) {
        if (PatchProxy.proxy(new Object[]{saveType}, this, changeQuickRedirect, false,
                "101010486182bee0bbcc03e435ea3aa9") != null) {
            return;
        }
        // Each delete result is ignored, so files that could not be deleted stay without any
        // report.
        for (File file : listFiles(saveType)) {
            file.delete();
        }
    }


    /**
     * 默认清理工具方法
     */
    public static class MaxCountCleaner implements FileListCallback {

        public static ChangeQuickRedirect changeQuickRedirect;


        /**
         * Number of files that onFilesLoaded leaves in the set.
         */
        private int MAX_COUNT; // n张图片

        public MaxCountCleaner(int maxCount) {
            // A count of zero or below is reported through ByteRecLogger.reportUnhandled, and
            // construction still completes with that value.
            if (maxCount <= 0)
                ByteRecLogger.reportUnhandled(TAG, new IllegalArgumentException("Max Count must larger than 0."));
            this.MAX_COUNT = maxCount;
        }

        /**
         * 按修改时间升序排序，最旧的文件排在最前
         */
        private Comparator<File> fileComparator = new Comparator<File>() {

            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public int compare(File file1, File file2) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{file1, file2}, this, changeQuickRedirect, false,
                        "f37992e668661adca77dbad03d32a8c9");
                if (result != null) {
                    return (Integer) result.result;
                }
                // Sorting by lastModified in ascending order makes treeSet.first() the oldest
                // file.
                if (file1.lastModified() > file2.lastModified()) {
                    return 1;
                } else if (file1.lastModified() < file2.lastModified()) {
                    return -1;
                } else {
                    // Files of the same time are told apart by path, so the set keeps each one.
                    return file1.compareTo(file2);
                }
            }
        };

        @Override
        public void onFilesLoaded(List<File> allFiles) {
            if (PatchProxy.proxy(new Object[]{allFiles}, this, changeQuickRedirect, false,
                    "d0899ce41410ae03bca29d1fe6811e5e") != null) {
                return;
            }
            // Nothing happens at or below MAX_COUNT. Otherwise the oldest files are deleted until
            // MAX_COUNT remain in the set; with a limit of 50 and 53 files, three are deleted. A
            // failed delete still drops the file from the set, so the loop always ends, though
            // that file stays on disk.
            if (allFiles.size() > MAX_COUNT) {
                TreeSet<File> treeSet = new TreeSet<File>(fileComparator);
                treeSet.addAll(allFiles);
                while (treeSet.size() > MAX_COUNT) {
                    File file = treeSet.first();
                    treeSet.remove(file);
                    file.delete();
                }
            }
        }
    }

}

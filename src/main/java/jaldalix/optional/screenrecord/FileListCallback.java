package jaldalix.optional.screenrecord;

import java.io.File;
import java.util.List;

/**
 * Callback for a loaded list of files.
 */
public interface FileListCallback {
    /**
     * 文件列表回调
     * @param files 文件列表
     */
    void onFilesLoaded(List<File> files);
}

// Stand-in for the Douyin share SDK (outside code, not served by any registry): it hands the
// videos to the Douyin app through an ACTION_SEND intent, and answers "not installed" when the
// device has no Douyin app.
package douyin.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DouyinShareApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final int OK = 0;
    public static final int ERR_PARAM = -1;
    public static final int ERR_NOT_INSTALLED = -6;

    private final String clientKey;

    public DouyinShareApi(String clientKey) {
        this.clientKey = clientKey;
    }

    /**
     * OK once the app took the videos; ERR_PARAM without a client key or with a missing file;
     * ERR_NOT_INSTALLED without the app.
     */
    public int shareVideo(Activity activity, List<String> videoPaths) {
        if (TextUtils.isEmpty(clientKey) || videoPaths == null || videoPaths.isEmpty()) {
            return ERR_PARAM;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : videoPaths) {
            if (path == null || !new File(path).isFile()) {
                return ERR_PARAM;
            }
            uris.add(Uri.fromFile(new File(path)));
        }
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return ERR_NOT_INSTALLED;
        }
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("video/*");
        intent.setPackage(DOUYIN_PACKAGE);
        intent.putExtra("client_key", clientKey);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return ERR_NOT_INSTALLED;
        }
        return OK;
    }
}

/*
 * Handles the video-check button. It reads the typed text, rejects empty input or text containing
 * no URL with a toast, and sends the first URL found to the share-info request. The reply text, or
 * an error line, is then shown in the response view.
 */
package jaldalix.optional.anchor;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 调试按钮点击事件
 *
 */
public class VideoCheckClickListener implements View.OnClickListener {

    public final DebugInfoDialog dialog;

    public final EditText urlEditText;
    public final TextView responseView;

    public VideoCheckClickListener(DebugInfoDialog dialog, EditText urlEditText, TextView responseView) {
        this.dialog = dialog;
        this.urlEditText = urlEditText;
        this.responseView = responseView;
    }

    @Override
    public void onClick(View v) {

        String videoText = urlEditText.getText().toString();
        if(TextUtils.isEmpty(videoText)){
            Toast.makeText(dialog.context, "请输入视频分享链接！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reduces the pasted share text to its first URL; a null result is caught by the empty
        // check that follows.
        videoText = dialog.extractUrl(videoText);
        if(TextUtils.isEmpty(videoText)){
            Toast.makeText(dialog.context, "视频分享链接错误！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The link is passed as is: AnchorHttpRequest percent-encodes every query value.
        AnchorRequests.fetchShareInfo(videoText, new ShareResultCallback() {
            @Override
            public void onResult(boolean success, String resultContent) {
                // Decides on the content rather than the success flag, so a failed call that
                // returns a body still shows that body.
                if(!TextUtils.isEmpty(resultContent)){
                    responseView.setText(resultContent);
                }else{
                    responseView.setText("-----请求出错！-----");
                }
            }
        });

    }

}

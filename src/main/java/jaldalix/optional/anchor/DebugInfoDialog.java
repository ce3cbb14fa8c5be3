/*
 * Builds and shows a full-screen debug dialog that lists the current anchor fields, with controls
 * to copy the text, close the dialog and check a video share link. showDebugInfo collects view ids
 * and their values into an ordered map and writes each value into its TextView. It then wires the
 * listeners, passing this instance so they can reach its context and helpers, and finally creates
 * and shows the dialog. extractUrl serves the video check by pulling the first web URL out of
 * pasted text, and collectChildViews flattens a view tree depth-first.
 */
package jaldalix.optional.anchor;

import android.app.Dialog;
import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class DebugInfoDialog{

    public Context context;
    public Dialog dialog;
    public View debugView;
    /**
     * Maps a view id to the text shown in that view; it is rebuilt on each showDebugInfo call.
     */
    public Map<Integer, String> infoMap;

    public DebugInfoDialog(Context context) {
        this.context = context;
    }

    /**
     * 显示
     */
    public void showDebugInfo(AnchorInfo anchorInfo) {

        // LinkedHashMap keeps insertion order, so the views are filled in the order the fields are
        // listed here.
        infoMap = new LinkedHashMap<>();
        infoMap.put(DynamicR.getResId("debug_clientId_tv", "id"), anchorInfo.mClientId);
        infoMap.put(DynamicR.getResId("debug_gameExtra_tv", "id"), anchorInfo.mGameExtra);
        infoMap.put(DynamicR.getResId("debug_gameId_tv", "id"), anchorInfo.getGameId());
        infoMap.put(DynamicR.getResId("debug_gameName_tv", "id"), anchorInfo.mGameName);
        infoMap.put(DynamicR.getResId("debug_anchorType_tv", "id"), String.valueOf(anchorInfo.getAnchorType()));
        infoMap.put(DynamicR.getResId("debug_iconUrl_tv", "id"), String.valueOf(anchorInfo.getIconUrl()));
        infoMap.put(DynamicR.getResId("debug_entranceId_tv", "id"), String.valueOf(anchorInfo.getEntranceId()));

        LayoutInflater inflater = LayoutInflater.from(context);
        debugView = inflater.inflate(DynamicR.getResId("anchor_dialog_debug_info_layout", "layout"), null, false);

        // 设置当前的元素值
        for (Map.Entry<Integer, String> entry : infoMap.entrySet()) {

            String value = entry.getValue();
            // A null field is replaced with an empty string, so append always receives a string
            // and the row shows blank.
            if (value == null) {
                value = "";
            }
            View view = debugView.findViewById(entry.getKey());
            // An id with no matching view, or one whose view is not a TextView, is skipped. append
            // keeps any label text already in the layout and adds the value after it.
            if (view instanceof TextView) {
                // 显示数值
                ((TextView) view).append(value);
            }
        }

        // 复制按钮
        debugView.findViewById(DynamicR.getResId("debug_info_copy_btn", "id")).setOnClickListener(new CopyTextClickListener(this));

        // 关闭按钮
        debugView.findViewById(DynamicR.getResId("debug_close_iv", "id")).setOnClickListener(new DismissClickListener(this));

        // 视频检测
        EditText urlEditText = debugView.findViewById(DynamicR.getResId("debug_video_url_et", "id"));
        Button debugButton = debugView.findViewById(DynamicR.getResId("debug_request_check_video_btn", "id"));
        TextView responseView = debugView.findViewById(DynamicR.getResId("debug_response_check_video_tv", "id"));
        debugButton.setOnClickListener(new VideoCheckClickListener(this, urlEditText, responseView));

        // The style is resolved by name at run time, like the layout and view ids above.
        dialog = new Dialog(context, DynamicR.getResId("Anchor_FullScreenTransparentDialog", "style"));
        dialog.setContentView(debugView);
        // Cancelable lets the back key close the dialog, in addition to the close button.
        dialog.setCancelable(true);
        dialog.show();

        LogUtil.logDebug("DebugInfoDialog", "show()");
    }

    /**
     * extract the first URL from a text
     * @param text text
     * @return url
     */
    public final String extractUrl(String text) {

        // find scans forward to the first substring that matches the web-URL pattern, and group(0)
        // is that whole match, so a URL embedded in a sentence comes back without the surrounding
        // words; the method returns null when nothing matches.
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        if (matcher.find()) {
            return matcher.group(0);
        }

            return null;
    }


    /**
     * Traverses depth-first in pre-order: each child is added before its own descendants. For a
     * group holding B (which holds C) and then D, the list is B, C, D. The root itself is never
     * included, and a root that is not a ViewGroup gives an empty list.
     */
    public final List<View> collectChildViews(View rootView) {
        List<View> allChildren = new ArrayList<>();
        // 如果当前是一个ViewGroup，递归获取其子View
        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                allChildren.add(child);

                // 递归收集子View的子View
                allChildren.addAll(collectChildViews(child));
            }
        }
        return allChildren;
    }


}

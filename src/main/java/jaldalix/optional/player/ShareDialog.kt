/*
 * Presents a share panel for a video file, with a horizontal list of share targets, a
 * save-to-album row and a cancel button. The target list is built once at construction from the
 * client key config, and the adapter reports each tap by position back to ShareItemClickHandler. A
 * tap fetches the share service through OptionalServiceManager with ShareServiceTarget, builds a
 * video share model from videoPath, logs the click and dismisses the dialog. The later result
 * callback shows a toast and logs the outcome. Callers set videoPath and shareSource before the
 * user taps, since both are read only at tap time.
 */
package jaldalix.optional.player

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.util.CustomToast
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.player.impl.adapter.ShareListAdapter
import com.bytedance.ttgame.tob.optional.share.api.IShareService
import com.bytedance.ttgame.tob.optional.share.api.TTShareContentType
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType
import com.bytedance.ttgame.tob.optional.share.api.TTShareModel
import com.bytedance.ttgame.tob.optional.share.api.TTShareResult
import com.bytedance.ttgame.tob.optional.share.api.callback.TTShareEventCallback

class ShareDialog(private val mActivity: Activity) : Dialog(mActivity) {

    /**
     * Path of the video to share or save. It is read only when a target or the save row is tapped,
     * so it can be set any time before the user taps.
     */
    var videoPath: String? = null
    /**
     * Passed unchanged to every PlayerTracker call in this dialog to tag where the share started.
     */
    var shareSource: String? = null

    /**
     * Built during construction, after Dialog's constructor has set context. It holds at most one
     * item and is empty when the config lacks the key or an exception occurs.
     */
    private var shareList: ArrayList<ShareItem> = createShareList()

    /**
     * The adapter gets this same list instance, so each position it reports indexes shareList
     * directly.
     */
    private val shareAdapter = ShareListAdapter(shareList, ShareItemClickHandler())

    /**
     * Invoked by the adapter with the position of the tapped item.
     */
    private inner class ShareItemClickHandler : Function1<Int,Unit> {
        override fun invoke(position: Int) {
            val shareItem = shareList[position]
            val shareType = shareItem.shareItemType
            // The service arrives through a runnable. If the service is null, shareTo skips the
            // share but still logs the click and dismisses the dialog.
            OptionalServiceManager.getService(
                ShareServiceTarget,
                object : OptionalServiceManager.ServiceRunnable<IShareService> {
                    override fun run(service: IShareService?) {
                        shareTo(service)
                    }

                    fun shareTo(service: IShareService?) {
                        // The video list holds exactly one entry, videoPath, which may still be
                        // null at this point.
                        val model = TTShareModel.Builder()
                            .setVideoList(arrayListOf(videoPath))
                            .setShareType(shareType)
                            .setShareContentType(TTShareContentType.VIDEO)
                            .setEventCallBack(object : TTShareEventCallback {
                                override fun onShareResultEvent(shareResult: TTShareResult) {
                                    ALogger.i("ShareDialog", shareResult.toString())
                                    // Each branch assigns result exactly once. Only the success
                                    // branch also overwrites errorMsg, so every other outcome logs
                                    // the message the service returned.
                                    val result: String
                                    // 0: shared, -2: cancelled by the user, -6: target app not installed
                                    when (shareResult.errorCode) {
                                        0 -> {
                                            CustomToast.showToast(
                                                context, context.getString(
                                                    DynamicR.getResId(
                                                        "union_player_share_success",
                                                        "string"
                                                    )
                                                ), "1"
                                            )
                                            result = "success"
                                            shareResult.errorMsg = result
                                        }
                                        -2 -> {
                                            CustomToast.showToast(
                                                context, context.getString(
                                                    DynamicR.getResId(
                                                        "union_player_share_cancel",
                                                        "string"
                                                    )
                                                )
                                            )
                                            result = "cancel"
                                        }
                                        -6 -> {
                                            CustomToast.showToast(
                                                context, context.getString(
                                                    DynamicR.getResId(
                                                        "union_player_share_uninstall",
                                                        "string"
                                                    )
                                                )
                                            )
                                            // A missing target app is logged as a plain failure
                                            // but shows its own toast text.
                                            result = "fail"
                                        }
                                        else -> {
                                            CustomToast.showToast(
                                                context, context.getString(
                                                    DynamicR.getResId(
                                                        "union_player_share_fail",
                                                        "string"
                                                    )
                                                )
                                            )
                                            result = "fail"
                                        }
                                    }

                                    // For example, errorCode -2 logs result "cancel" together with
                                    // the message the service returned.
                                    PlayerTracker.trackShareResult(
                                        shareSource,
                                        TTShareItemType.getChannel(shareItem.shareItemType),
                                        result,
                                        shareResult.errorMsg
                                    )
                                }
                            })
                        .build()
                        // Click tracking and dismiss run right after share is called, without
                        // waiting for the result callback.
                        service?.share(mActivity, model)
                        PlayerTracker.trackShareClick(shareSource, TTShareItemType.getChannel(shareItem.shareItemType))
                        dismiss()
                    }
                })
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android accepts window features only before
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(
            DynamicR.getResId(
                "union_player_dialog_share_pannel",
                "layout"
            )
        )

        findViewById<TextView>(
            DynamicR.getResId(
                "tv_cancel",
                "id"
            )
        ).setOnClickListener {
            cancel()
        }

        // Horizontal layout, so the share targets sit in one scrollable row.
        val manager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // The layout manager and the adapter are both applied to the same rc_share RecyclerView.
        findViewById<RecyclerView>(DynamicR.getResId("rc_share", "id")).apply {
            layoutManager = manager
        }

        findViewById<RecyclerView>(DynamicR.getResId("rc_share", "id")).apply {
            adapter = shareAdapter
        }

        findViewById<LinearLayout>(DynamicR.getResId("rl_save", "id")).setOnClickListener{
            saveVideo()
        }
    }

    /**
     * Saves videoPath to the album through VideoFileHelper. On true, the dialog closes, the save
     * is logged and a toast confirms it. On false, the dialog stays open and nothing is shown
     * here.
     */
    fun saveVideo() {
        VideoFileHelper.saveToAlbum(mActivity, videoPath).apply {
            if (this) {
                dismiss()
                PlayerTracker.trackSaveToAlbum(shareSource)
                CustomToast.showToast(
                    context, context.getString(
                        DynamicR.getResId(
                            "union_player_already_save_to_album",
                            "string"
                        )
                    ), "1"
                )
            }
        }
    }

    /**
     * Looks up the client key from the core data service config. A Douyin entry with icon, label
     * and TTShareItemType.DY is added only when the key contains douyin_key.
     */
    private fun createShareList(): ArrayList<ShareItem> {
        val list = ArrayList<ShareItem>()
        val clientKey = ServiceManager.getService(
            ICoreDataService::class.java
        ).config.clientKey
        // Exceptions from the key check or the resource lookups are printed and swallowed, so the
        // list is returned as far as it was built, possibly empty.
        try {
            context.let {
                if (clientKey.has("douyin_key")) {
                    list.add(
                        ShareItem(
                            AppCompatResources.getDrawable(
                                it,
                                DynamicR.getResId("union_player_icon_douyin", "drawable")
                            ),
                            it.getString(
                                DynamicR.getResId(
                                    "union_player_douyin",
                                    "string"
                                )
                            ),
                            TTShareItemType.DY
                        )
                    )
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }
}

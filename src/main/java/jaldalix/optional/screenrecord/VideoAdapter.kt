/*
 * Shows recorded videos in a RecyclerView as cards, each with a thumbnail, record time, duration
 * and a red dot for new items. onCreateViewHolder reads the screen orientation setting from the
 * core data service, picks a portrait or landscape card layout, and sizes each card from the
 * screen width, caching that width for later cards. onBindViewHolder loads the first video frame
 * through Glide, fills in the text and shows or hides the dot from a cached flag keyed by file
 * name. A click on a card passes its bound position to onItemClick.
 */
package jaldalix.optional.screenrecord

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

import java.io.File

/**
 * 录屏历史记录列表 Adapter
 */
class VideoAdapter(
    private val list: List<VideoItem>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    /**
     * Card width in pixels, computed on the first view creation and then reused. A value of 0
     * means it is not yet computed, so a zero screen width leads to a retry on the next creation.
     */
    private var itemWidth: Int = 0

    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * View ids are looked up by resource name at runtime, so both card layouts must contain
         * these four ids.
         */
        val thumbnail: ImageView = view.findViewById(DynamicR.getResId("iv_picture", "id"))
        val recordTimeView: TextView = view.findViewById(DynamicR.getResId("tv_record_time", "id"))
        val durationView: TextView = view.findViewById(DynamicR.getResId("tv_duration", "id"))
        val redDotView: ImageView = view.findViewById(DynamicR.getResId("iv_reddot", "id"))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val service: ICoreDataService = ServiceManager.getService(
            ICoreDataService::class.java)

        // Only the exact value sensorPortrait picks the two-column portrait layout. Any other
        // orientation, including null, falls through to the landscape layout.
        return if ("sensorPortrait" == service.getConfig().screenOrientation) {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    DynamicR.getResId("union_layout_screen_record_video_item", "layout"),
                    parent,
                    false)

            // 动态计算宽度
            if (itemWidth == 0) {
                val screenWidth = getScreenWidth(view.context)
                val context = view.context
                // Two columns share the width left after a 25 dp margin. For example, with a 1080
                // px screen and dp2px returning 75, each card is (1080 - 75) / 2 = 502 px.
                itemWidth = (screenWidth - RecordPaths.dp2px(context, 25f)) / 2
            }

            if (itemWidth > 0) {
                view.layoutParams?.width = itemWidth
                val context = view.context
                view.layoutParams?.height = itemWidth + RecordPaths.dp2px(context, 35f)
                val flPicture:FrameLayout = view.findViewById(DynamicR.getResId("fl_picture", "id"))
                // The picture frame is 15 dp shorter than the card width, which leaves the card's
                // extra 35 dp of height below it.
                flPicture.layoutParams?.height = itemWidth - RecordPaths.dp2px(context, 15f)
            }

            VideoViewHolder(view)

        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    DynamicR.getResId("union_layout_screen_record_video_item_land", "layout"),
                    parent,
                    false)

            // 动态计算宽度
            if (itemWidth == 0) {
                val screenWidth = getScreenWidth(view.context)
                val context = view.context
                // Landscape splits the width left after a 168 dp margin into four columns.
                itemWidth = (screenWidth - RecordPaths.dp2px(context, 168f)) / 4
            }

            if (itemWidth > 0) {
                view.layoutParams?.width = itemWidth
                val context = view.context
                view.layoutParams?.height = itemWidth + RecordPaths.dp2px(context, 30f)
                val flPicture:FrameLayout = view.findViewById(DynamicR.getResId("fl_picture", "id"))
                flPicture.layoutParams?.height = itemWidth - RecordPaths.dp2px(context, 16f)
            }

            VideoViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = list[position]
        
        // 设置点击事件
        holder.itemView.setOnClickListener {
            // Passes the position captured at bind time, not the holder's current position.
            onItemClick(position)
        }

        // 转圆角
        val radius = RecordPaths.dp2px(context, 10f)
        val roundedCorners = RoundedCorners(radius)

        // 加载视频缩略图
        val options = RequestOptions
            .bitmapTransform(MultiTransformation(CenterCrop(), roundedCorners))
            .frame(0)
        // frame(0) asks Glide for the video frame at time 0 to use as the thumbnail.
        Glide.with(context)
            .load(item.videoPath)
            .apply(options)
            .into(holder.thumbnail)

        // 设置时间和时长
        holder.recordTimeView.text = item.recordTime
        holder.durationView.text = item.recordDuration

        // 检查红点状态
        val videoPath = item.videoPath
        val fileName = File(videoPath).name
        // A file with no stored flag defaults to true, so its video shows the red dot until false
        // is stored under this key.
        val hasNewVideo = CachedDataUtils.getBoolean("video_red_dot_status_$fileName", true)
        if (hasNewVideo) {//新创建录像
            holder.redDotView.visibility = View.VISIBLE
        } else {//已被显示
            holder.redDotView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun getScreenWidth(context: Context?): Int {
        // A null context gives 0, which skips card sizing and leaves itemWidth unset.
        if (context == null) return 0
        val displayMetrics = context.resources.displayMetrics
        return displayMetrics.widthPixels
    }
}

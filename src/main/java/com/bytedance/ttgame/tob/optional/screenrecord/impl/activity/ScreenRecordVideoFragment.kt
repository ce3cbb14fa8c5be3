/*
 * Shows a grid of recorded videos supplied by GameVideoViewModel, with two tabs that choose which
 * set the view model loads. onCreate binds the view model, onCreateView picks a portrait or
 * landscape layout, and onViewCreated wires up the observer, the grid, the back button and the
 * tabs. Each tab click and each onResume asks the view model to refresh for selectedTab. The
 * observer then copies the result into videoList, which the adapter is built on, and hides the
 * progress bar. Tapping an item clears its red-dot flag, plays it through the optional player
 * service or RecordFileUtils, and logs the play.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.player.api.IPlayerService
import com.bytedance.ttgame.tob.optional.screenrecord.impl.viewmodel.GameVideoViewModel
import jaldalix.optional.screenrecord.RecordPaths
import jaldalix.optional.screenrecord.RecordFileUtils
import jaldalix.optional.screenrecord.VideoAdapter
import jaldalix.optional.screenrecord.ScreenRecordEventLogger
import jaldalix.optional.screenrecord.VideoItem
import java.io.File

class ScreenRecordVideoFragment : Fragment() {
    /**
     * Set in onCreate, and read by every later lifecycle method and click handler, so nothing may
     * use it before onCreate runs.
     */
    private lateinit var viewModel: GameVideoViewModel
    private var selectedTab: Int = 0 // 0代表游戏录屏，1代表我的视频

    /**
     * Filled only by the observer and read by position in the item click handler; it is passed to
     * the adapter when the adapter is built.
     */
    private val videoList = ArrayList<VideoItem>()
    /**
     * Assigned in the init block during construction, so it exists before onViewCreated attaches
     * it to the RecyclerView.
     */
    private val adapter: VideoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With an activity, the view model is scoped to it, so fragments of the same activity get
        // the same instance; otherwise this fragment owns its own.
        viewModel = if (activity != null) {
            ViewModelProviders.of(requireActivity()).get(GameVideoViewModel::class.java)

        } else {
            ViewModelProviders.of(this).get(GameVideoViewModel::class.java)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The portrait layout needs both a non-null core config and a portrait result from
        // RecordPaths; a missing config falls back to the landscape layout even in portrait.
        return if (ServiceManager.getService(ICoreDataService::class.java).config != null && RecordPaths.isPortrait()) {
            inflater.inflate(DynamicR.getResId("union_layout_screen_record_videos", "layout"), container, false)
        } else {
            inflater.inflate(DynamicR.getResId("union_layout_screen_record_videos_land", "layout"), container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to this view's lifetime, so a view created again observes once, not twice.
        viewModel.videos.observe(viewLifecycleOwner, object : Observer<List<VideoItem>> {
            override fun onChanged(videos: List<VideoItem>?) {
                // A null update, or one that comes as the view goes, is skipped instead of touching
                // missing views.
                if (videos == null || this@ScreenRecordVideoFragment.view == null || !isAdded) {
                    return
                }
                // An empty result still clears videoList, so items from the previous tab
                // disappear, and shows the empty-state panel.
                if (videos.isEmpty()) {
                    videoList.clear()
                    val view: LinearLayout = requireView().findViewById(DynamicR.getResId("ll_none_videos", "id"))
                    view.visibility = View.VISIBLE
                } else {
                    val view: LinearLayout = requireView().findViewById(DynamicR.getResId("ll_none_videos", "id"))
                    view.visibility = View.GONE
                    videoList.clear()
                    videoList.addAll(videos)

                }
                // Runs on both branches, so after any non-null update the grid matches videoList.
                adapter.notifyDataSetChanged()

                // Hidden on the first non-null update; this fragment never shows it again.
                val progressBar: ProgressBar = requireView().findViewById(DynamicR.getResId("pb_game_video", "id"))
                progressBar.visibility = View.GONE
            }
        })


        val rcView: RecyclerView = requireView().findViewById(DynamicR.getResId("rc_videos", "id"))
        rcView.adapter = adapter

        // Two columns in portrait and four in landscape, so eight videos fill four rows or two
        // rows.
        if (RecordPaths.isPortrait()) {
            val rcVideoList: RecyclerView = requireView().findViewById(DynamicR.getResId("rc_videos", "id"))
            rcVideoList.layoutManager = GridLayoutManager(context, 2)
        } else {
            val rcVideoList: RecyclerView = requireView().findViewById(DynamicR.getResId("rc_videos", "id"))
            rcVideoList.layoutManager = GridLayoutManager(context, 4)
        }

        val ivBack: ImageView = requireView().findViewById(DynamicR.getResId("iv_back", "id"))
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Pops the back stack when it has entries, otherwise closes the host activity;
                // when fragmentManager is null, as for a detached fragment, the click does
                // nothing.
                val fm: FragmentManager? = fragmentManager
                if (fm != null) {
                    if (fm.backStackEntryCount > 0) {
                        fm.popBackStack()
                    } else {
                        activity?.finish()
                    }
                }
            }
        })

        val tvGameVideo: TextView = requireView().findViewById(DynamicR.getResId("tv_game_videos", "id"))
        // The game recordings tab starts highlighted, matching the initial selectedTab of 0.
        tvGameVideo.isSelected = true
        val tvGameVideos: TextView = requireView().findViewById(DynamicR.getResId("tv_game_videos", "id"))
        tvGameVideos.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val tvGameVideo: TextView = requireView().findViewById(DynamicR.getResId("tv_game_videos", "id"))
                tvGameVideo.isSelected = true

                val tvMyVideo: TextView = requireView().findViewById(DynamicR.getResId("tv_my_videos", "id"))
                tvMyVideo.isSelected = false
                // The new list arrives later through the observer; the notify below only redraws
                // the items already in videoList.
                selectedTab = 0
                viewModel.refreshVideosLater(selectedTab)

                adapter.notifyDataSetChanged()
            }
        })

        val tvMyVideos: TextView = requireView().findViewById(DynamicR.getResId("tv_my_videos", "id"))
        tvMyVideos.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val tvMyVideo: TextView = requireView().findViewById(DynamicR.getResId("tv_my_videos", "id"))
                tvMyVideo.isSelected = true

                val tvGameVideo: TextView = requireView().findViewById(DynamicR.getResId("tv_game_videos", "id"))
                tvGameVideo.isSelected = false
                // Same flow as the other tab, asking the view model for tab 1.
                selectedTab = 1
                viewModel.refreshVideosLater(selectedTab)

                adapter.notifyDataSetChanged()
            }
        })

        // Without the video editor, the ll_videos section is hidden.
        if (!RecordPaths.isVideoEditorAvailable()) {
            val llVideos: LinearLayout = requireView().findViewById(DynamicR.getResId("ll_videos", "id"))
            llVideos.visibility = View.GONE
        }
    }


    override fun onResume() {
        super.onResume()
        // Reloads the list for the last chosen tab each time the page returns to the foreground.
        viewModel.refreshVideosLater(selectedTab)
        // The enter_from argument is passed through when arguments exist, otherwise null.
        ScreenRecordEventLogger.sendPageShowLog(
            "video_manage_list",
            if (arguments != null) arguments?.getString("enter_from") else null
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    init {
        // The callback gets an adapter position and indexes videoList with it, so the list must
        // not change between the click and this lookup.
        adapter = VideoAdapter(videoList) { position ->
            val video: VideoItem = videoList[position]
            // The red-dot key uses only the file name, so /a/x.mp4 and /b/x.mp4 share one flag.
            CachedDataUtils.putBoolean("video_red_dot_status_" + File(video.videoPath).name, false)
            // Use the player service when it is present, otherwise fall back to RecordFileUtils.
            if (OptionalServiceManager.hasService(PlayerServiceCheckTarget)) {
                // Playback runs inside the callback that getService hands the service to; if the
                // fragment has detached by then, activity is null and the editor directory passed
                // is null.
                OptionalServiceManager.getService(
                    PlayerServiceGetTarget,
                    object : OptionalServiceManager.ServiceRunnable<IPlayerService> {
                        override fun run(service: IPlayerService) {
                            service.playVideo(
                                activity,
                                video.videoName,
                                video.videoPath,
                                context?.let { RecordPaths.getEditorDir(it) }
                            )
                        }
                    })
            } else {
                RecordFileUtils.openVideo(video.videoPath, activity)
            }
            // Logged on both branches once the play request has been issued.
            ScreenRecordEventLogger.sendRecordedVideoPlayLog(video.videoName)
        }
    }
}

// Stand-in for the Pangle ad SDK (not served by any registry): showing the ad opens a plain
// "video" screen for VIDEO_MS, then reports complete, the verified reward and close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class TTRewardVideoAd {
    private static final long VIDEO_MS = 3000;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    private final AdSlot mSlot;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final Dialog screen = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView video = new TextView(activity);
        video.setText("Ad video (" + mSlot.codeId + ")");
        screen.setContentView(video);
        screen.setCancelable(false);
        screen.show();
        if (mListener != null) {
            mListener.onAdShow();
        }
        // Nothing here can be skipped or tapped, so onSkippedVideo, onVideoError and
        // onAdVideoBarClick never fire, while Pangle calls them on skip, playback failure or a bar
        // tap.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                screen.dismiss();
                if (mListener != null) {
                    mListener.onVideoComplete();
                    mListener.onRewardVerify(true, mSlot.rewardAmount, mSlot.rewardName, 0, "");
                    mListener.onAdClose();
                }
            }
        }, VIDEO_MS);
    }
}

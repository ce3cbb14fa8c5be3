/*
 * Builds a themed, title-less Dialog on the first show and reuses it after that. Each show
 * inflates the named layout, lets the listener wire it, then sizes the window from the ratio pair
 * for the current orientation. The setters only store values, so they must come before show, and
 * the cancel and animation settings are read only when the dialog is first built.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pritatix.sdk.util.ResUtil;

/**
 * A dialog whose layout is named, sized as a share of the screen. The type picks the window
 * animation (0 the dialog zoom, 1 a fade). The view is built afresh at each show and handed to the
 * create-view listener with its mode: 1 when the layout carries the back ("left") and close
 * ("ltclose") buttons for the listener to wire, else 0.
 */
public class CustomScaleDialog {
    public interface IOnCreateViewListener {
        void setViewAction(View view, int mode);
    }

    private final Activity mActivity;
    private final int mType;
    /**
     * Defaults of -1 wrap both sides in both orientations until setLayoutRatio replaces them.
     */
    private float[] mRatio = {-1f, -1f, -1f, -1f};
    private String mLayoutName;
    private boolean mCancelOnTouchOutside;
    private boolean mCancelable = true;
    private IOnCreateViewListener mListener;
    private Dialog mDialog;

    private CustomScaleDialog(Activity activity, int type) {
        mActivity = activity;
        mType = type;
    }

    public static CustomScaleDialog newInstance(Activity activity, int type) {
        return new CustomScaleDialog(activity, type);
    }

    /** Width and height shares in portrait, then in landscape; -1 wraps the content. */
    public void setLayoutRatio(float portraitWidth, float portraitHeight, float landWidth, float landHeight) {
        mRatio = new float[]{portraitWidth, portraitHeight, landWidth, landHeight};
    }

    public void setContentView(String layoutName, boolean cancelOnTouchOutside) {
        mLayoutName = layoutName;
        mCancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        mListener = listener;
    }

    public void show(Activity activity) {
        // Returns without showing when the given activity is finishing, while the dialog itself
        // uses the activity given at construction.
        if (activity.isFinishing()) {
            return;
        }
        if (mDialog == null) {
            int style = ResUtil.getResId(mActivity, "style", "CustomDialog");
            mDialog = new Dialog(mActivity, style);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCancelOnTouchOutside);
            mDialog.getWindow().setWindowAnimations(mType == 1 ? android.R.style.Animation_Translucent
                    : android.R.style.Animation_Dialog);
        }
        // The listener gets this new view, so its wiring is redone on every show, not once.
        View view = View.inflate(mActivity, ResUtil.getResId(mActivity, "layout", mLayoutName), null);
        mDialog.setContentView(view);
        if (mListener != null) {
            // Mode 1 needs both ids found in the view, and either one missing gives 0.
            boolean bar = view.findViewById(ResUtil.getResId(mActivity, "id", "left")) != null
                    && view.findViewById(ResUtil.getResId(mActivity, "id", "ltclose")) != null;
            mListener.setViewAction(view, bar ? 1 : 0);
        }
        mDialog.show();
        // Orientation is read at each show, so a turn between shows picks the other pair. Only
        // values above 0 scale, while 0 or -1 wraps. With ratios of 0.8, -1, 0.5 and 0.9 on a 1080
        // by 2340 portrait screen, the window is 864 px wide and wraps its height.
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        boolean land = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float w = land ? mRatio[2] : mRatio[0];
        float h = land ? mRatio[3] : mRatio[1];
        mDialog.getWindow().setLayout(w > 0 ? (int) (metrics.widthPixels * w) : ViewGroup.LayoutParams.WRAP_CONTENT,
                h > 0 ? (int) (metrics.heightPixels * h) : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}

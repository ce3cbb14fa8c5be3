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
 * A dialog whose layout is named, sized as a share of the screen. The view is built at the first
 * show and handed, with the dialog's mode, to the create-view listener; later shows reuse it.
 * Mode 1 dialogs carry back and close buttons that their listener wires.
 */
public class CustomScaleDialog {
    public interface IOnCreateViewListener {
        void setViewAction(View view, int mode);
    }

    private final Activity mActivity;
    private final int mMode;
    private float[] mRatio = {-1f, -1f, -1f, -1f};
    private String mLayoutName;
    private boolean mCancelOnTouchOutside;
    private boolean mCancelable = true;
    private IOnCreateViewListener mListener;
    private Dialog mDialog;

    private CustomScaleDialog(Activity activity, int mode) {
        mActivity = activity;
        mMode = mode;
    }

    public static CustomScaleDialog newInstance(Activity activity, int mode) {
        return new CustomScaleDialog(activity, mode);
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
        if (activity.isFinishing()) {
            return;
        }
        if (mDialog == null) {
            int style = ResUtil.getResId(mActivity, "style", "CustomDialog");
            mDialog = new Dialog(mActivity, style);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = View.inflate(mActivity, ResUtil.getResId(mActivity, "layout", mLayoutName), null);
            mDialog.setContentView(view);
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCancelOnTouchOutside);
            if (mListener != null) {
                mListener.setViewAction(view, mMode);
            }
        }
        mDialog.show();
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

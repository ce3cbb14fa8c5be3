/*
 * Shows a non-focusable dialog pinned to the top of the screen that slides a one-line welcome
 * message for an account down, slides it back up and then dismisses itself. The constructor works
 * out the orientation, moves the window below the status bar on notched portrait screens and sizes
 * the bar from the display. show(String) inflates the layout, fills in the message and shows the
 * dialog. onStart then applies the size and attaches the animation, whose end calls close. The
 * dialog must be shown through show(String), because that call sets the view that onStart reads.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class WelcomeBar extends Dialog {
    private Activity mActivity;
    private View mWelcomeView;
    private int mWidth;
    private int mHeight;
    private int mScreenOrientation;

    private TextView mTextView;

    public WelcomeBar(Activity activity,
                              int theme) {
        super(activity, theme);
        mActivity = activity;
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setGravity(Gravity.TOP);

        //屏幕方向配置，2 表示跟随当前屏幕方向
        mScreenOrientation = Integer.parseInt(PropertiesUtil.getPropertiesValue("screenOrientation"));
        if (mScreenOrientation == 2) {
            mScreenOrientation = mActivity.getResources().getConfiguration().orientation;
        }

        // After the follow-current case the value is a Configuration constant, so only portrait
        // reaches the notch offset; a non-numeric property makes parseInt throw before this point.
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT
                && PhoneUtil.needFitNotchInScreen(mActivity)) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            // Moving y down by the status bar height keeps the TOP-gravity window from sitting
            // under the notch.
            params.y = PhoneUtil.getStatusBarHeight(mActivity);
            window.setAttributes(params);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The bar takes the full width and a fraction of the display height; 1920x1080 gives
        // 1920x129 (1080*0.12 = 129.6, truncated), and 1080x1920 gives 1080x115 (1920*0.06 =
        // 115.2).
        if (metrics.widthPixels > metrics.heightPixels) { //横屏
            mHeight = (int) (metrics.heightPixels * 0.12);
            mWidth = metrics.widthPixels;
        } else { //竖屏
            mHeight = (int) (metrics.heightPixels * 0.06);
            mWidth = metrics.widthPixels;
        }

        applyCompat();
    }

    //账号超过20位时，中间部分以****代替
    public void show(String account) {
        int contentViewId = ResUtil.getResId(mActivity, "layout", "welcomebar");
        mWelcomeView = View.inflate(mActivity, contentViewId, null);
        int textViewId = ResUtil.getResId(mActivity, "id", "welcome_text");
        mTextView = (TextView) mWelcomeView.findViewById(textViewId);
        String accountBuffer = account;
        // The regex keeps the first and last eight characters, so the 24-character
        // "abcdefgh12345678ijklmnop" becomes "abcdefgh****ijklmnop"; an account of exactly 20
        // characters is left whole.
        if (account.length() > 20) {
            accountBuffer = account.replaceAll("(.{8}).*(.{8})", "$1****$2");
        }

        String msgDefault = ResUtil.getString(mActivity, "lt_welcome_msg");
        msgDefault = msgDefault.replace("XXX", accountBuffer);
        mTextView.setText(msgDefault);
        setContentView(mWelcomeView);

        // The pre-draw listener is registered before show, so it runs once the view has its real
        // size.
        adjustTextSize();

        if (!isShowing()) {
            show();
        }
    }

    /**
     * On the first pre-draw this sets the font to half the TextView's laid-out height. If the
     * whole panel would then be wider than the bar, it shrinks the font in proportion.
     */
    private void adjustTextSize() {
        final ViewTreeObserver observer = mTextView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first stops the resize, which triggers another layout
                // pass, from running again on every frame.
                mTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                float height = mTextView.getHeight();
                float fontSize = (int) (height * 0.5f);
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                int width = mTextView.getWidth();
                String msgText = mTextView.getText().toString();
                Paint paint = mTextView.getPaint();
                float len = paint.measureText(msgText);

                int panelId = ResUtil.getResId(mActivity, "id", "content_panel");
                View panelView = mWelcomeView.findViewById(panelId);
                float viewWidth = panelView.getWidth();
                // maxWidth is the panel width with the TextView's width replaced by the text's
                // length, measured at the font size just set.
                float maxWidth = viewWidth - width + len;
                if (maxWidth > mWidth) {
                    // The font scales by the room left for text over the text's length; with bar
                    // 1080, panel 1000, text view 800 and text 1000, the room is 1080-200 = 880,
                    // so font 50 becomes 44.
                    fontSize = (int) (fontSize * (mWidth + width - viewWidth) / len);
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                }
                return true;
            }
        });
    }

    private void close() {
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // setLayout must run before getAnimation, which reads the window height as the slide
        // distance.
        window.setLayout(mWidth, mHeight);
        Animation animation = getAnimation();
        mWelcomeView.setAnimation(animation);
    }

    /**
     * The slide starts one window height above the final place and runs down over 2000 ms, then
     * reverses once back up, about 4 s in all. The end of the reverse run dismisses the dialog.
     */
    private Animation getAnimation() {
        Window window = getWindow();
        int startY = -window.getAttributes().height;
        TranslateAnimation animation = new TranslateAnimation(0, 0, startY, 0);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(2000);
        animation.setInterpolator(new DecelerateInterpolator(3));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                close();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    private void applyCompat() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

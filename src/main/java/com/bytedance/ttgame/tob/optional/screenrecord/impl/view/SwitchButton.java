/*
 * A View that draws itself entirely in onDraw. The track is a pill whose colour follows the enable
 * and checked flags, and a white round thumb sits at the left when off and the right when on. Both
 * setters only invalidate, so the new look appears on the next frame.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch of the record settings page. A tap toggles it and notifies the listener;
 * setChecked only changes the state (no notification). While disabled, taps are ignored.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    private boolean checked;
    private boolean enable = true;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setEnable(false) keeps the view clickable, so taps are still consumed but change
                // nothing.
                if (!enable) {
                    return;
                }
                // The listener receives the state after the toggle: a tap on an off switch passes
                // true.
                setChecked(!checked);
                if (listener != null) {
                    listener.onCheckedChanged(checked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Disabled wins over checked, so a disabled switch is drawn light gray in either state.
        paint.setColor(!enable ? Color.LTGRAY : checked ? Color.rgb(0x2E, 0xB8, 0x5C) : Color.GRAY);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - 2;
        // With w=100 and h=40, the track corners have radius 20 and the thumb has radius 18. The
        // thumb is centered at x=80 when checked or x=20 when not, leaving a 2px margin.
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}

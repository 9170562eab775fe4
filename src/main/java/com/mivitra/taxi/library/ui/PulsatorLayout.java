package com.mivitra.taxi.library.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Layout that draws rings pulsing out from its centre behind its children, shown while a booking
 * is being dispatched. {@link #start()} starts the pulse; it pauses while the view is out of the
 * window and resumes when it is attached again.
 */
public class PulsatorLayout extends RelativeLayout {

    public static final int COUNT = 3;
    public static final long DURATION = 2000;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator;
    public float progress;

    public PulsatorLayout(Context context) {
        this(context, null);
    }

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        setWillNotDraw(false);
    }

    /**
     * Starts the pulse again from its first ring; a running pulse is restarted.
     */
    public void start() {
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null) animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) return;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < COUNT; i++) {
            // Rings are spread evenly over one period: each grows from the centre and fades out.
            float fraction = (progress + (float) i / COUNT) % 1f;
            paint.setAlpha((int) (255 * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * fraction, paint);
        }
    }
}

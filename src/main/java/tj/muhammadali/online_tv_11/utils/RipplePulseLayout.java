/*
 * Draws expanding, fading circles behind its children while a ValueAnimator runs. The animator
 * only drives redraws: each frame calls invalidate, and dispatchDraw reads its fraction to place
 * three rings before letting the children draw on top. Starting twice or stopping twice has no
 * extra effect, and a null animator field is what turns the drawing off.
 */
package tj.muhammadali.online_tv_11.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that, while animating, draws rings behind its children. Each ring grows from
 * the size of the largest child to the edge of this layout and fades out on the way; the rings
 * are evenly staggered over one cycle.
 */
public class RipplePulseLayout extends RelativeLayout {

    private static final int RING_COUNT = 3;
    private static final long CYCLE_DURATION_MS = 3000;
    // Used when the theme has no colorAccent.
    private static final int FALLBACK_COLOR = Color.WHITE;
    /**
     * Alpha of a ring at the start of its growth, out of 255; it falls linearly to 0 as the ring
     * reaches the edge.
     */
    private static final int MAX_ALPHA = 160;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Non-null exactly while the rings are shown; dispatchDraw tests this field rather than
     * whether the animator is running.
     */
    private ValueAnimator animator;

    public RipplePulseLayout(Context context) {
        this(context, null);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue value = new TypedValue();
        boolean hasAccent = context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        paint.setColor(hasAccent ? value.data : FALLBACK_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    public void startRippleAnimation() {
        // A second start is ignored, so only one animator ever invalidates the view.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> invalidate());
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator == null) {
            return;
        }
        animator.cancel();
        animator = null;
        // One more redraw so the rings of the last frame are cleared.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator != null) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // Rings stop at the nearer edge, so they never pass the layout's shorter side.
            float maxRadius = Math.min(cx, cy);
            float startRadius = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    // Half the larger side of the largest visible child; invisible or gone
                    // children don't count, and with none the rings start from the center.
                    startRadius = Math.max(startRadius, Math.max(child.getWidth(), child.getHeight()) / 2f);
                }
            }
            // Clamped so a child larger than the layout cannot make the rings shrink instead of
            // grow.
            startRadius = Math.min(startRadius, maxRadius);
            float progress = animator.getAnimatedFraction();
            for (int i = 0; i < RING_COUNT; i++) {
                // Each ring is a third of a cycle ahead of the previous one and wraps round: at
                // progress 0.5 the rings are 0.5, 0.833 and 0.167 of the way out, with alpha 80,
                // 26 and 133.
                float fraction = (progress + (float) i / RING_COUNT) % 1f;
                paint.setAlpha((int) (MAX_ALPHA * (1f - fraction)));
                canvas.drawCircle(cx, cy, startRadius + (maxRadius - startRadius) * fraction, paint);
            }
        }
        // Children are drawn after the rings, so they cover them.
        super.dispatchDraw(canvas);
    }
}

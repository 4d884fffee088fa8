// Replacement for rubikstudio.library.LuckyWheelView (LuckyWheelView library, not served): draws
// the LuckyItem slices (colour, icon and text) with a pointer at the top, and
// startLuckyWheelWithTargetIndex turns the wheel a number of full rounds until the slice of that
// index sits under the pointer, then tells the listener that same index. Indexes count slices
// from 1 (index 1 is the first item), as WheelActivity reads them.
package rubikstudio.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import rubikstudio.library.model.LuckyItem;

/**
 * Spins a wheel of items to a chosen slice and calls a listener when the spin finishes. `setData`
 * copies the list and redraws. `startLuckyWheelWithTargetIndex` cancels any running spin and
 * animates the shared `rotation` field for 4 seconds with deceleration, redrawing every frame. The
 * animation starts from the current angle mod 360 and ends `round` full turns past the offset of
 * slice `(index-1) mod count`. For example, with 4 items, index 3 and round 10, the sweep is 90
 * and the target is 3600+180=3780. A cancelled spin, including one cancelled on detach, never
 * calls the listener.
 */
public class LuckyWheelView extends View {
    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private static final long SPIN_DURATION_MS = 4000;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final Path pointer = new Path();

    private List<LuckyItem> items = new ArrayList<>();
    private int round = 10;
    /** Clockwise turn of the wheel in degrees; 0 puts the middle of the first slice at the top. */
    private float rotation;
    private LuckyRoundItemSelectedListener listener;
    private ValueAnimator spin;

    public LuckyWheelView(Context context) {
        this(context, null);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dp(2));
        textPaint.setColor(Color.parseColor("#424242"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        pointerPaint.setColor(Color.parseColor("#D32F2F"));
    }

    public void setData(List<LuckyItem> items) {
        this.items = new ArrayList<>(items);
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    public void startLuckyWheelWithTargetIndex(final int index) {
        if (spin != null) {
            spin.cancel();
        }
        int count = items.size();
        float target;
        if (count == 0) {
            target = 360f * round;
        } else {
            float sweep = 360f / count;
            int slice = ((index - 1) % count + count) % count;
            // Turning by -slice * sweep (mod 360) brings that slice's middle under the pointer.
            target = 360f * round + (360f - slice * sweep) % 360f;
        }
        float start = rotation % 360f;
        spin = ValueAnimator.ofFloat(start, target);
        spin.setDuration(SPIN_DURATION_MS);
        spin.setInterpolator(new DecelerateInterpolator());
        spin.addUpdateListener(animation -> {
            rotation = (float) animation.getAnimatedValue();
            invalidate();
        });
        spin.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rotation = rotation % 360f;
                if (!cancelled && listener != null) {
                    listener.LuckyRoundItemSelected(index);
                }
            }
        });
        spin.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spin != null) {
            spin.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        float pointerSize = dp(20);
        float radius = Math.min(width, height) / 2 - pointerSize / 2;
        if (radius <= 0) {
            return;
        }

        int count = items.size();
        if (count > 0) {
            float sweep = 360f / count;
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.save();
            canvas.rotate(rotation, cx, cy);
            for (int i = 0; i < count; i++) {
                LuckyItem item = items.get(i);
                float startAngle = -90f + i * sweep - sweep / 2;
                slicePaint.setColor(item.color);
                canvas.drawArc(arcBounds, startAngle, sweep, true, slicePaint);
                canvas.drawArc(arcBounds, startAngle, sweep, true, borderPaint);

                // Text and icon sit on the slice's middle line, upright when it is at the top.
                canvas.save();
                canvas.rotate(i * sweep, cx, cy);
                if (item.topText != null) {
                    canvas.drawText(item.topText, cx, cy - radius * 0.78f - textPaint.ascent(), textPaint);
                }
                if (item.icon != 0) {
                    Drawable icon = getResources().getDrawable(item.icon, null);
                    int half = (int) (radius * 0.12f);
                    int iconCy = (int) (cy - radius * 0.45f);
                    icon.setBounds((int) cx - half, iconCy - half, (int) cx + half, iconCy + half);
                    icon.draw(canvas);
                }
                canvas.restore();
            }
            canvas.restore();
        }

        canvas.drawCircle(cx, cy, radius * 0.1f, pointerPaint);
        pointer.reset();
        pointer.moveTo(cx - pointerSize / 2, cy - radius - pointerSize / 2);
        pointer.lineTo(cx + pointerSize / 2, cy - radius - pointerSize / 2);
        pointer.lineTo(cx, cy - radius + pointerSize / 2);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

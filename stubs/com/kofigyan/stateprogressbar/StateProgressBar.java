// Replacement for com.kofigyan.stateprogressbar.StateProgressBar (StateProgressBar library, not
// served): a row of numbered state circles joined by a line, with a label under each. States up
// to the current one are filled, and with the animation on, the line grows to the current state.
package com.kofigyan.stateprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Always lays out exactly four states with fixed colours and sizes: attrs goes to View but its
 * custom attributes are never read, and there are no setters for colours or the state count, which
 * the library offers for up to five states.
 */
public class StateProgressBar extends View {
    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int MAX_STATES = 4;
    private static final int FOREGROUND_COLOR = Color.parseColor("#4CAF50");
    private static final int BACKGROUND_COLOR = Color.parseColor("#DDDDDD");
    private static final int CURRENT_TEXT_COLOR = Color.WHITE;
    private static final int TEXT_COLOR = Color.parseColor("#757575");
    private static final int LABEL_COLOR = Color.parseColor("#424242");

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float radius;
    private final float labelGap;

    private String[] stateDescriptionData = new String[0];
    private int currentStateNumber = StateNumber.ONE.getValue();
    private boolean justifyMultilineDescription;
    private boolean animateToCurrentState;
    /** How far the filled line reaches, in states (1 = first circle only). */
    private float lineProgress = currentStateNumber;
    private ValueAnimator animator;

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dp(14);
        labelGap = dp(8);
        linePaint.setStrokeWidth(dp(4));
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setFakeBoldText(true);
        numberPaint.setTextSize(sp(14));
        labelPaint.setColor(LABEL_COLOR);
        labelPaint.setTextSize(sp(12));
    }

    public void setStateDescriptionData(String[] stateDescriptionData) {
        this.stateDescriptionData = stateDescriptionData == null ? new String[0] : stateDescriptionData.clone();
        requestLayout();
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber currentStateNumber) {
        int from = this.currentStateNumber;
        this.currentStateNumber = currentStateNumber.getValue();
        if (animator != null) {
            animator.cancel();
        }
        if (animateToCurrentState) {
            animator = ValueAnimator.ofFloat(Math.min(from, this.currentStateNumber), this.currentStateNumber);
            animator.setDuration(600);
            animator.addUpdateListener(animation -> {
                lineProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            lineProgress = this.currentStateNumber;
            invalidate();
        }
    }

    public void setJustifyMultilineDescription(boolean justifyMultilineDescription) {
        this.justifyMultilineDescription = justifyMultilineDescription;
        invalidate();
    }

    public void enableAnimationToCurrentState(boolean animateToCurrentState) {
        this.animateToCurrentState = animateToCurrentState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lines = 0;
        for (String description : stateDescriptionData) {
            if (description != null) {
                lines = Math.max(lines, description.split("\n").length);
            }
        }
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float labelHeight = lines == 0 ? 0 : labelGap + lines * (fm.descent - fm.ascent);
        int desired = (int) Math.ceil(getPaddingTop() + 2 * radius + labelHeight + getPaddingBottom() + dp(4));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MAX_STATES;
        float cy = getPaddingTop() + dp(2) + radius;

        // The line from the first to the last circle, then its filled part up to lineProgress.
        float firstX = left + cellWidth / 2;
        float lastX = left + cellWidth * (MAX_STATES - 0.5f);
        linePaint.setColor(BACKGROUND_COLOR);
        canvas.drawLine(firstX, cy, lastX, cy, linePaint);
        linePaint.setColor(FOREGROUND_COLOR);
        canvas.drawLine(firstX, cy, firstX + cellWidth * (lineProgress - 1), cy, linePaint);

        Paint.FontMetrics numberMetrics = numberPaint.getFontMetrics();
        Paint.FontMetrics labelMetrics = labelPaint.getFontMetrics();
        float lineHeight = labelMetrics.descent - labelMetrics.ascent;
        for (int state = 1; state <= MAX_STATES; state++) {
            float cx = left + cellWidth * (state - 0.5f);
            boolean done = state <= lineProgress;
            circlePaint.setColor(done ? FOREGROUND_COLOR : BACKGROUND_COLOR);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            numberPaint.setColor(done ? CURRENT_TEXT_COLOR : TEXT_COLOR);
            canvas.drawText(String.valueOf(state), cx,
                    cy - (numberMetrics.ascent + numberMetrics.descent) / 2, numberPaint);

            if (state - 1 < stateDescriptionData.length && stateDescriptionData[state - 1] != null) {
                String[] lines = stateDescriptionData[state - 1].split("\n");
                float widest = 0;
                for (String line : lines) {
                    widest = Math.max(widest, labelPaint.measureText(line));
                }
                // Justified: each line centred under its circle; otherwise the lines share the
                // left edge of the widest one.
                float y = cy + radius + labelGap - labelMetrics.ascent;
                for (String line : lines) {
                    float x = justifyMultilineDescription
                            ? cx - labelPaint.measureText(line) / 2
                            : cx - widest / 2;
                    canvas.drawText(line, x, y, labelPaint);
                    y += lineHeight;
                }
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
